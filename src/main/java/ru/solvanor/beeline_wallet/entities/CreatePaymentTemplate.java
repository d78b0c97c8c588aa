/*
 * A mutable holder for the values needed to create a payment template. Everything is kept as a
 * string except the boxed repeat flag. repeated, daysToRepeat and startRepeatDate have getters but
 * no setters, so they are fixed once constructed. No conversion or validation happens here.
 */
package ru.solvanor.beeline_wallet.entities;

public class CreatePaymentTemplate {
    private String name;
    private String serviceId;
    private String destination;
    private String amount;
    private Boolean repeated;
    private String daysToRepeat;
    private String startRepeatDate;
    private String endRepeatDate;

    /**
     * The parameter order puts destination before serviceId, unlike the field order. Both are
     * Strings, so swapping them at a call site compiles without complaint and silently mixes them
     * up.
     */
    public CreatePaymentTemplate(String name, String destination, String serviceId,
                                 String amount, Boolean repeated, String daysToRepeat,
                                 String startRepeatDate, String endRepeatDate) {
        super();
        this.name = name;
        this.serviceId = serviceId;
        this.destination = destination;
        this.amount = amount;
        // repeated is a boxed Boolean and may stay null. getRepeated returns it as is, so unboxing
        // a null result throws a NullPointerException.
        this.repeated = repeated;
        this.daysToRepeat = daysToRepeat;
        this.startRepeatDate = startRepeatDate;
        this.endRepeatDate = endRepeatDate;
    }

    public String getAmount() {
        return amount;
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

    public String getName() {
        return name;
    }

    public Boolean getRepeated() {
        return repeated;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getStartRepeatDate() {
        return startRepeatDate;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public void setEndRepeatDate(String endRepeatDate) {
        this.endRepeatDate = endRepeatDate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }
}
