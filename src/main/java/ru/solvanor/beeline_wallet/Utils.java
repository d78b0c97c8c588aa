package ru.solvanor.beeline_wallet;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.List;

public class Utils {
    /**
     * The setting that holds the OAuth client credential ("client_id:client_secret") sent with
     * TokenApi's token calls; the server checks the same setting.
     */
    public static final String CLIENT_SETTING = "wallet.client";
    private static final String CLIENT_CREDENTIAL = "YOUR_OAUTH_CLIENT_CREDENTIAL";

    /**
     * The Base64 form of the client credential; callers put "Basic " before it for the
     * Authorization header.
     */
    public static String getHash() {
        String credential = System.getProperty(CLIENT_SETTING);
        if (credential == null || credential.isEmpty()) credential = CLIENT_CREDENTIAL;
        return Base64.encodeToString(credential.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String[] toStringArray(List<String> list) {
        return list.toArray(new String[0]);
    }
}
