/*
 * Shows the receipt for one payment-history entry. `setData` stores the entry and asks the wallet
 * API for its extra payment details. Success and failure both end in `showData`, which fills the
 * views. `onCreateView` also calls `showData`, and `showData` does nothing until both the views
 * and the entry exist, so either order of inflation and the response ends up rendered. Tax details
 * in the response are resolved to names through a bundled regions JSON. Two buttons let the user
 * email the receipt to a validated address or open the print instructions.
 */
package ru.solvanor.beeline_wallet.tabfragments.history;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import retrofit2.Response;

import ru.solvanor.beeline_wallet.App;
import ru.solvanor.beeline_wallet.CustomProgressFragmentDialog;
import ru.solvanor.beeline_wallet.R;
import ru.solvanor.beeline_wallet.activities.maps.PrintCheckInstruction;
import ru.solvanor.beeline_wallet.api.rxexts.ObserveOnMainThread;
import ru.solvanor.beeline_wallet.dialogs.InputDialog;
import ru.solvanor.beeline_wallet.entities.HistoryInfo;
import ru.solvanor.beeline_wallet.entities.ResponseModel;
import ru.solvanor.beeline_wallet.entities.ServerStatus;
import ru.solvanor.beeline_wallet.entities.regions.District;
import ru.solvanor.beeline_wallet.entities.regions.Region;
import ru.solvanor.beeline_wallet.entities.regions.RegionsCollection;
import ru.solvanor.beeline_wallet.entities.regions.Village;
import ru.solvanor.beeline_wallet.enums.ServiceProvider;
import ru.solvanor.beeline_wallet.fragments.DisposableFragment;
import ru.solvanor.beeline_wallet.utils.TextUtil;

public class HistoryInfoReceiptFragment extends DisposableFragment {

    private TextView receiptNumber;
    private TextView sum;
    private TextView requisite;
    private TextView serviceName;
    private TextView date;
    private TextView paymentOrgTitle;
    private TextView paymentOrgInfo;
    private TextView comission;
    private TextView paymentType;
    private Button sendReceiptBtn;
    private Button checkPrintBtn;
    private TextView fio;
    private TextView inn;
    private TextView carNumber;
    private TextView region;
    private TextView district;
    private TextView village;
    private TextView comment;
    private TextView receiptCashBack;
    private View agentText;
    private View taxText;
    private View taxDetailsView;
    private View carTaxDetailsView;
    private View detailsView;
    private View progress;
    private View commentBlock;
    private View cashbackBlock;
    private CustomProgressFragmentDialog dialog;

    /**
     * Starts empty, so `hasTaxDetails` and `hasCarTaxDetails` report false until a successful
     * details response replaces the map.
     */
    private Map<String, String> details = new HashMap<>();
    private HistoryInfo historyItem;

    public HistoryInfoReceiptFragment() {
    }

    /**
     * Only consulted inside the tax branch of `showData`, so an "autonumber" key without
     * "district" and "village" shows nothing.
     */
    private boolean hasCarTaxDetails() {
        return details.containsKey("autonumber");
    }

    /**
     * Both keys are required because `showData` looks up the district (which also yields the
     * region) and the village separately from these codes.
     */
    private boolean hasTaxDetails() {
        return details.containsKey("district") && details.containsKey("village");
    }

    /**
     * Must run before `showData`, which treats a non-null `receiptNumber` as proof that every view
     * has been bound.
     */
    private void initUI(View view) {
        dialog = new CustomProgressFragmentDialog(getContext(), false);
        progress = view.findViewById(R.id.fragment_history_info_receipt_progress);
        taxText = view.findViewById(R.id.fragment_history_info_receipt_tax_text);
        detailsView = view.findViewById(R.id.fragment_history_info_receipt_details);
        carTaxDetailsView = view.findViewById(R.id.history_info_activity_receipt_car_details);
        taxDetailsView = view.findViewById(R.id.history_info_activity_receipt_tax_details);
        paymentOrgInfo = view.findViewById(R.id.fragment_history_info_payment_org_info);
        commentBlock = view.findViewById(R.id.commentBlock);
        comment = view.findViewById(R.id.history_info_activity_comment);
        agentText = view.findViewById(R.id.fragment_history_info_receipt_agent_line);
        paymentOrgTitle = view.findViewById(R.id.fragment_history_info_payment_org_title);
        receiptNumber = view.findViewById(R.id.history_info_activity_receipt_number);
        sum = view.findViewById(R.id.history_info_activity_receipt_sum);
        requisite = view.findViewById(R.id.history_info_activity_receipt_requisite);
        serviceName = view.findViewById(R.id.history_info_activity_receipt_service);
        date = view.findViewById(R.id.history_info_activity_receipt_date);
        comission = view.findViewById(R.id.history_info_activity_receipt_comission);
        paymentType = view.findViewById(R.id.history_info_activity_receipt_payment_type);

        sendReceiptBtn = view.findViewById(R.id.history_info_activity_receipt_send_receipt_btn);
        cashbackBlock = view.findViewById(R.id.cashbackBlock);
        receiptCashBack = view.findViewById(R.id.history_info_activity_receipt_cashBack);
        sendReceiptBtn.setOnClickListener(v -> requestEmail());

        checkPrintBtn = view.findViewById(R.id.checkPrintBtn);
        checkPrintBtn.setOnClickListener(v -> {
            openInstructions();
        });


        // Visibility is decided once, at inflation, from the entry held at that moment. If
        // `setData` runs only after `onCreateView`, the button stays gone.
        if (historyItem != null) {
            if (historyItem.getPaymentMethod() != null && historyItem.getPaymentMethod().getServer().isUmai()) {
                checkPrintBtn.setVisibility(View.VISIBLE);
            } else {
                checkPrintBtn.setVisibility(View.GONE);
            }
        } else {
            checkPrintBtn.setVisibility(View.GONE);
        }

        fio = view.findViewById(R.id.history_info_activity_receipt_fio);
        inn = view.findViewById(R.id.history_info_activity_receipt_inn);
        carNumber = view.findViewById(R.id.history_info_activity_receipt_car_number);
        region = view.findViewById(R.id.history_info_activity_receipt_region);
        district = view.findViewById(R.id.history_info_activity_receipt_district);
        village = view.findViewById(R.id.history_info_activity_receipt_village);
    }

    /**
     * A failed request still renders the base receipt from `historyItem`. `details` keeps its
     * previous contents, and the progress view is hidden.
     */
    private void onGetDetailsError(Throwable throwable) {
        showData();
    }

    /**
     * `details` is replaced only when the HTTP call succeeded, a body exists and its status is
     * SUCCESS. Otherwise the old map stays, but `showData` still runs so the receipt appears.
     */
    private void onGetDetailsSuccess(Response<ResponseModel<Map<String, String>>> responseModel) {
        ResponseModel<Map<String, String>> body = responseModel.body();
        if (responseModel.isSuccessful() && body != null && body.getStatus() == ServerStatus.SUCCESS) {
            details = responseModel.body().getData();
        }
        showData();
    }

    /**
     * Dismisses the progress dialog opened by `sendReceiptToEmail` before reporting the failure.
     */
    private void onSendReceiptError(Throwable throwable) {
        dialog.dismiss();
        Toast.makeText(getContext(), R.string.cannot_send_receipt_by_email, Toast.LENGTH_SHORT).show();
    }

    /**
     * A transport success with a non-SUCCESS server status is reported with the same failure
     * message as a thrown error.
     */
    private void onSendReceiptSuccess(Response<ResponseModel> responseModel) {
        dialog.dismiss();
        if (responseModel.isSuccessful() && responseModel.body() != null && responseModel.body().getStatus() == ServerStatus.SUCCESS) {
            Toast.makeText(getContext(), R.string.you_will_receive_receipt_in_5_minutes, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getContext(), R.string.cannot_send_receipt_by_email, Toast.LENGTH_SHORT).show();
        }
    }

    private void openInstructions() {
        Intent intent = new Intent(getContext(), PrintCheckInstruction.class);
        startActivity(intent);
    }

    /**
     * Parses the raw tax regions JSON afresh on every call. The reader is closed in `finally` even
     * if parsing throws, and a close failure is ignored. `linkItems` must run after parsing and
     * before any of the code lookups in `showData`.
     */
    private RegionsCollection prepareRegions() {
        InputStream inputStream = getResources().openRawResource(R.raw.tax_regions);
        final BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
        Gson gson = new Gson();

        RegionsCollection regionsCollection;
        try {
            regionsCollection = gson.fromJson(br, RegionsCollection.class);
        } finally {
            try {
                br.close();
            } catch (IOException ignored) {
            }
        }
        regionsCollection.linkItems();

        return regionsCollection;
    }

    /**
     * The entered address is checked with `TextUtil.isEmailValid`. An invalid one only produces a
     * toast, and no request is sent.
     */
    private void requestEmail() {
        new InputDialog(
                getContext(),
                getString(R.string.enter_your_email),
                "",
                getString(R.string.email),
                32,
                value -> {
                    if (TextUtil.isEmailValid(value)) {
                        sendReceiptToEmail(value);
                    } else {
                        Toast.makeText(getContext(), R.string.email_is_wrong, Toast.LENGTH_SHORT).show();
                    }
                }).show();
    }

    /**
     * Relies on `historyItem` already being set by `setData`. The progress dialog stays up until
     * one of the send callbacks dismisses it.
     */
    private void sendReceiptToEmail(String email) {
        dialog.show();
        Map<String, String> data = new HashMap<>();
        data.put("id", String.valueOf(historyItem.getId()));
        data.put("email", email);

        apiCall(App.getWalletAPI(getContext()).resendMeReceiptByEmail(data)
                .compose(new ObserveOnMainThread<>())
                .subscribe(this::onSendReceiptSuccess, this::onSendReceiptError));
    }

    /**
     * Skips everything until views are bound and an entry is set. Because it can run twice (from
     * `onCreateView`, then from the details callback), the second pass rewrites the texts and may
     * reveal the tax blocks.
     */
    private void showData() {
        if (receiptNumber != null && historyItem != null) {
            progress.setVisibility(View.GONE);
            detailsView.setVisibility(View.VISIBLE);

            receiptNumber.setText(getString(R.string.receipt_number, historyItem.getBill()));
            // `Locale.US` forces a dot separator whatever the device locale, so an amount of 150.5
            // is formatted as "150.50" before being inserted into the soms string.
            sum.setText(getString(R.string.soms, String.format(Locale.US, "%.2f", historyItem.getAmount())));
            requisite.setText(historyItem.getDestination());
            serviceName.setText(historyItem.getServiceName());
            date.setText(historyItem.getCreatedDate());
            comission.setText(getString(R.string.soms, String.format(Locale.US, "%.2f", historyItem.getCommission())));
            paymentType.setText(getString(R.string.ls_number, historyItem.getAccount()));


            ServiceProvider serviceProvider = ServiceProvider.Companion.find(historyItem.getProvider());
            // The agent line is hidden only for the Dos provider. Every other value returned by
            // `find` shows it.
            agentText.setVisibility(serviceProvider != ServiceProvider.Dos ? View.VISIBLE : View.GONE);


            if (hasTaxDetails()) {
                taxDetailsView.setVisibility(View.VISIBLE);

                // The region is not read from `details`. It is found through the district's
                // `regionId`, so the district code alone decides which region is shown.
                RegionsCollection regionsCollection = prepareRegions();
                District districtItem = regionsCollection.getDistrictByCode(details.get("district"));
                Region regionItem = regionsCollection.getRegionByCode(districtItem.regionId);
                Village villageItem = regionsCollection.getVillageByCode(details.get("village"));

                region.setText(regionItem.name);
                district.setText(districtItem.name);
                village.setText(villageItem.name);
                inn.setText(historyItem.getDestination());

                // The send-receipt button, tax text and car block are only made visible here.
                // Outside the car-tax case they keep whatever visibility the layout gives them.
                if (hasCarTaxDetails()) {
                    sendReceiptBtn.setVisibility(View.VISIBLE);
                    taxText.setVisibility(View.VISIBLE);
                    carTaxDetailsView.setVisibility(View.VISIBLE);

                    fio.setText(details.get("full_name"));
                    carNumber.setText(details.get("autonumber"));
                }
            }

            // Whitespace-only comments are treated as absent. A shown comment is trimmed first.
            if (historyItem.getComment() != null && !historyItem.getComment().trim().isEmpty()) {
                commentBlock.setVisibility(View.VISIBLE);
                comment.setText(historyItem.getComment().trim());
            }

            // These blocks are only ever switched to visible, never back to hidden, so a repeated
            // call cannot hide them.
            if (historyItem.getCashbackAmount() != null) {
                cashbackBlock.setVisibility(View.VISIBLE);
                receiptCashBack.setText(String.valueOf(historyItem.getCashbackAmount()));
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history_info_receipt, container, false);

        initUI(view);
        showData();

        return view;
    }

    /**
     * Stores the entry and starts the details request using the given context for the API. It does
     * not render directly: rendering waits for the response or for `onCreateView`.
     */
    public void setData(HistoryInfo historyItem, Context context) {
        this.historyItem = historyItem;
        apiCall(App.getWalletAPI(context).getPaymentDetails(historyItem.getId())
                .compose(new ObserveOnMainThread<>())
                .subscribe(this::onGetDetailsSuccess, this::onGetDetailsError));
    }
}
