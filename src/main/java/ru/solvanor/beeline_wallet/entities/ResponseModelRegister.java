/*
 * Generic reply with a status, a message and a string-to-string data map; the status text must
 * match a ServerStatus constant name to be read.
 */
package ru.solvanor.beeline_wallet.entities;

import java.util.Map;

public class ResponseModelRegister {

    private ServerStatus status;
    private String message;
    private Map<String,String> data;

    public Map<String, String> getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public ServerStatus getStatus() {
        return status;
    }

    public void setData(Map<String, String> data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(ServerStatus status) {
        this.status = status;
    }

}
