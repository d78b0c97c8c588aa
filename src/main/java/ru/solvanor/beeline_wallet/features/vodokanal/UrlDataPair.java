/*
 * Holds the address and form fields that a single POST request sends.
 */
package ru.solvanor.beeline_wallet.features.vodokanal;

import java.util.Map;

public class UrlDataPair {
    public String url;
    public Map<String, String> data;

    UrlDataPair(String url, Map<String, String> data) {
        this.url = url;
        this.data = data;
    }
}
