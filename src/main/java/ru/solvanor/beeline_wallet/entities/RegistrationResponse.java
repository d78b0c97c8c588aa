/*
 * Registration reply that extends ErrorData with an account type, a reffered_code string and two
 * flags. Field names double as JSON keys, except withExtrenalAccount.
 */
package ru.solvanor.beeline_wallet.entities;

import com.google.gson.annotations.SerializedName;

public class RegistrationResponse extends ErrorData {
    private String account_type;
    private String reffered_code;
    private boolean newUser;
    /**
     * Without this annotation Gson would look for the key withExtrenalAccount. If a key is missing
     * from the JSON, the matching boolean stays false.
     */
    @SerializedName(value = "with_external_account")
    private boolean withExtrenalAccount;

    public String getAccount_type() {
        return account_type;
    }

    public String getReffered_code() {
        return reffered_code;
    }

    public boolean isNewUser() {
        return newUser;
    }

    public boolean isWithExtrenalAccount() {
        return withExtrenalAccount;
    }

    public void setAccount_type(String account_type) {
        this.account_type = account_type;
    }

    public void setNewUser(boolean newUser) {
        this.newUser = newUser;
    }

    public void setReffered_code(String reffered_code) {
        this.reffered_code = reffered_code;
    }

    public void setWithExtrenalAccount(boolean withExtrenalAccount) {
        this.withExtrenalAccount = withExtrenalAccount;
    }
}
