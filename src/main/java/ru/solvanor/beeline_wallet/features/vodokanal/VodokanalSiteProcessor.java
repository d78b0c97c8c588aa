/*
 * Checks a water-utility personal account against a remote site. authorizeUser validates the
 * account format and posts it as form data on a background AsyncTask. onPostExecute then hands the
 * response text to a parser on the main thread. The fields cookieManager, connection and
 * requestText are written by the background task and read afterwards by onPostFinish, so each
 * authorizeUser call replaces them. The listener receives either onSuccess, with the parsed user,
 * the joined cookies and the raw page, or onError with a string resource id.
 */
package ru.solvanor.beeline_wallet.features.vodokanal;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kg.balance.commons.ServerSetting;
import ru.solvanor.beeline_wallet.R;

public class VodokanalSiteProcessor {
    private final VodokanalSiteProcessorListener listener;
    private CookieManager cookieManager;
    private HttpURLConnection connection;
    private static final String VODA_LINK_KG_URL = "http://voda.link.kg";
    private VodaLinkKgUser user;
    private String userId;
    /**
     * Recreated on every authorizeUser call because an AsyncTask instance can execute only once.
     */
    private AsyncPostRequest request;
    /**
     * Holds the raw page body from the last request, or null after a failed one.
     */
    private String requestText = "";
    private VodaLinkKgParser parser;

    public VodokanalSiteProcessor(VodokanalSiteProcessorListener listener) {
        this.listener = listener;
        this.user = new VodaLinkKgUser();
        this.parser = new VodaLinkKgParser();
    }

    /**
     * The id is stored before the check so onPostFinish can pass it to the parser. An id that
     * fails the format check produces onError without any network call.
     */
    public void authorizeUser(String userId) {
        this.userId = userId;
        request = new AsyncPostRequest();
        if (isUserIdValid(userId)) {
            Map<String, String> params = new HashMap<>();
            params.put("account", userId);
            request.execute(new UrlDataPair(VODA_LINK_KG_URL, params));
        }else {
            listener.onError(R.string.personal_account_is_wrong);
        }
    }

    private boolean isUserIdValid(String userId) {
        // Accepts exactly seven digits, a hyphen and one digit, e.g. 1234567-8. Anything else
        // fails, including an empty string or extra characters.
        Pattern p = Pattern.compile("^[0-9]{7}-[0-9]$");
        Matcher m = p.matcher(userId);
        return m.matches();
    }

    /**
     * Runs on the main thread after a non-null response. The checks go in order: account not
     * found, then account without the data getVodaLinkKgUserInfo needs, then success. On success
     * the cookies collected during the request are joined with semicolons.
     */
    private void onPostFinish() {
        parser.setUserId(userId);
        if (parser.isIDExist(requestText)) {
            if (parser.userHaveWaterMeters(requestText)) {
                user = parser.getVodaLinkKgUserInfo(requestText);
                listener.onSuccess(user, TextUtils.join(";", cookieManager.getCookieStore().getCookies()), requestText);
            } else {
                listener.onError(R.string.reading_counter_are_not_set_for_cold_water);
            }
        } else {
            listener.onError(R.string.personal_account_is_not_found);
        }
    }

    private class AsyncPostRequest extends AsyncTask<UrlDataPair, Void, String> {
        /**
         * Joins entries as key=value pairs, using keys and values as they are. The counter
         * suppresses the trailing ampersand, so a single entry account=1234567-8 gets no separator
         * and two entries get exactly one.
         */
        private String mapToString(Map<String, String> data) {
            StringBuilder result = new StringBuilder();
            int counter = 0;
            for (Map.Entry<String, String> stringStringEntry : data.entrySet()) {
                result.append(stringStringEntry.getKey());
                result.append("=");
                result.append(stringStringEntry.getValue());
                if (counter != (data.entrySet().size() - 1)) {
                    result.append("&");
                }
                counter++;
            }
            return result.toString();
        }
        @Override
        protected String doInBackground(UrlDataPair... params) {
            // A fresh CookieManager is installed as the process-wide default so it captures
            // cookies set by this response, which onPostFinish later forwards.
            cookieManager = new CookieManager();
            CookieHandler.setDefault(cookieManager);

            String urlParameters = "";
            String data = "";
            String url = params[0].url;
            Map<String, String> dataMap = params[0].data;

            if (dataMap != null)
                urlParameters = mapToString(dataMap);
            // With a null map the body is empty.
            byte[] postData = urlParameters.getBytes(StandardCharsets.UTF_8);

            try {
                URL urlConnection = new URL(ServerSetting.redirect(url));
                connection = (HttpURLConnection) urlConnection.openConnection();
                connection.setRequestMethod("POST");
                // Both connecting and reading have a six-second limit. A timeout throws and is
                // caught below, yielding null.
                connection.setConnectTimeout(6000);
                connection.setReadTimeout(6000);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Length", Integer.toString(urlParameters.length()));
                connection.setRequestProperty("charset", "utf-8");

                connection.connect();

                // try-with-resources closes the output stream after the body is written and before
                // the response code is read.
                try (DataOutputStream wr = new DataOutputStream(connection.getOutputStream())) {
                    wr.write(postData);
                }

                int responseCode = connection.getResponseCode();
                // Any status other than 200 yields null, which onPostExecute reports as the
                // resource not working.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                    String str;

                    StringBuilder builder = new StringBuilder();
                    while ((str = in.readLine()) != null) {
                        // readLine strips line endings, so each line is re-terminated with a
                        // newline.
                        builder.append(str).append("\n");
                    }
                    data = builder.toString();
                } else {
                    return null;
                }
            } catch (Throwable t) {
                t.printStackTrace();
                return null;
            } finally {
                connection.disconnect();
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // The try also catches exceptions thrown by the parser or listener inside
                // onPostFinish and reports them as the same resource error.
                requestText = result;
                if (requestText == null) {
                    listener.onError(R.string.resource_not_working);
                } else {
                    onPostFinish();
                }
            } catch (Exception e) {
                listener.onError(R.string.resource_not_working);
            }
        }
    }
}
