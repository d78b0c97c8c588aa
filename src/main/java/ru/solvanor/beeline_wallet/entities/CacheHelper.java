/*
 * Keeps the app's local state in Android SharedPreferences: session token, PIN, payment methods,
 * settings, balance, histories, catalog data per balance server, payment templates, push messages,
 * display and language choices, and cached cafe, shop and pharmacy listings. All members are
 * static. Each method opens a named preferences file and reads or writes either primitive values
 * or a Gson JSON string. Most list readers turn a missing entry into an empty list, but several
 * return null instead. Some data is split per server, either by BalanceServer.name() in the key or
 * by a 'umai'/'dos' prefix taken from getActivePaymentMethod, so Settings and the saved payment
 * methods decide which slice popular services and search history use.
 */
package ru.solvanor.beeline_wallet.entities;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import ru.solvanor.beeline_wallet.dialogs.accountselector.BalanceServer;
import ru.solvanor.beeline_wallet.entities.nambafood.NambaFoodCafe;
import ru.solvanor.beeline_wallet.entities.nambafood.NambaFoodCure;
import ru.solvanor.beeline_wallet.entities.nambafood.NambaFoodDish;
import ru.solvanor.beeline_wallet.entities.nambafood.NambaFoodPharmacy;
import ru.solvanor.beeline_wallet.entities.nambafood.NambaFoodProduct;
import ru.solvanor.beeline_wallet.entities.nambafood.NambaFoodShop;
import ru.solvanor.beeline_wallet.entities.nambafood.NambaFoodTag;
import ru.solvanor.beeline_wallet.entities.user.IdentificationStatus;
import ru.solvanor.beeline_wallet.entities.user.UserInfo;
import ru.solvanor.beeline_wallet.services.MyFirebaseMessagingService;
import ru.solvanor.beeline_wallet.utils.DateUtil;
import ru.solvanor.beeline_wallet.utils.crypto.CryptUtil;
import ru.solvanor.beeline_wallet.utils.prefs.IdentificationPrefs;

public class CacheHelper {
    /**
     * Freshness window in days for cached popular services; popularsNeedsUpdate reports them stale
     * once the saved timestamp is older than now minus this many days.
     */
    private static final int CACHE_POPULARS_DAYS = 7;
    /**
     * Shared Gson with default settings; only getServicesForCategory reads through it, while the
     * other methods build an equivalent default Gson per call.
     */
    private static final Gson gson = new GsonBuilder().create();

    /**
     * Resets user-bound state: the token file, the balance entry, the PIN, each file listed below,
     * the per-server UserInfo files, the identification prefs and the messaging instance id. Files
     * not named here keep their contents, among them DisplaySettings, Language, ServiceList,
     * CategoryList, PaymentTemplate, Pushes, Cars, Localities, RouteSheets, numberUser, both
     * loyalty card files and the cafe, shop and pharmacy caches. A new per-user file must be added
     * here to be wiped with the rest.
     */
    public static void clearCache(Context context) {
        deleteToken(context);
        deletBalance(context);
        removePinCode(context);

        removePrefs(context, "RefCode");
        removePrefs(context, "Cards");
        removePrefs(context, "PaymentCards");
        removePrefs(context, "Accounts");
        removePrefs(context, "SearchHistory");
        removePrefs(context, "SharedData");
        removePrefs(context, "PersonalAccount");
        removePrefs(context, "PaymentMethods");
        removePrefs(context, "Settings");
        removePrefs(context, "HistoryList");
        removePrefs(context, "HistoryListCashBack");
        removePrefs(context, "Populars");

        // Loops over every BalanceServer constant, so the file names match saveUserInfo's
        // 'UserInfo:' plus enum name and a new server constant is covered without edits here.
        for (BalanceServer server : BalanceServer.values()) {
            removePrefs(context, "UserInfo:" + server.name());
        }

        new IdentificationPrefs(context).clear(context);
        MyFirebaseMessagingService.deleteInstanceId();
    }

    /**
     * Overwrites the whole list as one JSON array under 'methods'. getActivePaymentMethod reads
     * from here, so saving an empty list makes it return a new empty PaymentMethod.
     */
    public static void savePaymentMethods(Context context, List<PaymentMethod> paymentMethods) {
        SharedPreferences settings = context.getSharedPreferences("PaymentMethods", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("methods", new GsonBuilder().create().toJson(paymentMethods));
        editor.apply();
    }

    public static List<PaymentMethod> getPaymentMethods(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("PaymentMethods", Context.MODE_PRIVATE);

        // The '[]' default makes an absent entry parse to an empty list; the null check below
        // covers a stored JSON null.
        String responseString = sharedPreferences.getString("methods", "[]");
        List<PaymentMethod> paymentMethods = new GsonBuilder().create().fromJson(responseString, new TypeToken<List<PaymentMethod>>() {
        }.getType());

        if (paymentMethods == null) paymentMethods = new ArrayList<>();

        return paymentMethods;
    }

    /**
     * Maps a phone number to its personal account string, one key per number, so saving again for
     * the same number replaces the old value.
     */
    public static void savePersonalAccount(Context context, String number, String personalAccount) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(number, personalAccount);
        editor.apply();
    }

    /**
     * Returns an empty string, not null, when the number was never saved.
     */
    public static String getPersonalAccount(Context context, String number) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
        return sharedPreferences.getString(number, "");
    }

    /**
     * Clears every key of the named file through apply(), which writes to disk asynchronously; a
     * name that was never used just clears an empty file.
     */
    public static void removePrefs(Context context, String prefsName) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        prefs.edit().clear().apply();
    }

    /**
     * Removes only the 'balance' key from BalanceNew, the entry getBalance reads; other keys in
     * that file are left as they are.
     */
    public static void deletBalance(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("BalanceNew", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("balance");
        editor.apply();
    }

    //Работа с PinCode
    public static void removePinCode(Context context) {
        // Removes only 'pin' from the PinCode file; getPinCode then returns an empty string.
        SharedPreferences sharedPreferences = context.getSharedPreferences("PinCode", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("pin");
        editor.apply();
    }

    public static void deleteToken(Context context) {
        // Clears the whole TokenInfo file, including the 'encrypted' flag, so a later getToken
        // returns a token with empty strings and an expiry of 0.
        SharedPreferences sharedPreferences = context.getSharedPreferences("TokenInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor deletEditor = sharedPreferences.edit();
        deletEditor.clear();
        deletEditor.apply();
    }

    /**
     * Overwrites the single 'pin' entry that getPinCode reads and removePinCode deletes.
     */
    public static void savePinCode(Context context, String pinCode) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("PinCode", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("pin", pinCode);
        editor.apply();
    }

    /**
     * Empty string when no PIN is stored or after removePinCode.
     */
    public static String getPinCode(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("PinCode", Context.MODE_PRIVATE);
        return sharedPreferences.getString("pin", "");
    }

    /**
     * Returns true only when all five cached lists are non-empty: categories and services for both
     * UMAI and DOS, plus service codes. Each loader maps an absent entry to an empty list, so one
     * missing save is enough to return false.
     */
    public static boolean requiredDataLoaded(@NotNull Context context) {
        List<Category> umaiCategories = loadCategoriesFromCache(context, BalanceServer.UMAI);
        List<Category> dosCategories = loadCategoriesFromCache(context, BalanceServer.DOS);

        List<Service> umaiServices = loadServicesFromCache(context, BalanceServer.UMAI);
        List<Service> dosServices = loadServicesFromCache(context, BalanceServer.DOS);

        List<ServiceCode> codes = getServiceCodesFromCache(context);

        return !(dosCategories.isEmpty() || umaiCategories.isEmpty() ||
                umaiServices.isEmpty() || dosServices.isEmpty() || codes.isEmpty());
    }

    /**
     * Stored under 'send_rating'; getSendRating reads false until this is called with true.
     */
    public static void saveSendRating(Context context, boolean sendRating) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("SendRating", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("send_rating", sendRating);
        editor.apply();
    }

    public static boolean getSendRating(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("SendRating", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("send_rating", false);
    }


    //Кэш токена
    public static void saveToken(Context context, AccessToken token) {
        // Writes the token fields as plain strings and sets 'encrypted' to false, so getToken
        // reads them back through its unencrypted branch. expires_in is stored as the int the
        // token holds, not converted to an absolute time.
        SharedPreferences sharedPreferences = context.getSharedPreferences("TokenInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString("access_token", token.getAccessToken());
        editor.putString("refresh_token", token.getRefreshToken());
        editor.putBoolean("encrypted", false);

        editor.putString("token_type", token.getToken_type());
        editor.putInt("expires_in", token.getExpires_in());
        editor.putString("scope", token.getScope());
        editor.putString("jti", token.getJti());
        editor.apply();
    }

    public static AccessToken getToken(Context context) {
        AccessToken token = new AccessToken();
        SharedPreferences sharedPreferences = context.getSharedPreferences("TokenInfo", Context.MODE_PRIVATE);

        // The decrypt branch runs only when the flag is true and a non-empty access token exists.
        // Otherwise both tokens are read raw, and an empty file yields empty strings with no
        // decrypt call on empty input.
        if (sharedPreferences.getBoolean("encrypted", false) && !sharedPreferences.getString("access_token", "").isEmpty()) {
            token.setAccessToken(CryptUtil.INSTANCE.decrypt(context, sharedPreferences.getString("access_token", "")));
            token.setRefreshToken(CryptUtil.INSTANCE.decrypt(context, sharedPreferences.getString("refresh_token", "")));
        } else {
            token.setAccessToken(sharedPreferences.getString("access_token", ""));
            token.setRefreshToken(sharedPreferences.getString("refresh_token", ""));
        }

        // These fields are read without decryption in both cases and default to empty strings and
        // 0 when absent.
        token.setToken_type(sharedPreferences.getString("token_type", ""));
        token.setExpires_in(sharedPreferences.getInt("expires_in", 0));
        token.setScope(sharedPreferences.getString("scope", ""));
        token.setJti(sharedPreferences.getString("jti", ""));
        return token;
    }

    //Баланс
    public static BalanceModel getBalance(Context context) {
        // Gson returns null for the empty-string default, so a missing balance yields a fresh
        // BalanceModel instead of null.
        SharedPreferences sharedPreferences = context.getSharedPreferences("BalanceNew", Context.MODE_PRIVATE);
        BalanceModel balanceData = new GsonBuilder().create().fromJson(sharedPreferences.getString("balance", ""), new TypeToken<BalanceModel>() {
        }.getType());

        if (balanceData == null) return new BalanceModel();

        return balanceData;
    }

    //Кэширование истории
    public static void addHistory(Context context, List<HistoryInfo> historyList) {
        // Appends only when a cached history already exists. getHistory returns null for a missing
        // entry, and in that case the new items are dropped. The combined list is then rewritten
        // in full by saveHistory.
        HistoryResponse history = getHistory(context);
        if (history != null) {
            history.getOrders().addAll(historyList);
            saveHistory(context, history);
        }
    }

    /**
     * Same append-then-rewrite as addHistory, against the HistoryListCashBack file and its
     * 'historyCashBack' key.
     */
    public static void addHistoryCashBack(Context context, List<HistoryInfo> historyList) {
        HistoryResponse historyCashBack = getHistoryCashBack(context);
        if (historyCashBack != null) {
            historyCashBack.getOrders().addAll(historyList);
            saveHistoryCashBack(context, historyCashBack);
        }
    }

    public static void saveHistory(Context context, HistoryResponse response) {
        // The editor is taken on the caller's thread, but serialization and apply happen on a new
        // thread. The call returns before the JSON is built, so a getHistory made right after may
        // still see the previous value.
        SharedPreferences sharedPreferences = context.getSharedPreferences("HistoryList", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        new Thread(() -> {
            String historyResponseString = new GsonBuilder().create().toJson(response);
            editor.putString("history", historyResponseString);
            editor.apply();
        }).start();
    }

    /**
     * Returns null, not an empty response, when nothing is stored, because Gson yields null for
     * the empty default.
     */
    public static HistoryResponse getHistory(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("HistoryList", Context.MODE_PRIVATE);
        String historyRresponseString = sharedPreferences.getString("history", "");
        return new GsonBuilder().create().fromJson(historyRresponseString, new TypeToken<HistoryResponse>() {
        }.getType());
    }

    /**
     * Background-thread save like saveHistory, into the separate cashback history file.
     */
    public static void saveHistoryCashBack(Context context, HistoryResponse response) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("HistoryListCashBack", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        new Thread(() -> {
            String historyResponseString = new GsonBuilder().create().toJson(response);
            editor.putString("historyCashBack", historyResponseString);
            editor.apply();
        }).start();
    }

    /**
     * Same null-on-missing behaviour as getHistory.
     */
    public static HistoryResponse getHistoryCashBack(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("HistoryListCashBack", Context.MODE_PRIVATE);
        String historyRresponseString = sharedPreferences.getString("historyCashBack", "");
        return new GsonBuilder().create().fromJson(historyRresponseString, new TypeToken<HistoryResponse>() {
        }.getType());
    }

    //Сохранение данных
    public static void saveSharedValue(Context context, String key, String value) {
        // Generic string store in SharedData with caller-chosen keys; all of them are wiped by
        // clearCache.
        SharedPreferences sharedPreferences = context.getSharedPreferences("SharedData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Returns an empty string for a key that was never saved.
     */
    public static String getSharedValue(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("SharedData", Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, "");
    }

    //    Refcode
    public static void saveRefCode(Context context, String code) {
        // Single 'refCode' value; it is wiped with the RefCode file in clearCache.
        SharedPreferences sharedPreferences = context.getSharedPreferences("RefCode", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("refCode", code);
        editor.apply();
    }

    public static String getRefCode(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("RefCode", Context.MODE_PRIVATE);
        return sharedPreferences.getString("refCode", "");
    }

    /**
     * Theme and background share the DisplaySettings file with the catalog view and seasonal
     * background flags; clearCache leaves this file intact.
     */
    public static void saveCurrentTheme(Context context, String theme) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("DisplaySettings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("theme", theme);
        editor.apply();
    }

    /**
     * Falls back to 'theme:light' when no theme was saved.
     */
    public static String getSavedTheme(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("DisplaySettings", Context.MODE_PRIVATE);
        return sharedPreferences.getString("theme", "theme:light");
    }

    public static void saveBg(Context context, String bg) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("DisplaySettings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("background", bg);
        editor.apply();
    }

    /**
     * Falls back to 'default' when no background was saved.
     */
    public static String getSavedBg(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("DisplaySettings", Context.MODE_PRIVATE);
        return sharedPreferences.getString("background", "default");
    }

    /**
     * Stores the 'first_pay' flag; getFirstPay returns false until it is saved as true.
     */
    public static void saveFistPay(Context context, boolean fistPay) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("FirstPay", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("first_pay", fistPay);
        editor.apply();
    }

    public static boolean getFirstPay(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("FirstPay", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("first_pay", false);
    }

    public static void saveCountPay(Context context, int countPay) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("CountPay", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("count_pay", countPay);
        editor.apply();
    }

    /**
     * The default read back is 1, not 0, so with no saved value the count reads as one.
     */
    public static int getCountPay(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("CountPay", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("count_pay", 1);
    }

    /**
     * Saves the list under a key prefixed by the active payment method's server, 'umai' or 'dos',
     * together with a formatted timestamp that popularsNeedsUpdate parses later. Example: an
     * active UMAI method writes 'umai_services' and 'umai_saved_date'. Changing the active method
     * between a save and a read switches which slice is seen.
     */
    public static void savePopulars(Context context, List<Service> popularList) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Populars", Context.MODE_PRIVATE);

        String prefix = getActivePaymentMethod(context).getType().getServer().isUmai() ? "umai" : "dos";

        SharedPreferences.Editor editor = sharedPreferences.edit();
        String servicesString = new GsonBuilder().create().toJson(popularList);
        editor.putString(prefix + "_services", servicesString);
        editor.putString(prefix + "_saved_date", DateUtil.INSTANCE.formatDateAndTime(new Date()));
        editor.apply();
    }

    /**
     * Reads the slice for the current active method's server; the '[]' default gives an empty list
     * when that server has no saved populars.
     */
    public static List<Service> getPopulars(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Populars", Context.MODE_PRIVATE);

        String prefix = getActivePaymentMethod(context).getType().getServer().isUmai() ? "umai" : "dos";
        String responseString = sharedPreferences.getString(prefix + "_services", "[]");

        List<Service> popularList = new GsonBuilder().create().fromJson(responseString, new TypeToken<List<Service>>() {
        }.getType());

        if (popularList == null) popularList = new ArrayList<>();

        return popularList;
    }

    /**
     * Decides staleness for the active server's populars by checking whether now minus seven days
     * is after the saved date. Example: saved 10 days ago, the cutoff lies 3 days after the save,
     * so the result is true; saved 2 days ago, the result is false. With nothing saved, the
     * default date in 2000 makes the result true.
     */
    public static boolean popularsNeedsUpdate(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Populars", Context.MODE_PRIVATE);

        String prefix = getActivePaymentMethod(context).getType().getServer().isUmai() ? "umai" : "dos";

        Date savedDate = null;
        try {
            // A saved or default string that parseSimpleDateTime cannot read throws
            // ParseException, and DateUtil.lastMonth() is used as the compared date instead.
            String dateString = sharedPreferences.getString(prefix + "_saved_date", "01.01.2000 00:00");
            savedDate = DateUtil.INSTANCE.parseSimpleDateTime(dateString);
        } catch (ParseException e) {
            savedDate = DateUtil.INSTANCE.lastMonth();
        }
        Calendar calendar = Calendar.getInstance();
        // The negative offset moves the calendar back CACHE_POPULARS_DAYS days; Calendar carries
        // the change into month and year when needed.
        calendar.add(Calendar.DAY_OF_MONTH, -CACHE_POPULARS_DAYS);

        return calendar.getTime().after(savedDate);
    }

    /**
     * Kept in numberUser, which clearCache does not list, so the number survives a cache clear.
     */
    public static void saveRegisteredNumber(Context context, String number) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("numberUser", Context.MODE_PRIVATE);
        sharedPreferences.edit()
                .putString("number", number)
                .apply();
    }

    public static String getRegisteredNumber(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("numberUser", Context.MODE_PRIVATE);
        return sharedPreferences.getString("number", "");
    }

    /** Настройки пользователя **/
    public static void saveSettings(Context context, Settings settings) {
        // Stores the whole Settings object as JSON under 'new_settings'. A caller changing one
        // field must read it with getSettings first, as updateActivePaymentMethod and
        // setUserLocality do, or the other fields are lost.
        SharedPreferences sharedPreferences = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String settingsJson = new GsonBuilder().create().toJson(settings);
        editor.putString("new_settings", settingsJson);
        editor.apply();
    }

    public static Settings getSettings(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);

        // The '{}' default parses to a Settings with Gson's default field values; the null check
        // below still returns a constructed Settings if the stored text parses to null.
        String responseString = sharedPreferences.getString("new_settings", "{}");

        Settings settings = new GsonBuilder().create().fromJson(responseString, new TypeToken<Settings>() {
        }.getType());

        if (settings == null) {
            return new Settings();
        }

        return settings;
    }

    /**
     * Resolves the active method by matching Settings' stored id against the saved list. With an
     * id set, it returns the first method whose getId() matches. With no id, it returns the first
     * saved method. Otherwise, including an id that matches nothing, it returns a new empty
     * PaymentMethod. Example: id 7 with saved methods 3 and 5 yields an empty PaymentMethod, not
     * method 3.
     */
    public static PaymentMethod getActivePaymentMethod(Context context) {
        Settings settings = getSettings(context);
        List<PaymentMethod> paymentMethods = getPaymentMethods(context);

        if(settings.getActivePaymentMethod() != null) {
            for(PaymentMethod method : paymentMethods) {
                if(method.getId() == settings.getActivePaymentMethod()) {
                    return method;
                }
            }
        } else if(!paymentMethods.isEmpty()) {
            return paymentMethods.get(0);
        }

        return new PaymentMethod();
    }

    /**
     * Read-modify-write of Settings, so only the active id changes. The method object itself is
     * not stored here; it must also be in the list from savePaymentMethods for
     * getActivePaymentMethod to find it.
     */
    public static void updateActivePaymentMethod(Context context, PaymentMethod lastPaymentCard) {
        Settings settings = getSettings(context);
        settings.setActivePaymentMethod(lastPaymentCard.getId());
        saveSettings(context, settings);
    }


    /** Локации **/
    public static void saveLocalities(Context context, List<Locality> localities) {
        // Overwrites the full locality list. Localities is not cleared by clearCache, while the
        // chosen locality id lives in Settings, which is.
        SharedPreferences sharedPreferences = context.getSharedPreferences("Localities", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String localitiesJson = new GsonBuilder().create().toJson(localities);
        editor.putString("localities", localitiesJson);
        editor.apply();
    }

    /**
     * The '[]' default and the null check both end in an empty list, never null.
     */
    public static List<Locality> getLocalities(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Localities", Context.MODE_PRIVATE);
        String localitiesJson = sharedPreferences.getString("localities", "[]");

        List<Locality> localities = new GsonBuilder().create().fromJson(localitiesJson, new TypeToken<List<Locality>>() {
        }.getType());

        return localities == null ? new ArrayList<>() : localities;
    }

    /**
     * Returns the cached locality whose id equals Settings' locality id, or null when no id is set
     * or the id is not in the cached list.
     */
    @Nullable
    public static Locality getUserLocality(Context context) {
        Settings settings = getSettings(context);
        List<Locality> localities = getLocalities(context);

        if(settings.getLocalityId() != null) {
            for (Locality locality : localities) {
                if (locality.getId() == settings.getLocalityId()) {
                    return locality;
                }
            }
        }

        return null;
    }

    /**
     * Stores only the id in Settings; the locality must be in the list from saveLocalities for
     * getUserLocality to return it.
     */
    public static void setUserLocality(Context context, Locality selectedLocality) {
        Settings settings = getSettings(context);
        settings.setLocalityId(selectedLocality.getId());
        saveSettings(context, settings);
    }


    /** Маршрутные листы **/
    public static void saveRouteSheets(Context context, List<RouteSheet> routeSheets) {
        // Route sheets are stored as one JSON array in a file that clearCache does not list.
        SharedPreferences sharedPreferences = context.getSharedPreferences("RouteSheets", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String routesJson = new GsonBuilder().create().toJson(routeSheets);
        editor.putString("routes", routesJson);
        editor.apply();
    }

    /**
     * Never returns null: missing data gives '[]', and a null parse becomes a new list.
     */
    public static List<RouteSheet> getRouteSheets(@NotNull Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("RouteSheets", Context.MODE_PRIVATE);

        String routes = sharedPreferences.getString("routes", "[]");

        List<RouteSheet> routeSheets = new GsonBuilder().create().fromJson(routes, new TypeToken<List<RouteSheet>>() {
        }.getType());

        return routeSheets == null ? new ArrayList<>() : routeSheets;
    }

    /** Пользователи **/
    public static void saveUserInfo(Context context, UserInfo userInfo,
                                    BalanceServer server) {
        // Each server gets its own file named 'UserInfo:' plus the enum name, for example
        // 'UserInfo:UMAI', matching the loop in clearCache. The status is stored as its toString()
        // text for getUserInfo to parse back with valueOf.
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "UserInfo:" + server.name(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("fullName", userInfo.getFullName());
        editor.putBoolean("isIdent", userInfo.isIdent());
        editor.putString("status", userInfo.getIdentStatus().toString());
        editor.putString("inn", userInfo.getInn());
        editor.putString("passportNumber", userInfo.getPassportNumber());
        editor.putString("phoneNumber", userInfo.getPhone());
        editor.apply();
    }

    public static UserInfo getUserInfo(Context context,
                                       BalanceServer server) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "UserInfo:" + server.name(), Context.MODE_PRIVATE);

        // NOT_IDENTIFIED is set first and overwritten below by setIdentStatus once the stored
        // status is resolved.
        UserInfo info = new UserInfo(sharedPreferences.getString("fullName", ""),
                sharedPreferences.getBoolean("isIdent", false),
                IdentificationStatus.NOT_IDENTIFIED,
                sharedPreferences.getString("inn", ""),
                sharedPreferences.getString("passportNumber", ""),
                sharedPreferences.getString("phoneNumber", ""));

        // With no saved status, the fallback depends on isIdent: true gives IDENTIFIED_ONLINE,
        // false gives NOT_IDENTIFIED. valueOf requires the text to be an exact constant name and
        // throws IllegalArgumentException otherwise.
        IdentificationStatus status = IdentificationStatus.valueOf(sharedPreferences.getString(
                "status", info.isIdent() ? IdentificationStatus.IDENTIFIED_ONLINE.toString()
                : IdentificationStatus.NOT_IDENTIFIED.toString()));

        info.setIdentStatus(status);

        return info;
    }

    /**
     * Serialization and the write run on a new thread, and the method returns before the data is
     * stored. These cards use the LoyalCards file, separate from the LoyalityCards file of
     * saveNewLoyalCards, though both use the key 'cards'.
     */
    public static void saveLoyalCards(Context context, @NotNull List<LoyalCard> cards) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("LoyalCards", Context.MODE_PRIVATE);
        new Thread(() -> {
            String cardsJson = new GsonBuilder().create().toJson(cards);
            sharedPreferences.edit().putString("cards", cardsJson).apply();
        }).start();
    }

    /**
     * Same background save as saveLoyalCards, for the LoyalCard2 type, into the LoyalityCards
     * file.
     */
    public static void saveNewLoyalCards(Context context, @NotNull List<LoyalCard2> cards) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("LoyalityCards", Context.MODE_PRIVATE);
        new Thread(() -> {
            String cardsJson = new GsonBuilder().create().toJson(cards);
            sharedPreferences.edit().putString("cards", cardsJson).apply();
        }).start();
    }

    /**
     * Sets a barcode format on cards saved without one, based on type: 'frunze' gets CODABAR, and
     * any other type gets EAN_13. Example: a card with type 'frunze' and an empty format comes
     * back with CODABAR. The filled format is set only on the returned objects and is not written
     * back to preferences.
     */
    public static List<LoyalCard> loadLoyalCards(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("LoyalCards", Context.MODE_PRIVATE);

        String cardsJson = sharedPreferences.getString("cards", "[]");

        List<LoyalCard> list =  new GsonBuilder().create().fromJson(cardsJson, new TypeToken<List<LoyalCard>>() {}.getType());

        if (list != null) {
            for (LoyalCard card: list) {
                if(card.getFormat() == null || card.getFormat().isEmpty()) {
                    if(card.getType().equals("frunze")) {
                        card.setFormat("CODABAR");
                    } else {
                        card.setFormat("EAN_13");
                    }
                }
            }
            return list;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Returns the saved LoyalCard2 list unchanged, or an empty list when nothing is stored.
     */
    public static List<LoyalCard2> loadNewLoyalCards(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("LoyalityCards", Context.MODE_PRIVATE);

        String cardsJson = sharedPreferences.getString("cards", "[]");

        List<LoyalCard2> list =  new GsonBuilder().create().fromJson(cardsJson, new TypeToken<List<LoyalCard2>>() {}.getType());

        if (list != null) {
            return list;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * The pharmacy list and the per-pharmacy item lists share one preferences file; this save runs
     * on a new thread and returns before the write.
     */
    public static void savePharmacies(Context context, @NotNull List<NambaFoodPharmacy> pharmacies) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("NambaFoodPharmacies", Context.MODE_PRIVATE);
        new Thread(() -> {
            String pharmaciesJson = new GsonBuilder().create().toJson(pharmacies);
            sharedPreferences.edit().putString("pharmacies", pharmaciesJson).apply();
        }).start();
    }

    /**
     * Returns null when nothing is saved, since Gson yields null for the empty default; unlike
     * most list readers here, no empty list is substituted.
     */
    public static List<NambaFoodPharmacy> loadPharmacies(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("NambaFoodPharmacies", Context.MODE_PRIVATE);

        String pharmaciesJson = sharedPreferences.getString("pharmacies", "");

        return new GsonBuilder().create().fromJson(pharmaciesJson, new TypeToken<List<NambaFoodPharmacy>>() {}.getType());
    }

    /**
     * Items are keyed per pharmacy id, for example 42 writes 'pharmacy42items', in the same file
     * as the pharmacy list; the write runs on a new thread.
     */
    public static void savePharmacyItems(Context context, long pharmacyId,
                                         @NotNull List<NambaFoodCure> items) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("NambaFoodPharmacies", Context.MODE_PRIVATE);
        new Thread(() -> {
            String pharmaciesJson = new GsonBuilder().create().toJson(items);
            sharedPreferences.edit().putString("pharmacy" + pharmacyId + "items", pharmaciesJson).apply();
        }).start();
    }

    /**
     * Builds the key the same way as savePharmacyItems, with the cafeId parameter holding the
     * pharmacy id. Returns null when that pharmacy has no saved items.
     */
    public static List<NambaFoodCure> loadPharmacyItems(Context context, long cafeId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("NambaFoodPharmacies", Context.MODE_PRIVATE);

        String itemsJson = sharedPreferences.getString("pharmacy" +  cafeId + "items", "");

        return new GsonBuilder().create().fromJson(itemsJson, new TypeToken<List<NambaFoodCure>>() {}.getType());
    }

    /** Коды услуг **/
    public static void saveServiceCodes(Context context, List<ServiceCode> serviceCodes) {
        // Service codes share the ServiceList file with the per-server and per-category service
        // lists, under the fixed key 'service_codes'.
        SharedPreferences sharedPreferences = context.getSharedPreferences("ServiceList", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("service_codes", new GsonBuilder().create().toJson(serviceCodes));
        editor.apply();
    }

    /**
     * The empty default parses to null and is replaced by an empty list, which makes
     * requiredDataLoaded return false.
     */
    public static List<ServiceCode> getServiceCodesFromCache(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("ServiceList", Context.MODE_PRIVATE);

        String responseString = sharedPreferences.getString("service_codes", "");

        List<ServiceCode> services = new GsonBuilder().create().fromJson(responseString, new TypeToken<List<ServiceCode>>() {
        }.getType());

        if (services == null) services = new ArrayList<>();

        return services;
    }

    /**
     * The key is the bare server enum name, for example 'DOS', so a later save for the same server
     * replaces the list.
     */
    public static void saveServices(Context context, List<Service> services, BalanceServer server) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("ServiceList", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        Gson gson = new GsonBuilder().create();

        editor.putString(server.name(), gson.toJson(services));
        editor.apply();
    }

    /**
     * Reads the list saved by saveServices for that server; absent data gives an empty list.
     */
    public static List<Service> loadServicesFromCache(Context context, BalanceServer server) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("ServiceList", Context.MODE_PRIVATE);

        String responseString = sharedPreferences.getString(server.name(), "");

        List<Service> services = new GsonBuilder().create().fromJson(responseString, new TypeToken<ArrayList<Service>>() {
        }.getType());

        if (services == null)
            services = new ArrayList<>();

        return services;
    }

    /**
     * Categories use their own CategoryList file keyed by server name, so these keys cannot clash
     * with ServiceList entries.
     */
    public static void saveCategories(Context context, List<Category> categories, BalanceServer server) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("CategoryList", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        Gson gson = new GsonBuilder().create();

        editor.putString(server.name(), gson.toJson(categories));
        editor.apply();
    }

    /**
     * Returns an empty list when that server has no saved categories.
     */
    public static List<Category> loadCategoriesFromCache(Context context, BalanceServer server) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("CategoryList", Context.MODE_PRIVATE);

        String responseString = sharedPreferences.getString(server.name(), "");

        List<Category> categories = new GsonBuilder().create().fromJson(responseString, new TypeToken<ArrayList<Category>>() {
        }.getType());

        return categories != null ? categories : new ArrayList<>();
    }

    /**
     * Reads the same '<server>_favorites' key that savePaymentTemplates writes. With the empty
     * default it returns null when nothing is saved, whereas loadPaymentTemplates returns an empty
     * list in the same case.
     */
    public static ArrayList<PaymentTemplate> getFavorites(Context context, BalanceServer serverName) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("PaymentTemplate", Context.MODE_PRIVATE);

        String favorites = sharedPreferences.getString(serverName.name() + "_favorites", "");

        return new GsonBuilder().create().fromJson(favorites, new TypeToken<ArrayList<PaymentTemplate>>() {
        }.getType());
    }

    /**
     * Overwrites the whole template list for that server; for example, server UMAI writes
     * 'UMAI_favorites'.
     */
    public static void savePaymentTemplates(Context context, List<PaymentTemplate> templates, BalanceServer serverName) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("PaymentTemplate", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Gson gson = new GsonBuilder().create();

        editor.putString(serverName.name() + "_favorites", gson.toJson(templates));
        editor.apply();
    }

    /**
     * The '[]' default plus the null check give a non-null list.
     */
    public static List<PaymentTemplate> loadPaymentTemplates(Context context, BalanceServer server) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("PaymentTemplate", Context.MODE_PRIVATE);

        String templates = sharedPreferences.getString(server.name() + "_favorites", "[]");

        ArrayList<PaymentTemplate> payment_templates = new GsonBuilder().create()
                .fromJson(templates, new TypeToken<ArrayList<PaymentTemplate>>() {
        }.getType());

        if(payment_templates != null) return payment_templates;
        else return new ArrayList<>();
    }

    /**
     * Loads all messages, inserts the new one at index 0 so the list stays newest first, then
     * rewrites the whole list through savePushMessages.
     */
    public static void savePushMessage(Context context, PushMessage pushMessage) {
        List<PushMessage> pushMessages = getPushMessages(context);
        pushMessages.add(0, pushMessage);
        savePushMessages(context, pushMessages);
        Log.d("PUSH_MESSAGE", "Messsage saved");
    }

    @NotNull
    public static List<PushMessage> getPushMessages(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Pushes", Context.MODE_PRIVATE);
        String pushesJson = sharedPreferences.getString("messages", "");

        Gson gson = new GsonBuilder().create();

        // Any exception from parsing, such as malformed JSON, is caught and yields an empty list;
        // the next savePushMessage then writes a list holding only the new message.
        try {
            List<PushMessage> pushMessages = gson.fromJson(pushesJson, new TypeToken<List<PushMessage>>() {
            }.getType());
            if(pushMessages == null) {
                pushMessages = new ArrayList<>();
            }
            return pushMessages;
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * Replaces the stored messages with the given list, keeping its order.
     */
    public static void savePushMessages(Context context, List<PushMessage> pushMessages) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Pushes", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String pushesJson = new GsonBuilder().create().toJson(pushMessages);
        editor.putString("messages", pushesJson);
        editor.apply();
    }

    /**
     * History is split per server by the active payment method's prefix and stored under the bare
     * key 'umai' or 'dos'. Switching the active method switches which history is read and written.
     */
    public static void saveSearchHistory(Context context, List<String> history) {
        PaymentMethod paymentMethod = getActivePaymentMethod(context);

        SharedPreferences sharedPreferences = context.getSharedPreferences("SearchHistory", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        String prefix = paymentMethod.getType().getServer().isUmai() ? "umai" : "dos";
        String pushesJson = new GsonBuilder().create().toJson(history);
        editor.putString(prefix, pushesJson);
        editor.apply();
    }

    /**
     * The empty default parses to null, which is returned as an empty list.
     */
    @NotNull
    public static List<String> getSearchHistory(Context context) {
        PaymentMethod paymentMethod = getActivePaymentMethod(context);

        SharedPreferences sharedPreferences = context.getSharedPreferences("SearchHistory", Context.MODE_PRIVATE);

        String prefix = paymentMethod.getType().getServer().isUmai() ? "umai" : "dos";
        String pushesJson = sharedPreferences.getString(prefix, "");

        List<String> history = new GsonBuilder().create().fromJson(pushesJson, new TypeToken<List<String>>() {
        }.getType());

        return history == null ? new ArrayList<>() : history;
    }

    /**
     * Returns 'ru' when nothing is stored; isLanguageSet tells a saved 'ru' apart from this
     * default.
     */
    public static String getSelectedLanguage(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Language", Context.MODE_PRIVATE);

        return sharedPreferences.getString("current", "ru");
    }

    /**
     * Uses 'not_set' as a sentinel default so that a missing entry differs from any real language
     * code. A value saved literally as 'not_set' also reads as unset.
     */
    public static boolean isLanguageSet(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Language", Context.MODE_PRIVATE);

        String lang = sharedPreferences.getString("current", "not_set");

        return !Objects.equals(lang, "not_set");
    }

    /**
     * Overwrites 'current'; afterwards isLanguageSet returns true for any value other than
     * 'not_set'.
     */
    public static void setSelectedLanguage(Context context, String lang) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Language", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString("current", lang);

        editor.apply();
    }

    /**
     * Never null: the '[]' default and the null check both give an empty list.
     */
    @NotNull
    public static List<Car> getCars(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Cars", Context.MODE_PRIVATE);

        String carsJson = sharedPreferences.getString("cars", "[]");

        List<Car> cars = new GsonBuilder().create().fromJson(carsJson, new TypeToken<List<Car>>() {}.getType());

        return cars == null ? new ArrayList<>() : cars;
    }

    /**
     * Replaces the full car list as one JSON array.
     */
    public static void saveCars(Context context, List<Car> cars) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Cars", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();

        String carsJson = new GsonBuilder().create().toJson(cars);

        editor.putString("cars", carsJson);

        editor.apply();
    }

    /**
     * Boolean in DisplaySettings; isCatalogListViewEnabled reads false until this stores true.
     */
    public static void setCatalogListViewEnabled(Context context, boolean enabled) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("DisplaySettings", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putBoolean("catalog_list_view", enabled);
        editor.apply();
    }

    public static boolean isCatalogListViewEnabled(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("DisplaySettings", Context.MODE_PRIVATE);

        return sharedPreferences.getBoolean("catalog_list_view", false);
    }

    /**
     * One-way flag: this class only ever sets it to true, and clearCache does not reset it.
     */
    public static void setChristmasBgDisabled(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("DisplaySettings", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putBoolean("christmas_bg_disabled", true);
        editor.apply();
    }

    public static boolean isChristmasBgDisabled(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("DisplaySettings", Context.MODE_PRIVATE);

        return sharedPreferences.getBoolean("christmas_bg_disabled", false);
    }

    public static void setHintShow(Context context, boolean showed) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("hintShowed", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putBoolean("hintShowed", showed);
        editor.apply();
    }

    /**
     * The default is true, so with nothing stored the hint reads as shown; the result is boxed
     * from a primitive and is never null.
     */
    public static Boolean getHintShow(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("hintShowed", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("hintShowed", true);
    }


    /**
     * putBoolean takes a primitive, so passing a null Boolean throws NullPointerException on
     * unboxing.
     */
    public static void saveRemoteCashback(Context context, Boolean isVisibleCashback) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("IsVisible", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("cashback", isVisibleCashback);
        editor.apply();
    }

    public static Boolean getCashBackIs(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("IsVisible", Context.MODE_PRIVATE);
        return sharedPrefs.getBoolean("cashback", false);
    }

    /**
     * One-way flag like setChristmasBgDisabled: it is only set to true, and no method in this
     * class clears it.
     */
    public static void setDeviceWithFaceIdDefect(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("FaceIdDefect", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();

        editor.putBoolean("has_defect", true);
        editor.apply();
    }

    public static boolean hasFaceIdDefect(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("FaceIdDefect", Context.MODE_PRIVATE);
        return sharedPrefs.getBoolean("has_defect", false);
    }

    /**
     * Reads false until setBadgeShown runs; the Badges file survives clearCache.
     */
    public static boolean isBadgeShown(@NotNull Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("Badges", Context.MODE_PRIVATE);
        return sharedPrefs.getBoolean("services_badge_shown", false);
    }

    public static void setBadgeShown(@NotNull Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("Badges", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean("services_badge_shown", true);
        editor.apply();
    }

    /** Nambafood*/
    public static void saveCafes(Context context, @NotNull List<NambaFoodCafe> cafes) {
        // On a new thread, stores the cafe list and also the union of all cafes' tags under
        // 'tags', so loadCafeTags serves the combined tag list. Duplicates are removed through a
        // HashSet, which relies on the tag type's equals and hashCode. The editor is obtained
        // before the thread starts.
        SharedPreferences sharedPreferences = context.getSharedPreferences("NambaFoodCafes", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        new Thread(() -> {
            Gson gson = new GsonBuilder().create();
            String cafesJson = gson.toJson(cafes);
            editor.putString("cafes", cafesJson);

            Set<NambaFoodTag> cafeTagsSet = new HashSet<>();
            for (NambaFoodCafe cafe : cafes) {
                cafeTagsSet.addAll(cafe.getTags());
            }

            // HashSet iteration order is not fixed, so the saved tag order can differ between
            // saves.
            String cafeTagsJson = gson.toJson(cafeTagsSet);

            editor.putString("tags", cafeTagsJson);
            editor.apply();
        }).start();
    }

    /**
     * Returns null when no cafes are saved.
     */
    public static List<NambaFoodCafe> loadCafes(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("NambaFoodCafes", Context.MODE_PRIVATE);

        String cafesJson = sharedPreferences.getString("cafes", "");

        return new GsonBuilder().create().fromJson(cafesJson, new TypeToken<List<NambaFoodCafe>>() {
        }.getType());
    }

    /**
     * Uses per-cafe keys 'cafe<id>items' and 'cafe<id>tags'; for example, id 12 gives
     * 'cafe12items' and 'cafe12tags'. Both are written in one apply on a new thread.
     */
    public static void saveCafeItems(Context context, long cafeId,
                                     @NotNull List<NambaFoodDish> items, @NotNull List<NambaFoodTag> tags) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("NambaFoodCafes", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        new Thread(() -> {
            Gson gson = new GsonBuilder().create();
            String cafesJson = gson.toJson(items);
            editor.putString("cafe" + cafeId + "items", cafesJson);

            String tagsJson = gson.toJson(tags);
            editor.putString("cafe" + cafeId + "tags", tagsJson);
            editor.apply();
        }).start();
    }

    /**
     * Returns null for a cafe with no saved items.
     */
    public static List<NambaFoodDish> loadCafeItems(Context context, long cafeId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("NambaFoodCafes", Context.MODE_PRIVATE);

        String cafesJson = sharedPreferences.getString("cafe" +  cafeId + "items", "");

        return new GsonBuilder().create().fromJson(cafesJson, new TypeToken<List<NambaFoodDish>>() {}.getType());
    }

    /**
     * Reads the combined tag set written by saveCafes; returns an empty list rather than null when
     * it is absent.
     */
    public static List<NambaFoodTag> loadCafeTags(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("NambaFoodCafes", Context.MODE_PRIVATE);

        String tagsJson = sharedPreferences.getString("tags", "");

        List<NambaFoodTag> list = new GsonBuilder().create().fromJson(tagsJson, new TypeToken<List<NambaFoodTag>>() {}.getType());
        return list != null ? list : new ArrayList<>();
    }

    /**
     * Reads the per-cafe tags written by saveCafeItems; returns null when absent, unlike
     * loadCafeTags.
     */
    public static List<NambaFoodTag> loadCafeItemTags(Context context, long cafeId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("NambaFoodCafes", Context.MODE_PRIVATE);

        String cafesJson = sharedPreferences.getString("cafe" +  cafeId + "tags", "");

        return new GsonBuilder().create().fromJson(cafesJson, new TypeToken<List<NambaFoodTag>>() {}.getType());
    }

    /**
     * Stores the shop list in its own file on a new thread; the shop item keys below share this
     * file.
     */
    public static void saveShops(Context context, @NotNull List<NambaFoodShop> shops) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("NambaFoodShops", Context.MODE_PRIVATE);
        new Thread(() -> {
            String shopsJson = new GsonBuilder().create().toJson(shops);
            sharedPreferences.edit().putString("shops", shopsJson).apply();
        }).start();
    }

    /**
     * Returns null when no shops are saved.
     */
    public static List<NambaFoodShop> loadShops(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("NambaFoodShops", Context.MODE_PRIVATE);

        String shopsJson = sharedPreferences.getString("shops", "");

        return new GsonBuilder().create().fromJson(shopsJson, new TypeToken<List<NambaFoodShop>>() {}.getType());
    }

    /**
     * Uses the same keying as saveCafeItems with a 'shop' prefix; for example, id 5 gives
     * 'shop5items' and 'shop5tags'.
     */
    public static void saveShopItems(Context context, long shopId,
                                     @NotNull List<NambaFoodProduct> items, @NotNull List<NambaFoodTag> tags) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("NambaFoodShops", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        new Thread(() -> {
            Gson gson = new GsonBuilder().create();
            String shopsJson = gson.toJson(items);
            editor.putString("shop" + shopId + "items", shopsJson);

            String tagsJson = gson.toJson(tags);
            editor.putString("shop" + shopId + "tags", tagsJson);
            editor.apply();
        }).start();
    }

    /**
     * Returns null when that shop has no saved items.
     */
    public static List<NambaFoodProduct> loadShopItems(Context context, long shopId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("NambaFoodShops", Context.MODE_PRIVATE);

        String shopsJson = sharedPreferences.getString("shop" +  shopId + "items", "");

        return new GsonBuilder().create().fromJson(shopsJson, new TypeToken<List<NambaFoodProduct>>() {}.getType());
    }

    /**
     * Returns null when that shop has no saved tags.
     */
    public static List<NambaFoodTag> loadShopItemTags(Context context, long shopId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("NambaFoodShops", Context.MODE_PRIVATE);

        String shopsJson = sharedPreferences.getString("shop" +  shopId + "tags", "");

        return new GsonBuilder().create().fromJson(shopsJson, new TypeToken<List<NambaFoodTag>>() {}.getType());
    }

    /** Услуги для определенной категории */
    public static void saveServicesForCategory(Context context,
                                               BalanceServer server,
                                               List<Service> services,
                                               int categoryId) {
        // The key joins the server name, 'services_of_cat_' and the id; for example, DOS and 3
        // give 'DOSservices_of_cat_3', stored in ServiceList beside the full per-server lists. The
        // write runs on a new thread, so an immediate getServicesForCategory may return the
        // earlier value.
        SharedPreferences sharedPreferences = context.getSharedPreferences("ServiceList",
                Context.MODE_PRIVATE);

        new Thread(() -> {
            String json = new GsonBuilder().create().toJson(services);
            sharedPreferences.edit().putString(server.name() + "services_of_cat_" + categoryId,
                    json).apply();
        }).start();
    }

    /**
     * Builds the same key as saveServicesForCategory and parses through the shared static Gson;
     * missing data becomes an empty list.
     */
    public static List<Service> getServicesForCategory(Context context, BalanceServer server, int categoryId) {
        SharedPreferences sharedPref = context.getSharedPreferences("ServiceList", Context.MODE_PRIVATE);
        String json = sharedPref.getString(server.name() + "services_of_cat_" + categoryId, "");

        ArrayList<Service> services = gson.fromJson(json, new TypeToken<ArrayList<Service>>() {
        }.getType());

        if (services == null) {
            services = new ArrayList<>();
        }

        return services;
    }
}
