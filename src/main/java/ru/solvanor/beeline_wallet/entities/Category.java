/*
 * A serializable category with an id, a name and an image, plus two static lookup tables. getName
 * translates the stored Russian name into Kyrgyz or English. It matches the exact Russian text in
 * fixed maps and picks the map by the app-wide current language. Names missing from the maps, and
 * any other language, come back unchanged. A separate table gives a minimal payment for three of
 * the category ids.
 */
package ru.solvanor.beeline_wallet.entities;

import android.util.SparseIntArray;

import java.io.Serializable;
import java.util.HashMap;

import ru.solvanor.beeline_wallet.GlobalContext;

public class Category implements Serializable {

    /**
     * These ids key MINIMAL_PAYMENTS_FOR_CATEGORY; TAXES has no entry there.
     */
    public static final int INTERNET_PROVIDERS = 4;
    public static final int GAMES = 5;
    public static final int FIXED_COMMUNICATION = 8;
    public static final int TAXES = 20;

    private int id;
    private String name;
    private String image;

    /**
     * Static, so they are not serialized with a Category. Keys must match the stored name
     * character for character, including the hyphen in the internet providers key.
     */
    private static final HashMap<String, String> kyrgyzNames = new HashMap<>();
    private static final HashMap<String, String> englishNames = new HashMap<>();
    /**
     * get(id) returns 0 for ids without an entry. For example, TAXES (20) gives 0 and GAMES (5)
     * gives 40.
     */
    public final static SparseIntArray MINIMAL_PAYMENTS_FOR_CATEGORY = new SparseIntArray();
    static {
        MINIMAL_PAYMENTS_FOR_CATEGORY.put(INTERNET_PROVIDERS, 20);
        MINIMAL_PAYMENTS_FOR_CATEGORY.put(FIXED_COMMUNICATION, 20);
        MINIMAL_PAYMENTS_FOR_CATEGORY.put(GAMES, 40);

        kyrgyzNames.put("Сотовые операторы", "Мобилдик байланыш");
        kyrgyzNames.put("Благотворительные организации", "Кайрымдуулук");
        kyrgyzNames.put("Коммунальные услуги", "Коммуналдык кызматтар");
        kyrgyzNames.put("Интернет-провайдеры", "Интернет провайдерлер");
        kyrgyzNames.put("Игры и развлечения", "Оюн-зоок");
        kyrgyzNames.put("Еда", "Тамак-аш");
        kyrgyzNames.put("Коммерческое телевидение", "ТВ");
        kyrgyzNames.put("Фиксированная связь", "Үй телефону");
        kyrgyzNames.put("Социальные сети", "Социалдык тармактар");
        kyrgyzNames.put("Зарубежные операторы", "Чет өлкөлүк операторлор");
        kyrgyzNames.put("Интернет услуги", "Онлайн кызматтар");
        kyrgyzNames.put("Финансы", "Финансы");
        kyrgyzNames.put("Транспорт", "Транспорт");
        kyrgyzNames.put("Другие", "Башкалар");


        englishNames.put("Сотовые операторы", "Mobile operators");
        englishNames.put("Благотворительные организации", "Charity");
        englishNames.put("Коммунальные услуги", "Utility services");
        englishNames.put("Интернет-провайдеры", "Internet providers");
        englishNames.put("Игры и развлечения", "Entertainment");
        englishNames.put("Еда", "Food");
        englishNames.put("Коммерческое телевидение", "TV");
        englishNames.put("Фиксированная связь", "Fixed network");
        englishNames.put("Социальные сети", "Social networks");
        englishNames.put("Зарубежные операторы", "Foreign operators");
        englishNames.put("Интернет услуги", "Online services");
        englishNames.put("Финансы", "Finance");
        englishNames.put("Транспорт", "Transport");
        englishNames.put("Другие", "Other");
    }

    public Category(int id, String name, String image) {
        this.id = id;
        this.name = name;
        this.image = image;
    }

    public int getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        // currentLanguage must be non-null here, because equals is called on it. With language
        // "ky" and name "Еда", the Kyrgyz entry is returned.
        if (name != null)
            if (GlobalContext.currentLanguage.equals("ky") && kyrgyzNames.containsKey(name))
                return kyrgyzNames.get(this.name);
            else if (GlobalContext.currentLanguage.equals("en") && englishNames.containsKey(name))
                return englishNames.get(this.name);
        // Reached for a null name, for any other language and for unmapped names, returning the
        // raw stored value.
        return name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setName(String name) {
        this.name = name;
    }
}
