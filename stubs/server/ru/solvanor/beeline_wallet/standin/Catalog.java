/*
 * Part of the stand-in for the app's servers (see WalletServer): the data both wallet servers
 * hold for everyone, i.e. the payment catalog, localities, the user agreements and the app
 * versions. Category names are the servers' Russian names, which the app translates on read.
 */
package ru.solvanor.beeline_wallet.standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Catalog {
    /** The DOS server numbers the same services from here on. */
    static final int DOS_ID_OFFSET = 100;

    static final Object[][] LOCALITIES = {{1L, "Bishkek"}, {2L, "Osh"}, {3L, "Karakol"}};

    /** id, Russian name (the key of the app's translations), image. */
    static final Object[][] CATEGORIES = {
            {1, "Сотовые операторы", "images/categories/mobile.png"},
            {3, "Коммунальные услуги", "images/categories/utilities.png"},
            {4, "Интернет-провайдеры", "images/categories/internet.png"},
    };

    /** UMAI id, service code, name, category id, requisite name, locality id (null: everywhere). */
    static final Object[][] SERVICES = {
            {1, "beeline", "Beeline", 1, "Phone number", null},
            {2, "megacom", "MegaCom", 1, "Phone number", null},
            {3, "o", "O!", 1, "Phone number", null},
            {4, "aknet", "Aknet", 4, "Contract number", null},
            {5, "megaline", "Megaline", 4, "Account number", null},
            {6, "bishkek_vodocanal", "Bishkek Vodokanal", 3, "Personal account", 1L},
            {7, "severelectro_bishkek", "Severelectro", 3, "Personal account", 1L},
            {8, "bishkekgas", "Gazprom Bishkek", 3, "Personal account", 1L},
            {9, "oshgas", "Gazprom Osh", 3, "Personal account", 2L},
    };

    /** id, name, version, page. */
    static final Object[][] OFFERS = {
            {1, "Terms of use", "1.0", "offers/terms_of_use.html"},
            {2, "Privacy policy", "1.0", "offers/privacy_policy.html"},
    };

    static List<Object> categories() {
        List<Object> list = new ArrayList<>();
        for (Object[] c : CATEGORIES) list.add(WalletServer.obj("id", c[0], "name", c[1], "image", c[2]));
        return list;
    }

    /** The services of one server, of a category (null: all) that serve a locality (null: any). */
    static List<Object> services(boolean dos, Integer categoryId, Long localityId) {
        List<Object> list = new ArrayList<>();
        for (Object[] s : SERVICES) {
            if (categoryId != null && !categoryId.equals(s[3])) continue;
            if (localityId != null && s[5] != null && !localityId.equals(s[5])) continue;
            int id = (Integer) s[0] + (dos ? DOS_ID_OFFSET : 0);
            list.add(WalletServer.obj("id", id, "name", s[2], "image", "images/services/" + s[1] + ".png",
                    "category_id", s[3], "category_name", categoryName((Integer) s[3]),
                    "requisiteName", s[4], "available", true, "additionalFields", false));
        }
        return list;
    }

    static String categoryName(int id) {
        for (Object[] c : CATEGORIES) if (c[0].equals(id)) return (String) c[1];
        return null;
    }

    /** Each code with the service id it has on each server ("umai" and "doscredo"). */
    static List<Object> serviceCodes() {
        List<Object> list = new ArrayList<>();
        for (Object[] s : SERVICES) {
            Map<String, Integer> details = new LinkedHashMap<>();
            details.put("umai", (Integer) s[0]);
            details.put("doscredo", (Integer) s[0] + DOS_ID_OFFSET);
            list.add(WalletServer.obj("name", s[1], "details", details));
        }
        return list;
    }

    static List<Object> localities() {
        List<Object> list = new ArrayList<>();
        for (Object[] l : LOCALITIES) list.add(WalletServer.obj("id", l[0], "name", l[1]));
        return list;
    }

    static boolean isLocality(long id) {
        for (Object[] l : LOCALITIES) if (l[0].equals(id)) return true;
        return false;
    }
}
