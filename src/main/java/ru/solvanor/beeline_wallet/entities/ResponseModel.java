package ru.solvanor.beeline_wallet.entities;

/**
 * The envelope every wallet server answers with: a status, an optional message and the data.
 */
public class ResponseModel<T> {

    private ServerStatus status;
    private String message;
    private T data;

    public T getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public ServerStatus getStatus() {
        return status;
    }
}
