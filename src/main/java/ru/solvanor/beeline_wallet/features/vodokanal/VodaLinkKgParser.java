package ru.solvanor.beeline_wallet.features.vodokanal;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class VodaLinkKgParser {

    public VodaLinkKgUser user;
    public NewWaterReadings newReadings;

    public VodaLinkKgParser() {
        user = new VodaLinkKgUser();
    }

    /**
     * Парсит главную страницу сайта,
     * возвращает информацию о пользователе {@link VodaLinkKgUser}
     */
    public VodaLinkKgUser getVodaLinkKgUserInfo(String htmlData) {
        Document doc = Jsoup.parse(htmlData);
        user.setName(doc.select("table table table tr").eq(1).select("b").first().text());

        if (userHaveWaterMeters(htmlData)) {
            user.setAddress(doc.select("input[name=preform[1][adr]]").first().val());

            String metersCountData = doc.select("table table table tr").eq(1)
                    .select("small:contains(числятся)").text().split(":")[0];

            String[] waterMetersCount = metersCountData.split(",");

            user.setColdWaterMetersCount(Integer.parseInt(String.valueOf(waterMetersCount[0].trim().charAt(0))));
            user.setHotWaterMetersCount(Integer.parseInt(String.valueOf(waterMetersCount[1].trim().charAt(0))));

            if (!doc.select("small:contains(Предоплата)").text().equals("")) {
                user.setPrepayment(doc.select("small:contains(Предоплата)").text());
            } else {
                user.setPrepayment(doc.select("small:contains(К оплате)").text());
            }

            // получить дату последних показаний
            user.setLastReadingsDate(doc.getElementById("_tab_new_pok").select("tr").eq(2).select("td").eq(1).text()
                    .split(":", 2)[1].split("в")[0].trim());

            // получить значений прошлых показаний холодной, как видно таблица слегка смещена
            for (int i = 1; i <= user.getColdWaterMetersCount(); i += 1) {
                String lastColdWaterReadings = doc.getElementById("_tab_new_pok").select("tr").eq(i + 1).select("td").eq(1).select("input").first().val();
                user.putLastReadings("coldWater" + i, lastColdWaterReadings);
            }

            // получить значения прошлых показаний горячей воды, при этом учитывается и то, что таблица сдвинута
            for (int i = 1; i <= user.getHotWaterMetersCount(); i += 1) {
                String lastHotWaterReadings = doc.getElementById("_tab_new_pok").select("tr").eq(user.getColdWaterMetersCount() + i + 3).select("td").eq(1).select("input").first().val();
                user.putLastReadings("hotWater" + i, lastHotWaterReadings);
            }
        }

        return user;
    }

    public void setUser(VodaLinkKgUser user) {
        this.user = user;
    }

    public void setUserId(String id) {
        user.setId(id);
    }

    /**
     * Проверяет, есть ли счетчики на воду у пользователя
     * @return возвращает true, если счетчики есть и false, если нет
     */
    public boolean userHaveWaterMeters(String responseBody) {
        return !responseBody.contains("Cчетчики на холодную воду - не установлены!");
    }


    /**
     * Парсит входящие данные
     * Нужно, так как в ответе приходят данные о воде и скрытые данные ({@code data}) <br>
     * в html по тегу ({@code input}) лежат все данные
     * @return возвращает мапу всеми данными {@link NewWaterReadings}
     */
    public NewWaterReadings getParsedReadingsData(String htmlData) {
        Document doc = Jsoup.parse(htmlData);
        newReadings = new NewWaterReadings();
        newReadings.setColdWaterMetersCount(user.getColdWaterMetersCount());
        newReadings.setHotWaterMetersCount(user.getHotWaterMetersCount());
        newReadings.put("pre_form", "1");
        for (int i = 1; i <= user.getColdWaterMetersCount(); i += 1) {
            String fcHYDID = "preform[" + i + "][HYDID_H]";
            String fcHYDNUM = "preform[" + i + "][HYDNUM_H]";
            String fcADR = "preform[" + i + "][adr]";

            String valueHYDID = doc.select("input[name=" + fcHYDID + "]").val();
            String valueHYDNUM = doc.select("input[name=" + fcHYDNUM + "]").val();
            String valueADR = doc.select("input[name=" + fcADR + "]").val();

            newReadings.put(fcHYDID, valueHYDID);
            newReadings.put(fcHYDNUM, valueHYDNUM);
            newReadings.put(fcADR, valueADR);
        }
        for (int i = 1; i <= user.getHotWaterMetersCount(); i += 1) {
            String fgHYDID = "preform[" + i + "][HYDID_G]";
            String fgHYDNUM = "preform[" + i + "][HYDNUM_G]";

            String valueHYDID = doc.select("input[name=" + fgHYDID + "]").val();
            String valueHYDNUM = doc.select("input[name=" + fgHYDNUM + "]").val();

            newReadings.put(fgHYDID, valueHYDID);
            newReadings.put(fgHYDNUM, valueHYDNUM);
        }
        return newReadings;
    }

    /**
     * Проверяет страницу на ошибку, которая происходит, когда
     * пользователь отправлет неверный номер или его нет в БД
     */
    public boolean isIDExist(String htmlData) {
        return !htmlData.contains("Данный лицевой счет не найден");
    }

    public boolean isReadingsSent(String htmlData) {
        return htmlData.contains("приняты");
    }

    public boolean readingsWasSentToday(String htmlData) {
        return htmlData.contains("показания можно оставлять только 1 раз");
    }

}
