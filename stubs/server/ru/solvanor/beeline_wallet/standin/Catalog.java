/*
 * Part of the stand-in for the app's servers (see WalletServer): the data both wallet servers
 * hold for everyone, i.e. the payment catalog, localities, the user agreements, the news and
 * notifications, the partners' promotions, Beeline's tariffs and CVM offers, the countries,
 * regions and districts of addresses. Category names are the servers' Russian names, which the app translates on read.
 */
package ru.solvanor.beeline_wallet.standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

class Catalog {
    /** The DOS server numbers the same services from here on. */
    static final int DOS_ID_OFFSET = 100;
    /** The categories the app knows by id: mobile operators (its transfer tabs' phone templates), transfers to cards. */
    static final int MOBILE = 2, TRANSFERS = 18;

    static final Object[][] LOCALITIES = {{1L, "Bishkek"}, {2L, "Osh"}, {3L, "Karakol"}};

    /** Countries of addresses: id, code, name; Kyrgyzstan's id is the one the app starts a new address with. */
    static final Object[][] COUNTRIES = {{102, "KG", "Kyrgyzstan"}, {103, "KZ", "Kazakhstan"}, {104, "RU", "Russia"}, {105, "UZ", "Uzbekistan"}};

    /** Kyrgyzstan's regions (id, name), each with its districts (id, name). */
    static final Object[][] REGIONS = {
            {1, "Bishkek", new Object[][]{{11, "Leninsky"}, {12, "Oktyabrsky"}, {13, "Pervomaisky"}, {14, "Sverdlovsky"}}},
            {2, "Chuy region", new Object[][]{{21, "Alamudun"}, {22, "Sokuluk"}, {23, "Ysyk-Ata"}}},
            {3, "Osh region", new Object[][]{{31, "Kara-Suu"}, {32, "Nookat"}, {33, "Uzgen"}}},
            {4, "Issyk-Kul region", new Object[][]{{41, "Ak-Suu"}, {42, "Tup"}, {43, "Jeti-Oguz"}}},
    };

    /** id, Russian name (the key of the app's translations; Taxes, which the app has none for, in English), image under IMAGES, colour in the expenses chart. */
    static final Object[][] CATEGORIES = {
            {MOBILE, "Сотовые операторы", "categories/mobile.png", "#FFCD00"},
            {3, "Коммунальные услуги", "categories/utilities.png", "#00B26B"},
            {4, "Интернет-провайдеры", "categories/internet.png", "#0094FF"},
            {20, "Taxes", "categories/taxes.png", "#8E44AD"},
            {5, "Игры и развлечения", "categories/entertainment.png", "#E74C3C"},
            {12, "Другие", "categories/other.png", "#7F8C8D"},
            {14, "Финансы", "categories/finance.png", "#2C3E50"},
            {16, "Еда", "categories/food.png", "#E67E22"},
            {TRANSFERS, "Переводы", "categories/transfers.png", "#16A085"},
    };

    /** UMAI id, service code, name, category id, requisite name, locality id (null: everywhere). */
    static final Object[][] SERVICES = {
            {1, "beeline", "Beeline", MOBILE, "Phone number", null},
            {2, "megacom", "MegaCom", MOBILE, "Phone number", null},
            {3, "o", "O!", MOBILE, "Phone number", null},
            {4, "aknet", "Aknet", 4, "Contract number", null},
            {5, "megaline", "Megaline", 4, "Account number", null},
            {33, "aknet_tv", "Aknet TV", 4, "Contract number", null},
            {6, "bishkek_vodocanal", "Bishkek Vodokanal", 3, "Personal account", 1L},
            {7, "severelectro_bishkek", "Severelectro", 3, "Personal account", 1L},
            {12, "tazalyk", "Тазалык", 3, "Personal account", 1L},
            {8, "bishkekgas", "Gazprom Bishkek", 3, "Personal account", 1L},
            {9, "oshgas", "Gazprom Osh", 3, "Personal account", 2L},
            {10, "property_tax", "Property tax", 20, "INN", null},
            {11, "car_tax", "Vehicle tax", 20, "INN", null},
            {21, "yaros_cafe", "Yaros cafe", 16, "Table", null},
            {22, "lalafo", "Lalafo", 12, "Order number", null},
            {23, "riom_auto", "Riom auto", 12, "Contract number", null},
            {24, "optima_account", "Optima Bank", 14, "Account number", null},
            {25, "beeline_smartphone_credit", "Smartphone on credit", 14, "Phone number", null},
            {26, "cinematica", "Cinematica", 5, "Ticket", null},
            {27, "ticketkg", "Ticket.kg", 5, "Ticket", null},
            {28, "bishkek_petroleum", "Bishkek Petroleum", 12, "Fuel card", null},
            {29, "car_fines", "Traffic fines", 12, "Payment number", null},
            {30, "nambafood_cafe", "Namba Food", 16, "Order number", null},
            {31, "nambafood_shops", "Namba Food shops", 16, "Order number", null},
            {32, "nambafood_pharmacy", "Namba Food pharmacies", 16, "Order number", null},
            {130, "tunduk", "Tunduk state services", 20, "Request number", null},
            {131, "tulpar", "Tulpar transport card", 12, "Card number", null},
            {34, "frunze_market", "Frunze market", 12, "QR code", null},
            {585, "elcart", "Elcart card", TRANSFERS, "Card number", null},
            {586, "optima_card", "Optima Bank Visa card", TRANSFERS, "Card number", null},
            {587, "demir_card", "Demir Bank Visa card", TRANSFERS, "Card number", null},
    };

    /** The Visa cards' BIN ranges (first six digits of the number) of the banks taking transfers: from, to, service code. */
    static final Object[][] BINS = {{416950, 416959, "optima_card"}, {404930, 404939, "demir_card"}};

    /** What is due to partners, by service code and requisite: Lalafo orders, Riom auto contracts. */
    static final Object[][] DUES = {{"lalafo", "LF1001", 250.75}, {"riom_auto", "1234567", 1520.5}};

    /** Personal accounts the utilities keep: service code, account, owner, address, charged so far, the gas meter's last reading. */
    static final Object[][] UTILITY_ACCOUNTS = {
            {"severelectro_bishkek", "1234567", "Asanov Bakyt", "Bishkek, Manas ave 40, apt 12", 845.3, null},
            {"bishkekgas", "0012345", "Asanov Bakyt", "Bishkek, Manas ave 40, apt 12", 412.75, 1520},
            {"oshgas", "0054321", "Mamytov Erlan", "Osh, Lenin st 210", 96.4, 830},
    };

    /** Optima Bank's QR bills: uuid, the shop's account, sum. */
    static final Object[][] OPTIMA_QR = {{"OPT7Q2M4X9K1B3N5C8D6F0", "1180000123456789", 150.0}};

    /** Bills of eda.kg (Yaros) restaurants: partner, organization code, table, GUID, sum. */
    static final Object[][] YAROS_BILLS = {{"12", "ED01", "T7", "5f1c2a9e0b7d4c519a3e2d6f8b1c4e70", 150.0}};

    /** id, name, version, page. */
    static final Object[][] OFFERS = {
            {1, "Terms of use", "1.0", "offers/terms_of_use.html"},
            {2, "Privacy policy", "1.0", "offers/privacy_policy.html"},
    };

    static final String IMAGES = "https://wallet-api.example/images/";

    /** The picture at an address of IMAGES: a placeholder PNG, a solid circle coloured by the picture's name. */
    static byte[] picture(String name) {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor(Math.floorMod(name.hashCode(), 360) / 360f, 0.7f, 0.9f));
        g.fillOval(4, 4, 56, 56);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return png.toByteArray();
    }

    /** Cars in the traffic police's register (Tunduk): plate, brand, model, year, steering, colour, engine volume, pledged, ownership periods {from, to ("" while it lasts)}. */
    static final Object[][] CARS = {
            {"01KG123ABC", "Toyota", "Camry", "2012", "Left", "White", "2.5", false, new String[][]{{"12.03.2012", "05.06.2016"}, {"05.06.2016", ""}}},
            {"01KG777AAA", "Honda", "Fit", "2008", "Right", "Silver", "1.3", true, new String[][]{{"20.01.2015", ""}}},
    };

    /** Traffic fines issued: payment number, plate, amount. */
    static final Object[][] FINES = {{"0123456789", "01KG123ABC", 150.0}, {"0123456790", "01KG123ABC", 500.0}};

    /** Loyalty card types of partner shops: id, name, card picture, icon. */
    static final Object[][] LOYALTY_CARD_TYPES = {
            {1L, "Globus", IMAGES + "loyalty/globus.png", IMAGES + "loyalty/globus_icon.png"},
            {2L, "Народный", IMAGES + "loyalty/narodnyi.png", IMAGES + "loyalty/narodnyi_icon.png"},
            {3L, "Frunze", IMAGES + "loyalty/frunze.png", IMAGES + "loyalty/frunze_icon.png"},
    };

    /** News, which the app reads as Campaign: id, date, title, banner title, text, on the main page, banner colours, service code. */
    static final Object[][] NEWS = {
            {42, "01.06.2024", "Cashback for payments from the Beeline balance", "2% back",
                    "Pay for services from your Beeline balance in the app and get 2% of each payment back as cashback.",
                    true, "#FFCD00", "#FF9F00", null},
            {43, "10.06.2024", "Pay Severelectro in two taps", "Electricity",
                    "Pay for electricity in Bishkek from your balance or e-wallet, any time.",
                    true, "#0094FF", "#00C2FF", "severelectro_bishkek"},
    };

    /** Notifications sent to every user: id, date, title, text, type, page and page id the app opens. */
    static final Object[][] NOTIFICATIONS = {
            {"1", "01.06.2024 10:00", "Cashback is here", "Get 2% back on payments from your Beeline balance", "NEWS", "news", 42},
            {"2", "10.06.2024 12:00", "Electricity in two taps", "Severelectro is now in the catalog", "NEWS", "news", 43},
    };

    /** Partners' promotions (the app's Sale): id, order, start {y, m, d}, category, title, short title, text, price, old price, discount, organization {id, title, phones, hours, address, lat, lon, site}. */
    static final Object[][] SALES = {
            {1, 1, new int[]{2024, 6, 1}, "Food", "Any large pizza for 399 som", "Pizza 399",
                    "Any large pizza for 399 som instead of 550 when you pay in the app.", 399.0, 550.0, "-27%",
                    new Object[]{1, "Pizza House", "+996312900100 +996555900100", "10:00-23:00", "Bishkek, Chui ave 100", 42.8746, 74.6122, "https://pizzahouse.example"}},
            {2, 2, new int[]{2024, 6, 15}, "Cinema", "Second ticket as a gift", "2 for 1",
                    "Buy a cinema ticket and get the second one free on weekdays.", null, null, "Gift",
                    new Object[]{2, "Cosmopark Cinema", "+996312900200", "09:00-01:00", "Bishkek, Kiev st 148", 42.8722, 74.5897, null}},
    };

    /** Beeline tariffs: id, name, code. */
    static final Object[][] TARIFFS = {{"1", "Bonus+", "bonus_plus"}, {"2", "Bonus IVI", "bonus_ivi"}};

    /** Beeline CVM offers: id, title, subtitle, type, page, fee, fee period, details, gives cashback, tariff it connects. */
    static final Object[][] CVM_OFFERS = {
            {"101", "Tariff Bonus IVI", "30 GB, 500 minutes and the IVI cinema, with cashback on payments", "Tariff",
                    IMAGES + "cvm/bonus_ivi.html", 450, "month",
                    new String[][]{{"Internet", "30 GB"}, {"Minutes", "500"}, {"IVI cinema", "included"}}, true, "2"},
            {"102", "Extra 5 GB", "5 GB of internet for 7 days", "Service", null, 75, "week", new String[0][], false, null},
    };

    /** The New Year promotion's prizes, won in this order: id, type (the app's GiftType), title, description. */
    static final Object[][] GIFTS = {
            {1, "WISH", "A New Year wish", "May the new year bring you health, luck and many happy days!"},
            {2, "TELCO", "1 GB of internet", "1 GB of mobile internet for 30 days, added to your Beeline number."},
            {3, "GIFT", "Cinema ticket", "A ticket to any film at Cosmopark Cinema: show this gift at the box office."},
            {4, "PHONE", "Smartphone", "A smartphone from a Beeline shop: our manager will call you to hand it over."},
    };

    static Object[] find(Object[][] table, String id) {
        for (Object[] row : table) if (String.valueOf(row[0]).equals(id)) return row;
        return null;
    }

    static Object[] utilityAccount(String serviceCode, String account) {
        for (Object[] a : UTILITY_ACCOUNTS) if (a[0].equals(serviceCode) && a[1].equals(account)) return a;
        return null;
    }

    /** Whether the wallet sees a utility's accounts (gas, electricity; not water, whose site the app visits itself). */
    static boolean hasUtilityRecords(String serviceCode) {
        for (Object[] a : UTILITY_ACCOUNTS) if (a[0].equals(serviceCode)) return true;
        return false;
    }

    static List<Object> categories() {
        List<Object> list = new ArrayList<>();
        // Transfers have their own screen in the app, not the catalog's.
        for (Object[] c : CATEGORIES) if (!c[0].equals(TRANSFERS)) list.add(WalletServer.obj("id", c[0], "name", c[1], "image", IMAGES + c[2]));
        return list;
    }

    /**
     * The services of one server, of a category (null: all) that serve a locality (null: any). None is "special"
     * (additionalFields): Bishkek Petroleum's tile opens its QR page by the app's own branch, and its scanned fuel card pays.
     */
    static List<Object> services(boolean dos, Integer categoryId, Long localityId) {
        List<Object> list = new ArrayList<>();
        for (Object[] s : SERVICES) {
            if (categoryId != null && !categoryId.equals(s[3])) continue;
            if (localityId != null && s[5] != null && !localityId.equals(s[5])) continue;
            int id = (Integer) s[0] + (dos ? DOS_ID_OFFSET : 0);
            list.add(WalletServer.obj("id", id, "name", s[2], "image", IMAGES + "services/" + s[1] + ".png",
                    "category_id", s[3], "category_name", categoryName((Integer) s[3]),
                    "requisiteName", s[4], "available", true, "additionalFields", false));
        }
        return list;
    }

    static String categoryName(int id) {
        Object[] c = find(CATEGORIES, String.valueOf(id));
        return c == null ? null : (String) c[1];
    }

    static String categoryColor(int id) {
        Object[] c = find(CATEGORIES, String.valueOf(id));
        return c == null ? null : (String) c[3];
    }

    /** The row in SERVICES of the service a server numbers id, or null. */
    static Object[] service(boolean dos, int id) {
        return find(SERVICES, String.valueOf(id - (dos ? DOS_ID_OFFSET : 0)));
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

    /** Rows of {id, name, ...} as {id, name}, or with their code when code is set. */
    static List<Object> places(Object[][] table, boolean code) {
        List<Object> list = new ArrayList<>();
        for (Object[] p : table)
            list.add(code ? WalletServer.obj("id", p[0], "code", p[1], "name", p[2]) : WalletServer.obj("id", p[0], "name", p[1]));
        return list;
    }

    /** The districts of a region, or null when there is no such region. */
    static List<Object> districts(String regionId) {
        for (Object[] r : REGIONS) if (r[0].toString().equals(regionId)) return places((Object[][]) r[2], false);
        return null;
    }
}
