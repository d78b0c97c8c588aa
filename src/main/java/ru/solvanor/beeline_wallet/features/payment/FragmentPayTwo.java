/*
 * Shows the confirmation step of a payment and sends the payment to the wallet API. The fragment
 * is built with newInstance plus setters for the payment method, payment data, address, details
 * and listeners, and onCreateView and onStart read those fields. Tapping Pay builds a PayModel in
 * makePayModel. It is confirmed in one of three ways: through an SMS code dialog, through a 3-D
 * Secure page opened by the PayListener, or by calling payment directly. The response comes back
 * on the main thread to responsePayment, which opens the finish page or shows an error, and every
 * outcome that ends a request goes through logPayment.
 */
package ru.solvanor.beeline_wallet.features.payment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kg.balance.commons.logger.EventData;
import kg.balance.commons.logger.Times;

import retrofit2.Response;

import ru.solvanor.beeline_wallet.App;
import ru.solvanor.beeline_wallet.R;
import ru.solvanor.beeline_wallet.activities.MoneybackStatementActivity;
import ru.solvanor.beeline_wallet.api.rxexts.ObserveOnMainThread;
import ru.solvanor.beeline_wallet.dialogs.InputSmsDialog;
import ru.solvanor.beeline_wallet.dialogs.accountselector.AccountType;
import ru.solvanor.beeline_wallet.entities.Address;
import ru.solvanor.beeline_wallet.entities.CacheHelper;
import ru.solvanor.beeline_wallet.entities.PayModel;
import ru.solvanor.beeline_wallet.entities.PaymentData;
import ru.solvanor.beeline_wallet.entities.PaymentMethod;
import ru.solvanor.beeline_wallet.entities.PaymentResponse;
import ru.solvanor.beeline_wallet.entities.ResponseModel;
import ru.solvanor.beeline_wallet.entities.ServerStatus;
import ru.solvanor.beeline_wallet.entities.Service;
import ru.solvanor.beeline_wallet.listeners.PayListener;
import ru.solvanor.beeline_wallet.listeners.ToolbarControlListener;
import ru.solvanor.beeline_wallet.utils.DateUtil;

public class FragmentPayTwo extends Fragment {

    private ImageView serviceIconView;

    private TextView serviceNameView;
    private TextView txtError;
    private TextView txtStatusAccount;
    private TextView textStatus;
    private TextView txtNumber;
    private TextView txtName;
    private TextView txtSum;
    private TextView txtCommission;
    private TextView totalSum;
    private Button btnPay;
    private LinearLayout linearLayout;
    private ProgressBar progressBar;
    private CompositeDisposable mCompositeDisposable;
    private PayListener listener;
    private ToolbarControlListener toolbarControlListener;

    private Address address;

    private int serviceId;
    private String number;
    /**
     * Passed unchanged into every PayModel; setPhones replaces the default empty list with
     * whatever the caller gives, null included.
     */
    private List<String> phones = new ArrayList<>();
    private String points;
    /**
     * Sent as the comments argument of PayModel; newInstance does not fill it, since its comments
     * argument goes to yarosComments instead.
     */
    public String comments;
    /**
     * Added to the PayModel details under the key "comment" only when it is neither null nor
     * empty.
     */
    private String yarosComments;
    private String statusAccount;
    private String serviceIcon;
    /**
     * Reset in onCreateView from paymentData, then sent as the commission of each PayModel.
     */
    private String commissionAmount = "0";
    /**
     * Sent as the PayModel amount and logged as the sum; it holds either the formatted total or
     * the raw points string.
     */
    private String totalAmount = "0";
    /**
     * When true, Pay opens the SMS code dialog instead of paying at once; set only from
     * paymentData in onCreateView.
     */
    private boolean smsSent;
    private Service service;

    private PaymentMethod paymentMethod;
    /**
     * Copied key by key into the PayModel details; a null map from setDetails is skipped.
     */
    private Map<String, String> details = new HashMap<>();
    /**
     * Optional; when null the screen shows points as both the sum and the total, and no 3-D Secure
     * or SMS step is chosen.
     */
    private PaymentData paymentData;
    // A payment response that came while the fragment was stopped; it is handled on the next onStart.
    private Response<ResponseModel<PaymentResponse>> pendingResponse;

    private String nameServise;

    private TextView moneybackStatementText;
    private TextView taxRegion;
    private TextView taxDistrict;
    private TextView taxVillage;
    private View taxRegionsBlock;
    private TextView requisiteLabel;

    public FragmentPayTwo() {
    }

    public String getNumber() {
        return number;
    }

    public Service getService(){
        return service;
    }

    @SuppressLint("DefaultLocale")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_pay_two, container, false);
        mCompositeDisposable = new CompositeDisposable();

        serviceIconView = v.findViewById(R.id.fragment_pay_two_service_icon);

        serviceNameView = v.findViewById(R.id.fragment_pay_two_service_name);
        txtError = v.findViewById(R.id.errorPayment);
        txtStatusAccount = v.findViewById(R.id.textStatus);
        textStatus = v.findViewById(R.id.paymentStatus);
        txtNumber = v.findViewById(R.id.textNumber);
        txtName = v.findViewById(R.id.textNameService);
        txtSum = v.findViewById(R.id.textSum);
        txtCommission = v.findViewById(R.id.textCommission);
        totalSum = v.findViewById(R.id.totalSum);
        btnPay = v.findViewById(R.id.btnPay);
        taxRegionsBlock = v.findViewById(R.id.fragment_payment_two_tax_region_block);
        taxRegion = v.findViewById(R.id.fragment_payment_two_region);
        taxDistrict = v.findViewById(R.id.fragment_payment_two_district);
        taxVillage = v.findViewById(R.id.fragment_payment_two_village);
        requisiteLabel = v.findViewById(R.id.fragment_payment_two_requisite_label);

        txtNumber.setText(number);
        txtName.setText(nameServise);
        // The numbers are formatted with Locale.US and two decimals, so an amount of 150.5 shows
        // as "150.50" with a dot whatever the device locale; without an amount, the commission
        // field keeps its layout text.
        if (paymentData != null && paymentData.getAmount() > 0.0) {
            txtSum.setText(String.format(Locale.US, "%.2f", paymentData.getAmount()));
            totalSum.setText(String.format(Locale.US, "%.2f", paymentData.getTotalAmount()));
            txtCommission.setText(String.format(Locale.US, "%.2f", paymentData.getCommissionAmount()));
        } else {
            txtSum.setText(points);
            totalSum.setText(points);
        }
        txtStatusAccount.setText(statusAccount);
        moneybackStatementText = v.findViewById(R.id.moneyback_statement_text);
        moneybackStatementText.setOnClickListener(v1 -> openMoneyBackStatement());

        progressBar = v.findViewById(R.id.PayTwoP);
        linearLayout = v.findViewById(R.id.PayTwoL);

        // The defaults are restored on every view creation. They are replaced only when the
        // commission is above zero: with amount 100 and commission 0, totalAmount stays equal to
        // points and smsSent stays false.
        commissionAmount = "0";
        totalAmount = points;
        smsSent = false;

        if (paymentData != null && paymentData.getCommissionAmount() > 0.0) {
            commissionAmount = String.format(Locale.US, "%.2f", paymentData.getCommissionAmount());
            totalAmount = String.format(Locale.US, "%.2f", paymentData.getTotalAmount());
            smsSent = paymentData.getSmsSent();
        }

        btnPay.setOnClickListener(v1 -> {
            // The confirm event is logged before any confirmation path, with "-" standing for the
            // name when no Service was set.
            if (service != null) {
                App.logEvent("PaymentConfirm", Times.INSTANCE.getOpenServiceTime()
                        , new EventData("Name", service.getName()));
            } else App.logEvent("PaymentConfirm", Times.INSTANCE.getOpenServiceTime()
                    , new EventData("Name", "-"));

            if (smsSent) {
                // The code typed in the dialog becomes the smsCode of the PayModel, and the
                // payment starts from the dialog callback.
                final InputSmsDialog dialog = new InputSmsDialog(getContext(), code -> {
                    final PayModel payModel = makePayModel(serviceId, number, totalAmount, commissionAmount, code, comments);
                    payment(payModel);
                });
                dialog.show();
            } else {
                final PayModel payModel = makePayModel(serviceId, number, totalAmount, commissionAmount, "", comments);
                final String confirmationType = paymentData != null ? paymentData.getConfirmationType() : null;
                // Only the exact string "EPAY_3D" hands the built PayModel to the listener;
                // payment is not called here, so setListener must have been called before the tap.
                if (confirmationType != null && confirmationType.equals("EPAY_3D")) {
                    listener.open3DSecureConfirmationPage(service, payModel);
                } else {
                    payment(payModel);
                }
            }
        });

        // The label takes the service's requisite name only when it is not blank; onStart runs
        // later and replaces it with the INN label for tax services.
        if (service != null &&service.getRequisiteName() != null && !service.getRequisiteName().trim().isEmpty())
            requisiteLabel.setText(service.getRequisiteName());

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so the icon and name are applied again each time the fragment comes
        // back from being stopped.
        Glide.with(getActivity())
            .load(this.serviceIcon)
            .into(serviceIconView);
        serviceNameView.setText(nameServise);

        // A tax service is recognised only by a non-null address; makePayModel sends the district
        // and village ids from the same address.
        boolean isTaxService = address != null;
        if (isTaxService) {
            requisiteLabel.setText(R.string.inn);
            taxRegionsBlock.setVisibility(View.VISIBLE);
            taxRegion.setText(address.getRegion().name);
            taxDistrict.setText(address.getDistrict().name);
            taxVillage.setText(address.getVillage().name);
        }

        // Needs paymentMethod to be set, because its type is read there.
        invalidateMoneybackStatement();

        if (pendingResponse != null) {
            // The field is cleared before handling, so a stored response is handled once, on the
            // first start after it arrived.
            Response<ResponseModel<PaymentResponse>> response = pendingResponse;
            pendingResponse = null;
            responsePayment(response);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear() keeps the container usable for the next payment call. A response still in flight
        // when the view is destroyed is dropped and never handled.
        mCompositeDisposable.clear();
    }


    /**
     * Hides the form behind the progress bar and sends the request; the result reaches
     * responsePayment or errorPayment on the main thread. Adding the subscription to the container
     * lets onDestroyView drop it along with the view.
     */
    public void payment(PayModel payModel) {
        progressBar.setVisibility(View.VISIBLE);
        linearLayout.setVisibility(View.GONE);

        mCompositeDisposable.add(App.getWalletAPI(getContext()).payment(payModel)
                .compose(new ObserveOnMainThread<>())
                .subscribe(
                        this::responsePayment,
                        this::errorPayment
                )
        );
    }

    public void setDetails(Map<String, String> details) {
        this.details = details;
    }

    /**
     * Only these fields are set here; paymentMethod, paymentData, address, details and both
     * listeners need their own setters before the view is created.
     */
    public static FragmentPayTwo newInstance(Service service, String number, String points, int serviceId, String statusAccount, String nameServise, String comments, List<String> phones, String serviceIcon) {
        FragmentPayTwo fragment = new FragmentPayTwo();
        fragment.setService(service);
        fragment.setNumber(number);
        fragment.setPoints(points);
        fragment.setYarosComments(comments);
        fragment.setPhones(phones);
        fragment.setServiceId(serviceId);
        fragment.setStatusAccount(statusAccount);
        fragment.setNameServise(nameServise);
        fragment.setServiceIcon(serviceIcon);

        return fragment;
    }

    /**
     * Called for a failure that brings no HTTP response; it brings the form back, shows a
     * connection message and logs a failure with no reason.
     */
    private void errorPayment(Throwable e) {
        e.printStackTrace();
        progressBar.setVisibility(View.GONE);
        linearLayout.setVisibility(View.VISIBLE);
        Toast.makeText(getContext(), R.string.intertnet_problem, Toast.LENGTH_LONG).show();
        logPayment(false, null);
    }

    /**
     * The moneyback statement link is shown only when the chosen account type is BEELINE.
     */
    private void invalidateMoneybackStatement() {
        boolean isBeeline = paymentMethod.getType() == AccountType.BEELINE;
        moneybackStatementText.setVisibility(isBeeline ? View.VISIBLE : View.GONE);
    }

    /**
     * The payment method logged is the cached active one from CacheHelper, not the paymentMethod
     * field. The first-payment event has the same fields in both branches, except that "Error" is
     * added only when a reason is given.
     */
    private void logPayment(boolean success, String txrReason) {
        String result = success ? "Success" : "Fail";
        PaymentMethod paymentMethod = CacheHelper.getActivePaymentMethod(getContext());

        String serviceName = service == null ? "-" : service.getName();
        App.logPaymentResult(serviceName, totalAmount, result, txrReason, paymentMethod);

        if (txrReason != null) {
            App.logOnlyFirstEvent(getContext()
                    , "PaymentFirstServiceAfterInstall"
                    , new EventData("TimeSpent"
                            , DateUtil.INSTANCE.secondsSince(Times.INSTANCE.getOpenServiceTime()))
                    , new EventData("Sum", totalAmount)
                    , new EventData("Name", serviceName)
                    , new EventData("Result", result)
                    , new EventData("Error", txrReason)
                    , new EventData("PaymentMethod", paymentMethod.getType().name()));
        } else {
            App.logOnlyFirstEvent(getContext()
                    , "PaymentFirstServiceAfterInstall"
                    , new EventData("TimeSpent"
                            , DateUtil.INSTANCE.secondsSince(Times.INSTANCE.getOpenServiceTime()))
                    , new EventData("Sum", totalAmount)
                    , new EventData("Name", serviceName)
                    , new EventData("Result", result)
                    , new EventData("PaymentMethod", paymentMethod.getType().name()));
        }
    }

    /**
     * Builds the model in a fixed order: base fields, then the payment method id only when it is
     * positive, then the caller's details, then the address ids, then the comment. A later put
     * overwrites an earlier one, so a "district" key in details is replaced by the address
     * district id.
     */
    private PayModel makePayModel(int serviceId, String number, String amount, String commission, String smsCode, String comments) {
        PayModel payModel = new PayModel(serviceId, number, amount, commission, phones, smsCode, comments);

        if (paymentMethod.getId() > 0) {
            payModel.setPaymentMethodId(paymentMethod.getId());
        }

        if (details != null) {
            for (String key : details.keySet()) {
                payModel.getDetails().put(key, details.get(key));
            }
        }

        if (address != null) {
            payModel.getDetails().put("district", address.getDistrict().id);
            payModel.getDetails().put("village", address.getVillage().id);
        }

        if (yarosComments != null && !yarosComments.isEmpty()) {
            payModel.getDetails().put("comment", yarosComments);
        }

        return payModel;
    }

    private void openMoneyBackStatement() {
        // The statement opens only while Pay is still clickable and paymentData exists. A FAIL
        // response on any field other than smsCode turns this off together with the button.
        boolean isEnabled = btnPay.isClickable();
        if (isEnabled && paymentData != null) {
            Intent intent = new Intent(getContext(), MoneybackStatementActivity.class);
            intent.putExtra("extra_amount", paymentData.getTotalAmount());
            startActivity(intent);
        }
    }

    private void responsePayment(Response<ResponseModel<PaymentResponse>> response) {
        // While stopped no fragment transaction may be committed (openFinishPage would throw), so
        // the response waits for onStart.
        if (isStateSaved()) {
            pendingResponse = response;
            return;
        }
        // A 2xx response is split by the status in its body; a status outside SUCCESS, FAIL and
        // ERROR falls through to the errorBody check and then to the generic service message.
        if (response.isSuccessful()) {
            if (response.body().getStatus() == ServerStatus.SUCCESS) {
                // Two broadcasts go out before the finish page opens, one asking for a balance
                // update and one reporting the payment. The finish page gets the bill from the
                // response data, and the toolbar is then hidden.
                getContext().sendBroadcast(new Intent("balance.kg.balance_update_needed_event"));
                getContext().sendBroadcast(new Intent("balance.kg.payment_made_event"));

                listener.openFinishPage(number, nameServise, points, response.body().getData().getBill(), serviceId, serviceIcon);

                toolbarControlListener.hideToolbar();
                logPayment(true, null);
            } else if (response.body().getStatus() == ServerStatus.FAIL) {
                txtError.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                linearLayout.setVisibility(View.VISIBLE);
                txtError.setText(response.body().getData().getMessage());
                // A failure on the "smsCode" field keeps the button usable so the user can try
                // again with a new code; any other field disables it for as long as this view
                // exists.
                if (!response.body().getData().getField().equals("smsCode")) {
                    btnPay.setClickable(false);
                    btnPay.setBackground(getResources().getDrawable(R.drawable.balance_btn_bg_disabled));
                }
                textStatus.setText(R.string.error_pay);

                logPayment(false, response.body().getData().getMessage());
            } else if (response.body().getStatus() == ServerStatus.ERROR) {
                progressBar.setVisibility(View.GONE);
                linearLayout.setVisibility(View.VISIBLE);
                // The server message is shown and logged as the reason when it exists; otherwise a
                // generic service message is shown and no reason is logged.
                if (response.body().getMessage() != null) {
                    Toast.makeText(getContext(), response.body().getMessage(), Toast.LENGTH_LONG).show();
                    logPayment(false, response.body().getMessage());
                } else {
                    Toast.makeText(getContext(), R.string.service_problem, Toast.LENGTH_LONG).show();
                    logPayment(false, null);
                }
            } else if (response.errorBody() != null) {
                progressBar.setVisibility(View.GONE);
                linearLayout.setVisibility(View.VISIBLE);
                Toast.makeText(getContext(), R.string.try_again, Toast.LENGTH_LONG).show();
            } else {
                progressBar.setVisibility(View.GONE);
                linearLayout.setVisibility(View.VISIBLE);
                Toast.makeText(getContext(), R.string.service_problem, Toast.LENGTH_LONG).show();
                logPayment(false, null);
            }
        } else {
            // A non-2xx HTTP status ends here with the unknown-error message.
            progressBar.setVisibility(View.GONE);
            linearLayout.setVisibility(View.VISIBLE);
            Toast.makeText(getContext(), R.string.unknown_error, Toast.LENGTH_LONG).show();
            logPayment(false, null);
        }
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public void setListener(PayListener listener) {
        this.listener = listener;
    }

    public void setNameServise(String nameServise){
        this.nameServise = nameServise;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * Read in onCreateView, so it has to be set before the view is created for the amounts,
     * commission and confirmation type to be used.
     */
    public void setPaymentData(PaymentData paymentData) {
        this.paymentData = paymentData;
    }

    /**
     * Required before onStart and before any Pay tap: its type decides whether the moneyback link
     * shows, and its id goes into the PayModel.
     */
    public void setPaymentMethod(PaymentMethod paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public void setPhones(List<String> phones) {
        this.phones = phones;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public void setService(Service service) {
        this.service = service;
    }

    public void setServiceIcon(String logoUrl){
        this.serviceIcon = logoUrl;
    }

    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }

    public void setStatusAccount(String statusAccount) {
        this.statusAccount = statusAccount;
    }

    /**
     * hideToolbar is called on a successful payment, so this must be set before a payment can
     * succeed.
     */
    public void setToolbarControlListener(ToolbarControlListener toolbarControlListener) {
        this.toolbarControlListener = toolbarControlListener;
    }

    public void setYarosComments(String comments) {
        yarosComments = comments;
    }
}
