/*
 * Lets the user type new water meter readings and submit them to voda.link.kg in two POST steps.
 * The user, the session cookies and the HTML of the last page come in through the intent. One
 * input row is built per cold and hot meter. sendReadings merges the typed values with hidden form
 * fields parsed from the stored page and posts them. After the user confirms, a second post with
 * sent_db=1 is sent, and its answer is checked with the parser. requestText is replaced by each
 * answer, and parser is created in sendReadings, so the confirm step depends on sendReadings
 * having run first.
 */
package ru.solvanor.beeline_wallet.features.vodokanal;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.util.Consumer;

import com.google.android.material.snackbar.Snackbar;
import com.r0adkll.slidr.Slidr;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kg.balance.commons.ServerSetting;
import kg.balance.madinadesign.MadinaTextField;

import ru.solvanor.beeline_wallet.R;
import ru.solvanor.beeline_wallet.activities.ToolbarActivity;
import ru.solvanor.beeline_wallet.utils.DialogUtils;

public class VodokanalSendReadingsActivity extends ToolbarActivity {

    private static final String VODA_LINK_KG_URL = "http://voda.link.kg";

    /**
     * Read from the intent in initUI, which has to run before createEditTextFields and setUserInfo
     * use it.
     */
    private VodaLinkKgUser vodaUser;
    private LinearLayout readingsInputsContainer;
    /**
     * Keys are "coldWater1", "coldWater2", …, "hotWater1", …; these match the keys of the user's
     * last-readings map and the lookups in sendReadings.
     */
    private Map<String, View> readingsInputsViewMap;
    private TextView userNameTextView, userIdTextView, userAddressTextView, userColdWaterMetersCountTextView,
            userHotWaterMetersCountTextView, userPrepayment;

    private Button sendReadingsButton, hotWaterInfoButton;

    private View hotWaterTitle;
    /**
     * Shared by every background request; each request overwrites it before using it.
     */
    private HttpURLConnection connection;
    /**
     * HTML of the latest page. It starts as the intent's "REQUEST" page and is then replaced by
     * each server answer; sendReadings parses the hidden form fields from it.
     */
    private String requestText;
    /**
     * Sent as the Cookie header on every post, so both steps run in the same site session.
     */
    private String cookies;
    /**
     * Set only in sendReadings; the confirm-dialog callback calls isReadingsSent and
     * readingsWasSentToday on it.
     */
    private VodaLinkKgParser parser;

    @SuppressLint("SetTextI18n")
    private void createEditTextFields() {
        readingsInputsViewMap = new HashMap<>();
        readingsInputsContainer = findViewById(R.id.vodokanal_cold_water_readings_input_layout);
        createEditTextsFor(vodaUser.getColdWaterMetersCount(), WaterType.COLD_WATER, readingsInputsContainer);

        readingsInputsContainer = findViewById(R.id.vodokanal_hot_water_readings_input_layout);

        // With no hot meters, the hot title and its container are hidden instead of left empty.
        if (vodaUser.getHotWaterMetersCount() > 0) {
            createEditTextsFor(vodaUser.getHotWaterMetersCount(), WaterType.HOT_WATER, readingsInputsContainer);
        } else {
            hotWaterTitle.setVisibility(View.GONE);
            readingsInputsContainer.setVisibility(View.GONE);
        }
    }

    @SuppressLint("SetTextI18n")
    private void createEditTextsFor(int countWaterMeters, WaterType waterType, LinearLayout container) {
        // Counting starts at 1 to match the parser's keys. For example, two cold meters give
        // "coldWater1" and "coldWater2".
        for (int i = 1; i <= countWaterMeters; i++) {
            View inputItemView = LayoutInflater.from(this).inflate(R.layout.activity_vodokanal_send_readings_input_item, null, false);
            TextView lastWaterReading = inputItemView.findViewById(R.id.vodokanal_last_water_readings);
            MadinaTextField newWaterReading = inputItemView.findViewById(R.id.vodokanal_new_water_readings);

            String tag;
            if (Objects.equals(WaterType.COLD_WATER, waterType)) {
                tag = "coldWater";
                readingsInputsViewMap.put(tag + i, inputItemView);
                newWaterReading.setHint(getString(R.string.current_cold_water_readings));
            } else {
                tag = "hotWater";
                newWaterReading.setHint(getString(R.string.current_hot_water_readings));
                readingsInputsViewMap.put(tag + i, inputItemView);
            }

            // Shows the last value stored under the same key, followed by the date of the last
            // readings in parentheses.
            lastWaterReading.setText("Предыдущие показания: " +
                    vodaUser.getLastWaterReadings().get(tag + i) +
                    " (" + vodaUser.getLastReadingsDate() + ")");

            container.addView(inputItemView);
        }
    }

    private void initUI() {
        userNameTextView = findViewById(R.id.vodokanal_user_name);
        userIdTextView = findViewById(R.id.vodokanal_user_id);
        userAddressTextView = findViewById(R.id.vodokanal_user_address);
        userColdWaterMetersCountTextView = findViewById(R.id.vodokanal_user_coldwatermeters_count);
        userHotWaterMetersCountTextView = findViewById(R.id.vodokanal_user_hotwatermeters_count);
        userPrepayment = findViewById(R.id.vodokanal_user_prepayment);

        vodaUser = (VodaLinkKgUser) getIntent().getSerializableExtra("VODA_USER");

        sendReadingsButton = findViewById(R.id.send_count_readings);
        sendReadingsButton.setOnClickListener(v -> sendReadings());

        hotWaterTitle = findViewById(R.id.hot_water_title);
        hotWaterInfoButton = findViewById(R.id.hot_water_info_button);
        hotWaterInfoButton.setOnClickListener(v -> {
            // 2000 is passed as a custom duration in milliseconds.
            Snackbar sb = Snackbar.make(v, R.string.vodokanal_hot_water_info, 2000);

            View snackbarView = sb.getView();
            snackbarView.setBackgroundColor(ContextCompat.getColor(v.getContext(), R.color.info_background));
            TextView textView = snackbarView.findViewById(R.id.snackbar_text);
            // Lets the hot-water info text wrap to up to three lines.
            textView.setMaxLines(3);
            sb.show();
        });
    }

    private void sendReadings() {
        // Disabled to block repeated taps. It is re-enabled on the invalid-input path, on an empty
        // answer, on the negative button, and after the confirm answer.
        sendReadingsButton.setEnabled(false);
        AsyncPostRequest requester = new AsyncPostRequest();
        parser = new VodaLinkKgParser();
        // The user must be set before parsing, because the parser loops over its meter counts.
        parser.setUser(vodaUser);

        NewWaterReadings getReadingsReadyData = parser.getParsedReadingsData(requestText);
        String tempReading;

        for (int i = 1; i <= vodaUser.getColdWaterMetersCount(); i += 1) {
            tempReading = String.valueOf(((MadinaTextField)readingsInputsViewMap.get("coldWater"+i)
                    .findViewById(R.id.vodokanal_new_water_readings)).getText());
            // Cold readings go in as preform[i][h] and hot ones as preform[i][g], next to the
            // parser's hidden fields for the same index i.
            getReadingsReadyData.put("preform[" + i + "][h]", tempReading);
        }

        for (int i = 1; i <= vodaUser.getHotWaterMetersCount(); i += 1) {
            tempReading = String.valueOf(((MadinaTextField)readingsInputsViewMap.get("hotWater"+i)
                    .findViewById(R.id.vodokanal_new_water_readings)).getText());
            getReadingsReadyData.put("preform[" + i + "][g]", tempReading);
        }

        // Only data accepted by isValid is posted; otherwise the user is asked to fill in all
        // fields.
        if (getReadingsReadyData.isValid()) {
            // Runs on the main thread. The answer page becomes requestText before the confirm
            // dialog opens.
            requester.onAnswer = answer -> {
                if (answer.isEmpty()) {
                    Toast.makeText(this, "Ресурс не отвечает", Toast.LENGTH_SHORT).show();
                    sendReadingsButton.setEnabled(true);
                    return;
                }
                requestText = answer;
                showConfirmDialog();
            };
            requester.execute(new UrlDataPair(VODA_LINK_KG_URL, getReadingsReadyData.getReadings()));

        } else {
            Toast.makeText(this, "Пожалуйста, заполните все поля", Toast.LENGTH_SHORT).show();
            sendReadingsButton.setEnabled(true);
        }
    }

    @SuppressLint("SetTextI18n")
    private void setUserInfo() {
        userNameTextView.setText(vodaUser.getName());
        userIdTextView.setText("Л.С. " + vodaUser.getId());
        userAddressTextView.setText(vodaUser.getAddress());
        userColdWaterMetersCountTextView.setText(vodaUser.getColdWaterMetersCount() + " счетчик холодной воды");
        userHotWaterMetersCountTextView.setText(vodaUser.getHotWaterMetersCount() + " счетчик горячей воды");
        userPrepayment.setText(vodaUser.getPrepayment());

        cookies = getIntent().getStringExtra("COOKIES");
        requestText = getIntent().getStringExtra("REQUEST");
    }

    /**
     * An inner class, so it reads the activity's cookies and connection fields and checks
     * isDestroyed. onAnswer must be assigned before execute.
     */
    class AsyncPostRequest extends AsyncTask<UrlDataPair, Void, String> {
        // Takes the answer on the main thread once it has come; an empty one if the site didn't answer
        private Consumer<String> onAnswer;

        /**
         * Builds an x-www-form-urlencoded body in the map's iteration order. For example,
         * {"pre_form":"1"} gives "pre_form=1", and the key preform[1][h] is encoded as
         * preform%5B1%5D%5Bh%5D.
         */
        private String mapToString(Map<String, String> params) {
            StringBuilder stringBuilder = new StringBuilder();
            int iteration = 0;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                stringBuilder.append(encodeFormValue(String.valueOf(entry.getKey())))
                        .append("=")
                        .append(encodeFormValue(String.valueOf(entry.getValue())));

                // Adds "&" after every entry except the last, counted by iteration. Three entries
                // therefore give two separators.
                if (iteration != params.entrySet().size() - 1) {
                    stringBuilder.append("&");
                }
                iteration += 1;
            }

            return stringBuilder.toString();
        }

        private String encodeFormValue(String value) {
            try {
                return URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is always supported by Java, so this only turns the checked exception into
                // an unchecked one.
                throw new IllegalStateException(e);
            }
        }


        @Override
        protected String doInBackground(UrlDataPair... params) {
            String url = params[0].url;
            Map<String, String> data = params[0].data;
            // Stays empty if the request fails, and callers treat an empty answer as "no
            // response".
            String result = "";

            String dataToSend = "";
            if (data != null) {
                dataToSend = mapToString(data);
            }

            byte[] postData = dataToSend.getBytes(StandardCharsets.UTF_8);

            try {
                URL u = new URL(ServerSetting.redirect(url));
                connection = (HttpURLConnection) u.openConnection();
                connection.setRequestMethod("POST");
                // The connect and read timeouts are 6 seconds each. A timeout throws, is caught
                // below, and leaves the result empty.
                connection.setConnectTimeout(6000);
                connection.setReadTimeout(6000);
                connection.setDoOutput(true);
                connection.setRequestProperty("charset", "utf-8");
                connection.setRequestProperty("Cookie", cookies);

                connection.connect();

                // Closing the stream sends the whole body before the response code is read.
                try (DataOutputStream wr = new DataOutputStream(connection.getOutputStream())) {
                    wr.write(postData);
                }

                // On a non-200 status, the status message is returned (for example "Not Found").
                // It is not empty, so callers treat it as a page, and none of the parser's text
                // checks will match it.
                if (connection.getResponseCode() == 200) {
                    BufferedReader r = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                    StringBuilder total = new StringBuilder();
                    String line;
                    while ((line = r.readLine()) != null) {
                        // Every line ends with a newline, so the result always ends with '\n' when
                        // at least one line was read.
                        total.append(line).append('\n');
                    }

                    result = total.toString();
                } else {
                    result = connection.getResponseMessage();
                }

            } catch (Throwable e) {
                e.printStackTrace();

            } finally {
                connection.disconnect();

                // Returning from finally makes the method return result even after an exception.
                return result;
            }

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Skips the callback once the activity is destroyed, so its views and toasts are not
            // touched after that.
            if (!isDestroyed()) onAnswer.accept(result);
        }
    }

    private void showConfirmDialog() {
        // On the positive button, only sent_db=1 and the session cookie are posted; the readings
        // were already sent in the first step.
        DialogUtils.openConfirmDialog(this, R.string.vodokanal_readings_confirm, (dialog, which) -> {
            switch (which) {

                case DialogInterface.BUTTON_POSITIVE:

                    AsyncPostRequest postRequest = new AsyncPostRequest();
                    Map<String, String> sentDB = new HashMap<>();
                    sentDB.put("sent_db", "1");
                    postRequest.onAnswer = answer -> {
                        if (answer.isEmpty()) {
                            showToast("Ресурс не отвечает");
                            sendReadingsButton.setEnabled(true);
                            return;
                        }
                        requestText = answer;
                        // The checks run in order: "accepted" closes the screen, "only once per
                        // day" shows the limit, and anything else is reported as an error.
                        if (parser.isReadingsSent(requestText)) {
                            showToast("Спасибо, показания приняты");
                            finish();
                        } else if (parser.readingsWasSentToday(requestText)) {
                            showToast("Извините, но в течении суток показания можно оставлять только 1 раз.");
                        } else {
                            showToast("Ошибка");
                        }
                        // Runs after every non-empty answer, including the one that led to finish.
                        sendReadingsButton.setEnabled(true);
                    };
                    postRequest.execute(new UrlDataPair(VODA_LINK_KG_URL, sentDB));
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    // Cancelling leaves the entered values in place and makes sending possible
                    // again.
                    sendReadingsButton.setEnabled(true);
                    break;
            }

        });

    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vodokanal_send_readings);
        initUI();
        // Adds swipe-to-close to this screen.
        Slidr.attach(this);
        setTitle(R.string.send_readings);
        // Must follow initUI, which sets vodaUser and hotWaterTitle. setUserInfo then loads the
        // cookies and the start page that sendReadings needs.
        createEditTextFields();
        setUserInfo();
    }

    /**
     * Chooses the key prefix and the hint text for each input row.
     */
    private enum WaterType {
        COLD_WATER,
        HOT_WATER;
    }
}
