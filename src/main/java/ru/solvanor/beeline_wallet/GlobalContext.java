/*
 * Holds process-wide mutable state in public static fields that other code reads and writes
 * directly, from session flags and push or deep-link data to cached service, template and category
 * lists. initContext restores the registered number and the language from CacheHelper.
 * invalidateServicesAndCategories reloads the service list for a payment method's server, passes
 * it to ServicesUtil.countServices, and then rebuilds the two provider code maps together from the
 * cached service codes.
 */
package ru.solvanor.beeline_wallet;

import android.content.Context;
import android.net.Uri;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.solvanor.beeline_wallet.entities.CacheHelper;
import ru.solvanor.beeline_wallet.entities.Category;
import ru.solvanor.beeline_wallet.entities.HistoryInfo;
import ru.solvanor.beeline_wallet.entities.PaymentMethod;
import ru.solvanor.beeline_wallet.entities.PaymentTemplate;
import ru.solvanor.beeline_wallet.entities.ProviderCode;
import ru.solvanor.beeline_wallet.entities.Service;
import ru.solvanor.beeline_wallet.entities.ServiceCode;
import ru.solvanor.beeline_wallet.entities.nambafood.NambaFoodOrder;
import ru.solvanor.beeline_wallet.utils.ServicesUtil;

public class GlobalContext {
    public static final int SEARCH_TEMPLATES = 200;
    public static final int SERVICE_LIST = 10;
    public static final int FAVORITES_LIST = 15;

    public static Date balanceCountUpdateTime = new Date();
    public static boolean savedInTemplates = false;
    public static boolean identificationPopupShown = false;
    public static String numberPhoneRegistration;
    public static Uri deeplink;

    public static List<Service> services = new ArrayList<>();

    //для каждого провайдера: идентификатор услуги -> код услуги
    //заполняется в invalidateServiceCodes из кэша кодов
    public static Map<ProviderCode, SparseArray<String>> serviceCodesById
            = new HashMap<>();

    //для каждого провайдера: код услуги -> идентификатор услуги
    //заполняется в invalidateServiceCodes из кэша кодов
    public static Map<ProviderCode, Map<String, Integer>> serviceIdByCode
            = new HashMap<>();
    public static List<PaymentTemplate> paymentTemplates = new ArrayList<>();
    public static List<Category> categories = new ArrayList<>();
    public static Map<Long, NambaFoodOrder> nambaFoodCart = new HashMap<>();
    public static Map<String, String> deepPushData = new HashMap<>();
    public static String pushType = "";
    public static String linkType = "";
    /**
     * A compile-time constant false, so any branch that tests it is fixed.
     */
    public static final boolean isVirtualNumbersEnabled = false;
    public static HistoryInfo historyInfoToShow;
    public static boolean showUpdateAlertToUser = false;
    public static String newVersionName = "";
    public static boolean tokenSent = false;

    /**
     * These defaults hold until initContext replaces the language with the cached selection; the
     * theme keeps its default unless other code assigns it.
     */
    public static String currentLanguage = "ru";
    public static String currentTheme = "theme:light";

    public static void initContext(Context context) {
        numberPhoneRegistration = CacheHelper.getRegisteredNumber(context);
        currentLanguage = CacheHelper.getSelectedLanguage(context);
    }

    private static void invalidateServiceCodes(Context context) {

        List<ServiceCode> serviceCodes = CacheHelper.getServiceCodesFromCache(context);
        // Both maps are cleared before refilling, so data from an earlier load never mixes with
        // the new cache contents.
        serviceCodesById.clear();
        serviceIdByCode.clear();
        ProviderCode[] codes = ProviderCode.values();
        // Every ProviderCode first gets an empty id map and an empty code map. After this loop
        // both maps hold one entry per provider, and a lookup by any provider returns non-null.
        for (int j = 0; j < ProviderCode.values().length; j++) {
            serviceCodesById.put(codes[j], new SparseArray<>());
            serviceIdByCode.put(codes[j], new HashMap<>());
        }
        for (ServiceCode serviceCode : serviceCodes) {
            for (int j = 0; j < ProviderCode.values().length; j++) {
                // A service code contributes only to providers whose code is a key in its details
                // map, and the stored value is cast to Integer. For example, details {P: 17} for
                // service name "X" adds 17 -> "X" and "X" -> 17 under provider P.
                if (serviceCode.getDetails().containsKey(codes[j].getCode())) {
                    int id = (Integer) serviceCode.getDetails().get(codes[j].getCode());
                    // After the setup loop each map holds one entry per provider, so j is always
                    // below its size and these guards pass for every provider. A later service
                    // code with the same id or name overwrites the earlier pair.
                    if (serviceCodesById.containsKey(codes[j]) && serviceCodesById.get(codes[j]) != null
                            && j < serviceCodesById.size())
                        serviceCodesById.get(codes[j]).put(
                                id, serviceCode.getName());
                    if (serviceIdByCode.containsKey(codes[j]) && serviceIdByCode.get(codes[j]) != null
                            && j < serviceIdByCode.size())
                        serviceIdByCode.get(codes[j]).put(serviceCode.getName(), id);
                }
            }

        }

    }

    public static void invalidateServicesAndCategories(Context context, PaymentMethod paymentMethod) {
        // The field is assigned a new list rather than updated in place, so code still holding the
        // old list keeps the old contents.
        services = CacheHelper.loadServicesFromCache(context, paymentMethod.getType().getServer());
        ServicesUtil.INSTANCE.countServices(services);
        // The codes come from their own cache, so rebuilding them does not depend on the services
        // just loaded.
        invalidateServiceCodes(context);
    }
}
