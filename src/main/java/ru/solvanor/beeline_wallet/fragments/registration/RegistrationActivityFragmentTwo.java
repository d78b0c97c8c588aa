/*
 * Registration step that checks a four-digit SMS code for a phone number and exchanges it for an
 * access token. The number comes from the fragment arguments or a global fallback, and the code is
 * typed by the user or taken from an incoming SMS by the receiver. loginClick starts getToken,
 * which hides the form and shows progress. The reply comes back through responseToken or
 * errorToken, which clear the pending flag. A valid token goes to the RegistrationListener; any
 * failure brings the form back with a toast.
 */
package ru.solvanor.beeline_wallet.fragments.registration;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kg.balance.commons.logger.EventData;
import kg.balance.commons.logger.Times;

import org.jetbrains.annotations.NotNull;

import retrofit2.Response;

import ru.solvanor.beeline_wallet.App;
import ru.solvanor.beeline_wallet.GlobalContext;
import ru.solvanor.beeline_wallet.R;
import ru.solvanor.beeline_wallet.Utils;
import ru.solvanor.beeline_wallet.api.rxexts.ObserveOnMainThread;
import ru.solvanor.beeline_wallet.entities.AccessToken;
import ru.solvanor.beeline_wallet.fragments.DisposableFragment;
import ru.solvanor.beeline_wallet.listeners.OnTextChangedListener;
import ru.solvanor.beeline_wallet.listeners.RegistrationListener;

public class RegistrationActivityFragmentTwo extends DisposableFragment implements SmsListener {

    private ProgressBar progressBar;
    private TextView titleView;
    private EditText editCode;
    private Button loginButton;
    private LinearLayout linearLayout;
    /**
     * True while a token request is in flight, so repeated clicks or SMS matches don't send a
     * second request.
     */
    private boolean response = false;
    private String phoneNumber  = "";
    /**
     * Must be set by the host before a successful reply arrives, because responseToken calls it
     * without a null check.
     */
    public RegistrationListener listener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_registration_two, container, false);
        phoneNumber = getNumber();
        initUI(rootView);
        return rootView;
    }

    private String getNumber(){
        // The "number" argument takes precedence; GlobalContext is used only when that argument is
        // absent.
        if (getArguments().getString("number")!=null){
            return getArguments().getString("number");
        } else return GlobalContext.numberPhoneRegistration;
    }

    private void loginClick() {
        App.logEvent("LoginBtnLogin", Times.INSTANCE.getSmsRequestedTime());
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(loginButton.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        // Skipped while a request is pending; getToken sets the flag and both result callbacks
        // clear it.
        if(!response) {
            getToken(phoneNumber, editCode.getText().toString());
        }
    }


    private void initUI(View v){


        titleView = v.findViewById(R.id.smsSentToNumberText);

        progressBar = v.findViewById(R.id.PrograssReg2);
        linearLayout = v.findViewById(R.id.LayoutReg2);
        editCode = v.findViewById(R.id.editTextEnterCode);
        loginButton = v.findViewById(R.id.btnEnterRegistrationTwo);
        loginButton.setClickable(false);

        editCode.addTextChangedListener(new OnTextChangedListener(){
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count){
                // The button turns active only at exactly four characters, so both shorter and
                // longer input keep it disabled.
                if(editCode.getText().length() == 4) {

                    loginButton.setBackground(ResourcesCompat.getDrawable(RegistrationActivityFragmentTwo.this.getResources(),R.drawable.balance_button_bg_normal,null));

                    loginButton.setClickable(true);
                }
                else{
                    loginButton.setBackground(ResourcesCompat.getDrawable(RegistrationActivityFragmentTwo.this.getResources(),R.drawable.balance_btn_bg_disabled, null));
                    loginButton.setClickable(false);
                }
            }
        });

        loginButton.setOnClickListener(view -> loginClick());
        // Kept disabled until the text watcher sees four characters.
        loginButton.setClickable(false);


        // Shows the number without its first three characters, so a number shorter than three
        // characters would throw here.
        titleView.setText(getString(R.string.we_sent_you_sms, phoneNumber.substring(3)));
    }

    private void responseToken(Response<AccessToken> accessToken) {
        // Success needs both a body and no error body; otherwise the form and an error toast come
        // back.
        if(accessToken.body() != null && (accessToken.errorBody() == null)) {
            response = false;
            // The progress bar stays visible on success, because the listener takes over from
            // here.
            listener.onTokenReceived(accessToken.body());
        }else{
            response = false;
            progressBar.setVisibility(View.GONE);
            linearLayout.setVisibility(View.VISIBLE);
            Toast.makeText(getActivity(), R.string.error_code, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Network or transport failures end up here, unlike HTTP error replies, which go to
     * responseToken.
     */
    private void errorToken(Throwable e){
        App.logEvent("login", new EventData("Result", "Fail"), new EventData("Message", "Cannot get token"), new EventData("Account", phoneNumber));
        response = false;
        progressBar.setVisibility(View.GONE);
        linearLayout.setVisibility(View.VISIBLE);
        Toast.makeText(getContext(),R.string.intertnet_problem,Toast.LENGTH_LONG).show();
    }

    private void getToken(String login, String openCode){
        response = true;
        // The hash from Utils becomes the value of a Basic Authorization header sent with the
        // login and the code.
        String hash = Utils.getHash();
        String h = "Basic " + hash;

        progressBar.setVisibility(View.VISIBLE);
        linearLayout.setVisibility(View.GONE);

        // ObserveOnMainThread switches results to the main thread before the callbacks touch
        // views, and the subscription is handed to apiCall.
        apiCall(App.getTokenApi().getToken(h, login, openCode)
                .compose(new ObserveOnMainThread<>())
                .subscribe(this::responseToken, this::errorToken));

    }


    BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The empty alternative matches at any position, so find() returns the first run of
            // four digits anywhere in the body; for "Code 5821" group(0) is "5821".
            Pattern sPattern = Pattern.compile("(|^)\\d{4}");
            Bundle extras = intent.getExtras();
            Object[] pdus = (Object[]) extras.get("pdus");
            SmsMessage messages;

            // Each PDU is decoded and searched on its own, and every match fills the field and
            // triggers a login attempt.
            for (int i = 0; i < pdus.length; i++) {
                byte[] pdu = (byte[]) pdus[i];
                messages = SmsMessage.createFromPdu(pdu);
                String sender = messages.getDisplayOriginatingAddress();
                String sender1 = messages.getDisplayOriginatingAddress();
                String message = messages.getMessageBody();
                if (message != null) {
                    try {
                        Matcher matcher = sPattern.matcher(message);
                        if (matcher.find()) {
                            // Setting the text also fires the watcher, which enables the button
                            // before loginClick runs.
                            editCode.setText(matcher.group(0));
                            loginClick();
                        }
                    } catch (Exception e) {
                        e.fillInStackTrace();
                    }
                }

            }
        }
    };

    /**
     * Listens for the system SMS_RECEIVED broadcast and delivers each matching intent to
     * smsReceiver.
     */
    private void registerSmsListener(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");
        requireActivity().registerReceiver(smsReceiver, filter);
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void messageReceived(@NotNull String messageText) {
        Log.d("BeelineSmsTest",messageText);
    }
}
