/*
 * A serializable saved payment template whose amount and repeat flag are boxed and may be null.
 * Their getters turn null into the defaults 0 and false. Gson fills the notify list from the JSON
 * key phones. All other fields map by name.
 */
package ru.solvanor.beeline_wallet.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PaymentTemplate implements Serializable {

    private int id;
    private String name;
    /**
     * Boxed, so a missing amount stays null. getAmount reports it as 0, so a template with no
     * amount looks the same as one for 0.
     */
    private Float amount;
    private TemplateService service;
    private String destination;
    /**
     * Null when the phones key is absent; the getter returns this same list instance.
     */
    @SerializedName("phones") private List<String> numbersToNotify;
    private Boolean repeated;
    private String daysToRepeat;
    private String startRepeatDate;
    private String endRepeatDate;

    public float getAmount() {
        return amount == null ? 0 : amount;
    }

    public String getDaysToRepeat() {
        return daysToRepeat;
    }

    public String getDestination() {
        return destination;
    }

    public String getEndRepeatDate() {
        return endRepeatDate;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<String> getNumbersToNotify() {
        return numbersToNotify;
    }

    public Boolean getRepeated() {
        // Never returns null: both null and false give false, so missing repeat data reads as not
        // repeated.
        return repeated != null && repeated;
    }

    public TemplateService getService() {
        return service;
    }

    public String getStartRepeatDate() {
        return startRepeatDate;
    }

    public void setAmount(float amount) {
        // Taking a primitive float means the stored amount is non-null after this call.
        this.amount = amount;
    }

    public void setDaysToRepeat(String daysToRepeat) {
        this.daysToRepeat = daysToRepeat;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public void setEndRepeatDate(String endRepeatDate) {
        this.endRepeatDate = endRepeatDate;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumbersToNotify(List<String> numbersToNotify) {
        this.numbersToNotify = numbersToNotify;
    }

    public void setRepeated(Boolean repeated) {
        this.repeated = repeated;
    }

    public void setService(TemplateService service) {
        this.service = service;
    }

    public void setStartRepeatDate(String startRepeatDate) {
        this.startRepeatDate = startRepeatDate;
    }
}
