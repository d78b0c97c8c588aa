/*
 * Collects the account or requisite and the amount for one payment service, checks them with the
 * server, then passes the result on for confirmation. The setters and setData overloads must run
 * before the view is created, because onCreateView and initCentralUI read the id, title, icon,
 * requisite and flags they store. onCreateView binds the views and resolves the service and its
 * code. For tax services it builds cascading region spinners, then initCentralUI sets up the input
 * fields. onViewCreated shows the balance and seeds the quick-sum chips from cached history. The
 * next button runs onNextClick, then accountInfo, then responseAccountInfo, which calls the
 * PayListener; activePaymentMethod is shared and is replaced by the account bottom sheet and the
 * balance broadcast.
 */
package ru.solvanor.beeline_wallet.features.payment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import br.com.sapereaude.maskedEditText.MaskedEditText;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.redmadrobot.inputmask.MaskedTextChangedListener;

import io.reactivex.disposables.CompositeDisposable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kg.balance.commons.logger.EventData;
import kg.balance.commons.logger.Times;
import kg.balance.madinadesign.MadinaTextField;

import retrofit2.Response;

import ru.solvanor.beeline_wallet.App;
import ru.solvanor.beeline_wallet.CustomProgressFragmentDialog;
import ru.solvanor.beeline_wallet.R;
import ru.solvanor.beeline_wallet.activities.SelectContactActivity;
import ru.solvanor.beeline_wallet.adapters.HistoryAdapter;
import ru.solvanor.beeline_wallet.adapters.ListSpinnerAdapter;
import ru.solvanor.beeline_wallet.api.rxexts.ObserveOnMainThread;
import ru.solvanor.beeline_wallet.dialogs.accountselector.SelectAccountBottomSheet;
import ru.solvanor.beeline_wallet.dialogs.listeners.SelectAccountBottomSheetListener;
import ru.solvanor.beeline_wallet.entities.Address;
import ru.solvanor.beeline_wallet.entities.CacheHelper;
import ru.solvanor.beeline_wallet.entities.Category;
import ru.solvanor.beeline_wallet.entities.HistoryInfo;
import ru.solvanor.beeline_wallet.entities.HistoryResponse;
import ru.solvanor.beeline_wallet.entities.PaymentData;
import ru.solvanor.beeline_wallet.entities.PaymentMethod;
import ru.solvanor.beeline_wallet.entities.ResponseModel;
import ru.solvanor.beeline_wallet.entities.ServerStatus;
import ru.solvanor.beeline_wallet.entities.Service;
import ru.solvanor.beeline_wallet.entities.regions.Region;
import ru.solvanor.beeline_wallet.entities.regions.RegionsCollection;
import ru.solvanor.beeline_wallet.listeners.OnHistoryItemClickListener;
import ru.solvanor.beeline_wallet.listeners.OnTextChangedListener;
import ru.solvanor.beeline_wallet.listeners.PayListener;
import ru.solvanor.beeline_wallet.utils.ClipboardUtil;
import ru.solvanor.beeline_wallet.utils.DialogUtils;
import ru.solvanor.beeline_wallet.utils.MobileOperatorsUtil;
import ru.solvanor.beeline_wallet.utils.RequisiteMasksUtil;
import ru.solvanor.beeline_wallet.utils.ServicesUtil;

/**
 * Acts as the click listener for the four quick-sum chips and the next button, registered in
 * onCreateView and initCentralUI. It also receives the account picked in the bottom sheet opened
 * by openPaymentMethods.
 */
public class FragmentPayOne extends Fragment implements View.OnClickListener, SelectAccountBottomSheetListener {

    /**
     * Passed to startActivityForResult in selectFromContacts and matched in onActivityResult, so
     * both must use this same value.
     */
    private static final int REQUEST_CODE_SELECT_CONTACT = 12;
    private String icon;
    private String title;
    private int serviceId;
    private MaskedEditText enterNumber;
    private EditText enterNumberService;
    private ImageView iconImage;
    private TextView titleTxt;
    private Button nextButton;
    private MadinaTextField enterSum;
    private ProgressBar progressBar;
    private PayListener listener;
    private CompositeDisposable mCompositeDisposable;
    private String paymentAmount;
    private String numberPhone;

    private LinearLayout linearLayout;
    private TextView firstHotSumChip;
    private TextView secondHotSumChip;
    private TextView thirdHotSumChip;
    private TextView fourthHotSumChip;
    private CustomProgressFragmentDialog progress;
    private ProgressBar previousPaymentsProgress;
    private RecyclerView previousPaymentsRecyclerView;
    private HistoryAdapter historyAdapter;
    private NestedScrollView parentScrollView;
    private View hotButtonsContainer;
    private LinearLayout paymentMethodField;
    private TextView paymentMethodName;
    private TextView paymentMethodNumber;
    /**
     * Read only once, in onCreateView, so changing it after the view exists does not hide or show
     * the chips.
     */
    private boolean hotButtonsActive = true;
    /**
     * Checked in onViewCreated together with the mobile-service test before the contact button is
     * revealed.
     */
    private boolean contactButtonEnabled = true;
    private Service service;
    private List<String> numbersToNotify = new ArrayList<>();
    private PaymentMethod activePaymentMethod; // счет, через который происходит пополнение
    private MadinaTextField serviceComment;
    private RatingBar serviceRating;
    private MadinaTextField enterComment;
    private View commentAndRatingBlock;
    /**
     * Set to true in initCentralUI. onViewCreated runs later and reads it, so the contact button
     * and number field stay hidden for such services.
     */
    private boolean requisiteInvisible = false;
    /**
     * For mobile services the first three characters are dropped before the value is put in the
     * masked number field; other services show it whole.
     */
    private String requisite;
    private int categoryID;
    private Spinner addressRegionSpinner;
    private Spinner addressDistrictSpinner;
    private Spinner addressVillageSpinner;
    private ListSpinnerAdapter regionsSpinnerAdapter;
    private ListSpinnerAdapter districtsSpinnerAdapter;
    private ListSpinnerAdapter villagesSpinnerAdapter;
    private String serviceCode;
    /**
     * Filled only for category 20. The spinners' selected item ids are used directly as indexes
     * into this list and into its nested districts and villages.
     */
    private List<Region> taxRegions = new ArrayList<>();
    private TextView availableSum;
    private View copyRequisiteBtn;
    private View copyRequisiteBtn2;
    private View selectContactBtn;
    private View numberContainer;
    private View requisiteContainer;
    private TextView labelRequisite;
    private TextView labelNumber;
    /**
     * Defaults for the four chips. onHistoryGetSuccess may replace only the first two, and
     * invalidateHotSums compares them with 20 and 50 to detect that.
     */
    private int firstHotSum = 20;
    private int secondHotSum = 50;
    private int thirdHotSum = 100;
    private int fourthHotSum = 200;
    private View importantInfo;
    private TextView importantInfoText;
    /**
     * Read in onCreateView to disable the sum field, so it must be set before the view is created.
     */
    private boolean amountIsConstant = false;

    /**
     * For the yaros_cafe code, accountInfo reads its "account", "codeOrg" and "GUID" keys. The
     * whole map is also handed to the confirmation page. The long setData overload replaces it.
     */
    private Map<String, String> details = new HashMap<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_pay_one, container, false);
        // A fresh container for each view. onStop clears it, which disposes any account-info
        // request still running.
        mCompositeDisposable = new CompositeDisposable();

        progress = new CustomProgressFragmentDialog(getContext());
        // May be null when nothing is cached; onViewCreated then asks for a balance update instead
        // of showing one.
        activePaymentMethod = CacheHelper.getActivePaymentMethod(getContext());
        parentScrollView = root.findViewById(R.id.parentScrollView);
        paymentMethodName = root.findViewById(R.id.payment_method_name);
        paymentMethodNumber = root.findViewById(R.id.payment_method_id);
        iconImage = root.findViewById(R.id.iconInPay);
        titleTxt = root.findViewById(R.id.titleInPay);
        firstHotSumChip = root.findViewById(R.id.firstHotSumChip);
        secondHotSumChip = root.findViewById(R.id.secondHotSumChip);
        thirdHotSumChip = root.findViewById(R.id.thirdHotSumChip);
        fourthHotSumChip = root.findViewById(R.id.fourthHotSumChip);
        nextButton = root.findViewById(R.id.btnNextPayOneFragment);
        enterSum = root.findViewById(R.id.enterSum);
        enterComment = root.findViewById(R.id.enterComment);
        progressBar = root.findViewById(R.id.progresPayOne);
        linearLayout = root.findViewById(R.id.layoutPayOne);
        paymentMethodField = root.findViewById(R.id.payment_method_container);
        importantInfo = root.findViewById(R.id.fragment_pay_on_important_info);
        importantInfoText = root.findViewById(R.id.fragment_pay_on_important_info_text);
        availableSum = root.findViewById(R.id.fragment_pay_one_available_sum);
        copyRequisiteBtn = root.findViewById(R.id.fragment_pay_one_copy_btn);
        copyRequisiteBtn2 = root.findViewById(R.id.fragment_pay_one_copy_btn2);
        selectContactBtn = root.findViewById(R.id.fragment_pay_one_select_from_contacts_btn);

        numberContainer = root.findViewById(R.id.number_container);
        requisiteContainer = root.findViewById(R.id.requisite_container);

        previousPaymentsRecyclerView = root.findViewById(R.id.previousPaymentsRecyclerView);
        previousPaymentsProgress = root.findViewById(R.id.previousPaymentsLoader);
        // Clicking a history row does nothing; only the repay action is handled.
        historyAdapter = new HistoryAdapter(new OnHistoryItemClickListener() {
            @Override
            public void onHistoryItemClick(HistoryInfo item) {

            }

            @Override
            public void onHistoryItemRepay(HistoryInfo item) {
                // Repay scrolls to the top and copies the old amount and destination into the
                // form. For a mobile service a 12-character destination leaves 9 characters, the
                // length invalidateNextButton requires.
                parentScrollView.smoothScrollTo(0, 0);
                setPaymentAmount(String.valueOf(item.getAmount()));
                enterSum.setText(getPaymentAmount());
                requisite = item.getDestination();
                if (isMobileNumberService(serviceId)) {
                    enterNumber.setText(getRequisite().substring(3));
                } else {
                    enterNumberService.setText(getRequisite());
                }
            }
        });
        // Without this flag the adapter's repay action, handled above, is not offered.
        historyAdapter.setRepayAvailable(true);
        previousPaymentsRecyclerView.setAdapter(historyAdapter);
        paymentMethodField.setOnClickListener(v -> openPaymentMethods());
        copyRequisiteBtn.setOnClickListener(v -> copyRequisite());
        copyRequisiteBtn2.setOnClickListener(v -> copyRequisite());
        selectContactBtn.setOnClickListener(this::selectFromContacts);
        // Hidden by default; onViewCreated shows it only for mobile-number services when the
        // requisite is visible.
        selectContactBtn.setVisibility(View.GONE);
        hotButtonsContainer = root.findViewById(R.id.hotButtonsBlock);
        commentAndRatingBlock = root.findViewById(R.id.commentAndRatingBlock);
        serviceComment = root.findViewById(R.id.serviceComment);
        serviceRating = root.findViewById(R.id.serviceRating);
        // May resolve to null. Later code checks for null, and onNextClick tries the lookup again
        // by id alone.
        service = ServicesUtil.INSTANCE.getServiceById(serviceId, title);

        nextButton.setOnClickListener(this);
        // The code depends on both the service and the active account. It is compared with
        // "yaros_cafe" in accountInfo and initCentralUI.
        serviceCode = ServicesUtil.INSTANCE.getServiceCode(serviceId, activePaymentMethod); // на основе указанного serviceId

        Glide.with(FragmentPayOne.this.getActivity()).load(icon).into(iconImage);
        titleTxt.setText(title);

        // Re-highlights the chips on every edit, so a typed amount equal to a chip value marks
        // that chip.
        enterSum.addTextChangedListener(new OnTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                invalidateHotSums();
            }
        });

        // A constant amount is shown but can be neither edited nor focused.
        enterSum.setEnabled(!amountIsConstant);
        enterSum.setFocusable(!amountIsConstant);

        if (!isHotButtonsActive()) {
            hotButtonsContainer.setVisibility(View.GONE);
        }

        // prepareRegions must run first, because initRegionSelectionUI builds its adapters from
        // taxRegions.get(0).
        if (getServiceCategoryID() == 20) {
            // выводим список налоговых адресов, которые нужно будет юзеру выбрать
            prepareRegions();
            initRegionSelectionUI(root);
        }

        // Runs after the service and serviceCode are resolved, since it reads both to configure
        // the fields.
        initCentralUI(root);

        // Paired with unregisterReceivers in onDestroy.
        registerReceivers();
        // Fills the payment method labels from the cached method. If no method is cached, this
        // is skipped and onViewCreated's null check handles it.
        if (activePaymentMethod != null) {
            onAccountChanged(activePaymentMethod);
        }
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreateView so the receiver no longer updates this
        // fragment's views.
        unregisterReceivers();
    }

    /**
     * Relabels all four chips and marks as selected the chip whose value, as text, equals the sum
     * field exactly. For example "50" selects the second chip, but "50.0" selects none. An
     * unselected first or second chip gets the special background when its value came from history
     * rather than the default.
     */
    private void invalidateHotSums() {
        firstHotSumChip.setText(String.valueOf(firstHotSum));
        secondHotSumChip.setText(String.valueOf(secondHotSum));
        thirdHotSumChip.setText(String.valueOf(thirdHotSum));
        fourthHotSumChip.setText(String.valueOf(fourthHotSum));

        firstHotSumChip.setBackgroundResource(String.valueOf(firstHotSum).equals(enterSum.getText().toString()) ? R.drawable.som_pay_chip_yellow : (firstHotSum == 20 ? R.drawable.som_pay_chip : R.drawable.som_pay_chip_special));
        secondHotSumChip.setBackgroundResource(String.valueOf(secondHotSum).equals(enterSum.getText().toString()) ? R.drawable.som_pay_chip_yellow : (secondHotSum == 50 ? R.drawable.som_pay_chip : R.drawable.som_pay_chip_special));
        thirdHotSumChip.setBackgroundResource(String.valueOf(thirdHotSum).equals(enterSum.getText().toString()) ? R.drawable.som_pay_chip_yellow : R.drawable.som_pay_chip);
        fourthHotSumChip.setBackgroundResource(String.valueOf(fourthHotSum).equals(enterSum.getText().toString()) ? R.drawable.som_pay_chip_yellow : R.drawable.som_pay_chip);

        firstHotSumChip.setTextColor(getResources().getColor(String.valueOf(firstHotSum).equals(enterSum.getText().toString()) ? R.color.darkGrey : R.color.primaryTextColor));
        secondHotSumChip.setTextColor(getResources().getColor(String.valueOf(secondHotSum).equals(enterSum.getText().toString()) ? R.color.darkGrey : R.color.primaryTextColor));
        thirdHotSumChip.setTextColor(getResources().getColor(String.valueOf(thirdHotSum).equals(enterSum.getText().toString()) ? R.color.darkGrey : R.color.primaryTextColor));
        fourthHotSumChip.setTextColor(getResources().getColor(String.valueOf(fourthHotSum).equals(enterSum.getText().toString()) ? R.color.darkGrey : R.color.primaryTextColor));
    }

    /**
     * Copies the stored requisite, not whatever is currently typed in the field.
     */
    private void copyRequisite() {
        ClipboardUtil.INSTANCE.copyText(getContext(), getRequisite());
        Toast.makeText(getContext(), getString(R.string.copied), Toast.LENGTH_SHORT).show();
        App.logEvent("Requisite_Copied");
    }

    /**
     * The number comes back through onActivityResult under REQUEST_CODE_SELECT_CONTACT.
     */
    private void selectFromContacts(View v) {
        Intent intent = new Intent(getActivity(), SelectContactActivity.class);
        startActivityForResult(intent, REQUEST_CODE_SELECT_CONTACT);
        App.logEvent("Select_Contact", new EventData("From", "Payment Page"));
    }

    /**
     * The sheet opens with the current account preselected and editing turned off. Passing this as
     * the listener routes the choice to onAccountChanged.
     */
    private void openPaymentMethods() {
        SelectAccountBottomSheet dialog = new SelectAccountBottomSheet();
        dialog.setEditingEnabled(false);
        dialog.init(this, activePaymentMethod);
        dialog.show(getChildFragmentManager(), "select_account");
    }

    /**
     * Pairs with the update request that onViewCreated broadcasts when no account is cached; the
     * reply arrives in balanceReceiver.
     */
    private void registerReceivers() {
        getContext().registerReceiver(balanceReceiver, new IntentFilter("balance.kg.balance_updated_event"));
    }

    private void unregisterReceivers() {
        getContext().unregisterReceiver(balanceReceiver);
    }

    /**
     * Reloads the account from cache on each broadcast. It shows the balance in som units only
     * when the account type has a balance, otherwise a dash. It then dismisses the progress dialog
     * shown in onViewCreated.
     */
    private BroadcastReceiver balanceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            activePaymentMethod = CacheHelper.getActivePaymentMethod(getContext());

            if (activePaymentMethod.getType().getHasBalance()) {
                availableSum.setText(getString(R.string.soms, String.valueOf(activePaymentMethod.getBalance())));
            } else {
                availableSum.setText("-");
            }

            progress.dismiss();
        }
    };

    /**
     * The list is not used here; it is only forwarded to the confirmation page.
     */
    public void setNumbersToNotify(List<String> numbersToNotify) {
        this.numbersToNotify = numbersToNotify;
    }

    /**
     * Parses the raw tax_regions JSON with Gson. linkItems is called before the regions are
     * exposed. If an IOException occurs, taxRegions keeps its previous value.
     */
    private void prepareRegions() {
        InputStream is = getResources().openRawResource(R.raw.tax_regions);
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
            Gson gson = new Gson();
            RegionsCollection collection = gson.fromJson(reader, RegionsCollection.class);
            collection.linkItems();
            taxRegions = collection.getRegions();
        } catch (IOException ignored) {
        }
    }

    /**
     * Reveals the tax address block and wires three spinners: region, district and village. The
     * district and village adapters start with the first region's first district.
     */
    private void initRegionSelectionUI(View root) {
        root.findViewById(R.id.fragment_pay_one_region_selection_fields).setVisibility(View.VISIBLE);
        addressRegionSpinner = root.findViewById(R.id.fragment_pay_one_tax_region_spinner);
        addressDistrictSpinner = root.findViewById(R.id.fragment_pay_one_tax_district_spinner);
        addressVillageSpinner = root.findViewById(R.id.fragment_pay_one_tax_village_spinner);
        regionsSpinnerAdapter = new ListSpinnerAdapter<>(getContext(), taxRegions);
        districtsSpinnerAdapter = new ListSpinnerAdapter<>(getContext(), taxRegions.get(0).districts);
        villagesSpinnerAdapter = new ListSpinnerAdapter<>(getContext(), taxRegions.get(0).districts.get(0).villages);
        addressRegionSpinner.setAdapter(regionsSpinnerAdapter);
        addressDistrictSpinner.setAdapter(districtsSpinnerAdapter);
        addressVillageSpinner.setAdapter(villagesSpinnerAdapter);

        addressRegionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Picking a region reloads its districts, then reloads villages for the district
                // that stays selected.
                int selectedRegion = (int) addressRegionSpinner.getSelectedItemId();
                // дистрикты
                districtsSpinnerAdapter.setValues(taxRegions.get(selectedRegion).districts);
                districtsSpinnerAdapter.notifyDataSetChanged();
                int selectedDistrictId = (int) addressDistrictSpinner.getSelectedItemId();
                // еще бывает, что районов меньше, чем их ID получилось, потому что нужно перейти на другой регион.
                // в таких целях, берем ID последнего района
                if (taxRegions.get(selectedRegion).districts.size() < selectedDistrictId + 1) {
                    selectedDistrictId = taxRegions.get(selectedRegion).districts.size() - 1;
                }
                // села
                villagesSpinnerAdapter.setValues(taxRegions.get(selectedRegion).districts.get(selectedDistrictId).villages);
                villagesSpinnerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Picking a district reloads only the villages, using the current region and district
        // indexes.
        addressDistrictSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                int selectedRegion = (int) addressRegionSpinner.getSelectedItemId();
                int selectedDistrict = (int) addressDistrictSpinner.getSelectedItemId();
                // Заполняем адаптер сёл
                villagesSpinnerAdapter.setValues(taxRegions.get(selectedRegion).districts.get(selectedDistrict).villages);
                villagesSpinnerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    public boolean isHotButtonsActive() {
        return hotButtonsActive;
    }

    public void setHotButtonsActive(boolean hotButtonsActive) {
        this.hotButtonsActive = hotButtonsActive;
    }

    /**
     * Updates the shared account and its labels. For the two balance-bearing types the balance is
     * shown as a bare number; for the three card types a dash is shown and the name is formatted
     * with the account. A type outside these five cases leaves the previous texts in place.
     */
    @Override
    public void onAccountChanged(@NonNull PaymentMethod paymentMethod) {
        activePaymentMethod = paymentMethod;
        App.logEvent("Toggle_Account",
                new EventData("Account", activePaymentMethod.getType().name()),
                new EventData("AtPaymentScreen", "Yes"));
        paymentMethodNumber.setText(activePaymentMethod.getAccount());
        // обновляем информацию на UI
        switch (paymentMethod.getType()) {
            case BEELINE:
                availableSum.setText(String.valueOf(activePaymentMethod.getBalance()));
                paymentMethodName.setText(getString(R.string.my_account));
                break;
            case DOS:
                availableSum.setText(String.valueOf(activePaymentMethod.getBalance()));
                paymentMethodName.setText(getString(R.string.electronic_wallet));
                break;
            case MASTERCARD:
                availableSum.setText("-");
                paymentMethodName.setText(getString(R.string.mastercard_s, paymentMethod.getAccount()));
                break;
            case VISA:
                availableSum.setText("-");
                paymentMethodName.setText(getString(R.string.visa_s, paymentMethod.getAccount()));
                break;
            case ELCART:
                availableSum.setText("-");
                paymentMethodName.setText(getString(R.string.elcart_s, paymentMethod.getAccount()));
                break;
        }
    }

    @Override
    public void onAddAccountClick() {
    // здесь нам не надо ничего делать
    }

    /**
     * Uses only cached history, with no network call. Orders are filtered to the active account's
     * server, then to this serviceId, before being shown and used for chips. The loader is hidden
     * whether or not a cache exists.
     */
    private void loadHistoryToGetDefaultAmounts() {
        HistoryResponse historyResponse = CacheHelper.getHistory(requireContext());
        if (historyResponse != null) {
            List<HistoryInfo> filteredValues = ServicesUtil.INSTANCE.checkProvider(historyResponse.getOrders(), activePaymentMethod.getType().getServer());

            List<HistoryInfo> forService = new ArrayList<>();

            for (HistoryInfo item : filteredValues) {
                // The service id is a nullable object, so null entries are skipped before
                // comparing it with the int id.
                if (item.getServiceId() != null && item.getServiceId() == serviceId) {
                    forService.add(item);
                }
            }

            onHistoryGetSuccess(forService);
        }

        previousPaymentsProgress.setVisibility(View.GONE);
    }

    /**
     * Only the first two orders seed the chips, with amounts truncated to int. The second is used
     * only if it differs from the first; for example 150.7 and 150.2 both become 150, so the
     * second chip keeps 50. An empty list changes nothing.
     */
    private void onHistoryGetSuccess(List<HistoryInfo> orders) {
        if (orders.size() > 0) {
            firstHotSum = (int) orders.get(0).getAmount();
            firstHotSumChip.setBackgroundResource(R.drawable.som_pay_chip_special);
            if (orders.size() > 1) {
                if ((int) orders.get(1).getAmount() != firstHotSum) {
                    secondHotSum = (int) orders.get(1).getAmount();
                    secondHotSumChip.setBackgroundResource(R.drawable.som_pay_chip_special);
                }
            }
            historyAdapter.addHistoryItems(orders);
            historyAdapter.notifyDataSetChanged();
            invalidateHotSums();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The stored time is logged with the PaymentProceed event in onNextClick.
        Times.INSTANCE.setOpenServiceTime(new Date());
        // Runs after onCreateView, so requisiteInvisible already reflects the service settings.
        if (contactButtonEnabled && isMobileNumberService(serviceId)) {
            selectContactBtn.setVisibility(requisiteInvisible ? View.GONE : View.VISIBLE);
            numberContainer.setVisibility(!requisiteInvisible ? View.VISIBLE : View.GONE);
        }

        // With no cached account, a progress dialog stays up until balanceReceiver gets the reply
        // to this broadcast.
        if (activePaymentMethod == null) {
            progress.show();
            getContext().sendBroadcast(new Intent("balance.kg.balance_update_needed_event"));
        } else {
            if (activePaymentMethod.getType().getHasBalance()) {
                availableSum.setText(getString(R.string.soms, String.valueOf(activePaymentMethod.getBalance())));
            } else {
                availableSum.setText("-");
            }
        }

        loadHistoryToGetDefaultAmounts();
    }

    @Override
    public void onClick(View v) {

        // The keyboard is hidden for every click, chips included, before the click is dispatched.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(nextButton.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        // A chip sets the sum text; the sum field's listeners then re-highlight the chips and
        // recompute the next button.
        switch (v.getId()) {
            case R.id.firstHotSumChip: {
                enterSum.setText(String.valueOf(firstHotSum));
                App.logEvent("Hot_Sum", new EventData("Sum", firstHotSum));
                break;
            }
            case R.id.secondHotSumChip: {
                enterSum.setText(String.valueOf(secondHotSum));
                App.logEvent("Hot_Sum", new EventData("Sum", secondHotSum));
                break;
            }
            case R.id.thirdHotSumChip: {
                enterSum.setText(String.valueOf(thirdHotSum));
                App.logEvent("Hot_Sum", new EventData("Sum", thirdHotSum));
                break;
            }
            case R.id.fourthHotSumChip: {
                enterSum.setText(String.valueOf(fourthHotSum));
                App.logEvent("Hot_Sum", new EventData("Sum", fourthHotSum));
                break;
            }
            case R.id.btnNextPayOneFragment: {
                onNextClick();
            }
            break;
        }
    }

    /**
     * The amount is checked against the category minimum first; only a valid amount leads to the
     * service check and the request.
     */
    private void onNextClick() {
        String amount = enterSum.getText();
        if (!isCorrectPaymentAmount(amount)) {
            Toast.makeText(getActivity(), getString(R.string.minimal_payment_amount_alert, getMinimalPaymentFor(categoryID)), Toast.LENGTH_SHORT).show();
            // сумма не прошла.
        } else {
            // When no service was resolved yet, it is looked up again here. If it still cannot
            // be found, a message is shown.
            if (service == null) {
                service = ServicesUtil.INSTANCE.getServiceById(serviceId);
            }
            if (service == null) {
                Toast.makeText(getActivity(), getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
            } else {
                App.logEvent("PaymentProceed", Times.INSTANCE.getOpenServiceTime(), new EventData("Name", service.getName()));
                // Stored so responseAccountInfo can send the same account on to the confirmation
                // page.
                numberPhone = getAccountId();
                accountInfo(numberPhone, serviceId, amount);
            }
        }
    }

    /**
     * Hides the form and shows the spinner until a response or error arrives. For the yaros_cafe
     * code the details map values are sent along; every other service uses the plain request. Both
     * results are delivered on the main thread, and the subscription is tracked so onStop can
     * cancel it.
     */
    private void accountInfo(String number, int serviceId, String amount) {
        progressBar.setVisibility(View.VISIBLE);
        linearLayout.setVisibility(View.GONE);
        if (serviceCode.equals("yaros_cafe")) {
            mCompositeDisposable.add(App.getWalletAPI(getContext()).accountYarosInfo(serviceId,
                    details.get("account"),
                    details.get("codeOrg"),
                    details.get("GUID"),
                    number,
                    amount,
                    activePaymentMethod.getId())
                    .compose(new ObserveOnMainThread<>())
                    .subscribe(this::responseAccountInfo, this::errorAccountInfo));
        } else {
            mCompositeDisposable.add(App.getWalletAPI(getContext()).accountInfo(serviceId, number, amount, activePaymentMethod.getId())
                    .compose(new ObserveOnMainThread<>())
                    .subscribe(this::responseAccountInfo, this::errorAccountInfo));
        }
    }

    // получаем данные об искомом аккаунте
    private void responseAccountInfo(Response<ResponseModel<PaymentData>> res) {
        // An HTTP success is split by server status. SUCCESS goes on to confirmation and leaves
        // the spinner up, because onStop restores the form later. FAIL and ERROR restore the form
        // and show a message. A non-successful HTTP response is reported as a connection problem.
        if (res.isSuccessful()) {
            if (res.body().getStatus() == ServerStatus.SUCCESS) {
                numberPhone = getAccountId();
                Address address = null;
                if (getServiceCategoryID() == 20) {
                    // The spinner item ids index taxRegions in the same way as in the spinner
                    // listeners.
                    int selectedRegion = (int) addressRegionSpinner.getSelectedItemId();
                    int selectedDistrict = (int) addressDistrictSpinner.getSelectedItemId();
                    int selectedVillage = (int) addressVillageSpinner.getSelectedItemId();
                    address = new Address(taxRegions.get(selectedRegion),
                            taxRegions.get(selectedRegion).districts.get(selectedDistrict),
                            taxRegions.get(selectedRegion).districts.get(selectedDistrict).villages.get(selectedVillage));
                }

                // Built from the rating and comment widgets, which initCentralUI shows only for
                // the yaros_cafe code.
                String comment = formatYarosComment();

                listener.openConfirmationPage(service, numberPhone, enterSum.getText().toString(), serviceId, res.body().getMessage(), title, comment, enterComment.getText(), numbersToNotify, icon, res.body().getData().getSmsSent(), res.body().getData(), address, activePaymentMethod, details);
            } else if (res.body().getStatus() == ServerStatus.FAIL || res.body().getStatus() == ServerStatus.ERROR) {
                progressBar.setVisibility(View.GONE);
                linearLayout.setVisibility(View.VISIBLE);
                String resultMessage = getString(R.string.service_problem);
                if (res.body().getMessage() != null) {
                    resultMessage = res.body().getMessage();
                }
                // A message inside data wins over the top-level message, which in turn wins over
                // the generic service_problem text.
                if (res.body() != null && res.body().getData() != null && res.body().getData().getMessage() != null) {
                    resultMessage = res.body().getData().getMessage();
                }
                Toast.makeText(getContext(), resultMessage, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getContext(), R.string.intertnet_problem, Toast.LENGTH_SHORT).show();
            progressBar.setVisibility(View.GONE);
            linearLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Joins a rating and free text. For example, rating 4 with "Tasty" gives "4/5. Tasty", and
     * rating 3.5 with no text gives "3/5". With no rating and no text it returns an empty string.
     */
    private String formatYarosComment() {
        StringBuilder comment = new StringBuilder();

        if (serviceRating.getRating() > 0) {
            comment.append(String.format(Locale.getDefault(), "%d/5", (int) serviceRating.getRating()));
        }

        if (!serviceComment.getText().isEmpty()) {
            if (comment.length() > 0) {
                comment.append(". ");
            }
            comment.append(serviceComment.getText());
        }

        return comment.toString();
    }

    /**
     * Any transport error restores the form and shows a long connection-problem toast.
     */
    private void errorAccountInfo(Throwable t) {
        progressBar.setVisibility(View.GONE);
        linearLayout.setVisibility(View.VISIBLE);
        Toast.makeText(getContext(), R.string.intertnet_problem, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Clearing cancels pending requests. Restoring the form here means that returning from the
     * confirmation page shows the inputs, not the spinner.
     */
    @Override
    public void onStop() {
        super.onStop();
        mCompositeDisposable.clear();
        progressBar.setVisibility(View.GONE);
        linearLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Must be called before onCreateView, which reads the flag once.
     */
    public void setAmountIsConstant(boolean amountIsConstant) {
        this.amountIsConstant = amountIsConstant;
    }

    public void setContactsButtonEnabled(boolean value) {
        this.contactButtonEnabled = value;
    }

    /**
     * Configures the number or requisite field, labels, prefill, masks and validation listeners.
     * It must run after service and serviceCode are set, because most branches depend on them.
     */
    private void initCentralUI(View root) {
        firstHotSumChip.setOnClickListener(this);
        secondHotSumChip.setOnClickListener(this);
        thirdHotSumChip.setOnClickListener(this);
        fourthHotSumChip.setOnClickListener(this);

        enterNumber = root.findViewById(R.id.enterNumberPhone);
        enterNumberService = root.findViewById(R.id.enterNumberService);
        labelRequisite = root.findViewById(R.id.label_ls);
        labelNumber = root.findViewById(R.id.label_number);

        // The keyboard action in either account field jumps to the sum field and reports the event
        // as handled.
        enterNumber.setOnEditorActionListener((v, actionId, event) -> {
            enterSum.requestFocus();
            return true;
        });

        enterNumberService.setOnEditorActionListener((v, actionId, event) -> {
            enterSum.requestFocus();
            return true;
        });

        // Mobile services use the masked number field; every other service uses the free requisite
        // field, which is locked when a requisite was supplied.
        if (isMobileNumberService(serviceId)) { // если это выбранный сервиса, то есть, связанный с мобильным
            enterNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
            enterNumber.setHint(R.string.mask_in_number);
            enterNumber.setMask(getString(R.string.mask_other));
            numberContainer.setVisibility(View.VISIBLE);
            requisiteContainer.setVisibility(View.GONE);
        } else {
            enterNumber.setVisibility(View.GONE);
            labelNumber.setVisibility(View.GONE);
            numberContainer.setVisibility(View.GONE);
            requisiteContainer.setVisibility(View.VISIBLE);
            labelRequisite.setVisibility(View.VISIBLE);
            labelNumber.setText(getString(R.string.requisite));
            enterNumberService.setText(getRequisite());
            if (getRequisite() != null && !getRequisite().isEmpty()) {
                enterNumberService.setEnabled(false);
            }
        }

        // The copy buttons appear only when a non-empty requisite was supplied; the field also
        // gets its value here.
        if (getRequisite() != null && !getRequisite().isEmpty()) {
            copyRequisiteBtn.setVisibility(View.VISIBLE);
            copyRequisiteBtn2.setVisibility(View.VISIBLE);
            if (isMobileNumberService(serviceId)) {
                enterNumber.setText(getRequisite().substring(3));
            } else {
                enterNumberService.setText(getRequisite());
            }
        } else {
            copyRequisiteBtn.setVisibility(View.GONE);
            copyRequisiteBtn2.setVisibility(View.GONE);
        }

        // Tax services label the field with the taxpayer number string instead of the default
        // label.
        if (getServiceCategoryID() == 20) {
            // налоги, тут нет лицевого счета, тут ИНН
            labelRequisite.setText(R.string.inn);
        }

        // Runs after the tax label, so a service's own requisite name wins over it.
        if (service != null && service.getRequisiteName() != null && !service.getRequisiteName().trim().isEmpty()) {
            labelRequisite.setText(service.getRequisiteName());
            labelNumber.setText(service.getRequisiteName());
        }

        // An amount of "0" is not shown; any other stored amount prefills the sum field.
        if (getPaymentAmount() != null && !getPaymentAmount().equals("0")) {
            enterSum.setText(getPaymentAmount());
        }

        // Each of the three fields recomputes the next button's state on every change.
        enterNumber.addTextChangedListener(new OnTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                invalidateNextButton();
            }
        });

        enterNumberService.addTextChangedListener(new OnTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                invalidateNextButton();
            }
        });

        enterSum.addTextChangedListener(new OnTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                invalidateNextButton();
            }
        });

        // если invisible Requisite, то мы тут настраиваем автозаполнение его внутри.
        // это значит, что поля не будут видны, они просто там будут заполнены.
        if (service != null && service.getRequisiteInvisible()) {
            if (isMobileNumberService(serviceId)) {
                if (enterNumber.getRawText().isEmpty()) {
                    if (service != null && service.getDefaultRequisite() != null) {
                        enterNumber.setText(service.getDefaultRequisite().substring(3));
                    } else {
                        enterNumber.setText("1");
                    }
                }
            } else { // если это не мобильный
                if (enterNumberService.getText().toString().isEmpty()) {
                    if (service != null && service.getDefaultRequisite() != null) {
                        enterNumberService.setText(service.getDefaultRequisite());
                    } else {
                        enterNumberService.setText("1");
                    }
                }
            }

            requisiteInvisible = (service != null && service.getRequisiteInvisible());
            enterNumber.setVisibility(View.GONE);
            requisiteContainer.setVisibility(View.GONE);
            labelNumber.setVisibility(View.GONE);
            numberContainer.setVisibility(View.GONE);
            labelRequisite.setVisibility(View.GONE);

            // invalidateNextButton at the end of this method recomputes the state, so an empty sum
            // still leaves the button disabled.
            nextButton.setEnabled(true);
        } else {
            // RequisiteMask - маска реквизита, которая задается в сервисе.
            if (ServicesUtil.INSTANCE.hasRequisiteMask(service)) {
                String mask = service.getRequisiteMask();
                if (!mask.isEmpty()) {
                    enterNumberService.setHint(mask);

                    MaskedTextChangedListener listener = new MaskedTextChangedListener(
                            RequisiteMasksUtil.INSTANCE.convert(mask), enterNumberService
                    );

                    enterNumberService.addTextChangedListener(listener);
                    enterNumberService.setOnFocusChangeListener(listener);

                    if (RequisiteMasksUtil.INSTANCE.hasOnlyNumbers(mask)) {
                        enterNumberService.setInputType(InputType.TYPE_CLASS_NUMBER);
                        enterNumberService.setKeyListener(RequisiteMasksUtil.INSTANCE.getDigitsForMask(mask));
                    }
                }
            }
        }

        // Refreshes the chips and the button once, after the prefills above, since those may
        // already have changed the fields.
        invalidateHotSums();
        invalidateNextButton();

        // The info block stays hidden unless the service has non-empty important info.
        if (service != null && service.getImportantInfo() != null && !service.getImportantInfo().isEmpty()) {
            importantInfo.setVisibility(View.VISIBLE);
            importantInfoText.setText(service.getImportantInfo());
        }

        // For the yaros_cafe code the quick sums are replaced by the rating and comment inputs
        // read in formatYarosComment.
        if (service != null && serviceCode.equals("yaros_cafe")) {
            hotButtonsContainer.setVisibility(View.GONE);
            commentAndRatingBlock.setVisibility(View.VISIBLE);
            enterComment.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Switches the fragment to another service after a contact's number matched it. The title,
     * icon, category and code are all refreshed. The number goes into the field as is when the
     * mask is mask_other, otherwise with "996" prepended.
     */
    private void changeService(Service service, String contactNumber) {
        setData(service.getImage(), service.getName(), service.getId(), service.getCategoryId());
        this.service = service;
        this.serviceCode = ServicesUtil.INSTANCE.getServiceCode(service.getId(), activePaymentMethod);
        Glide.with(getActivity()).load(icon).into(iconImage);
        titleTxt.setText(title);
        if (enterNumber.getMask().equals(getString(R.string.mask_other))) {
            enterNumber.setText(contactNumber);
        } else {
            enterNumber.setText("996" + contactNumber);
        }
    }

    /**
     * Clears the field, then looks up the service for the contact's number. A match with this
     * service fills the number without its first four characters. A match with another service
     * asks before switching, and no match shows a toast.
     */
    private void onContactNumberSelected(String contactNumber) {
        enterNumber.setText("");
        if (contactNumber != null) {
            String serviceCode = MobileOperatorsUtil.INSTANCE.getServiceCode(contactNumber);
            Service selectedService = ServicesUtil.INSTANCE.getServiceByCode(serviceCode, activePaymentMethod);

            if (selectedService != null) {
                if (selectedService.getId() == serviceId) {

                    enterNumber.setText(contactNumber.substring(4));
                } else {
                    // номер относится к другому сервису - спрашиваем, переключиться ли на него
                    DialogUtils.showInfoDialog(getContext(), getString(R.string.change_service_confirmation, selectedService.getName()), getString(R.string.yes), getString(R.string.no), () -> {
                        changeService(selectedService, contactNumber.substring(4));
                    });
                }
            } else {
                Toast.makeText(getActivity(), getString(R.string.cannot_recognize_this_number), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(), getString(R.string.cannot_recognize_this_number), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Reacts only to the contact picker with RESULT_OK and extras present; a missing number key
     * reaches onContactNumberSelected as null.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_SELECT_CONTACT) {
            if (resultCode == Activity.RESULT_OK) {
                if (data.getExtras() != null) {
                    String contactNumber = data.getExtras().getString("selected_contact_number", null);

                    onContactNumberSelected(contactNumber);
                }
            }
        }
    }

    /**
     * Enabled only when the sum is non-empty and some account source exists: 9 raw digits, a
     * non-empty requisite field, or any non-null requisite. An empty but non-null requisite also
     * satisfies the account part.
     */
    private void invalidateNextButton() {
        boolean isEnabled = (enterNumber.getRawText().length() == 9
                || !enterNumberService.getText().toString().isEmpty()
                || getRequisite() != null) && !enterSum.getText().toString().isEmpty();
        nextButton.setEnabled(isEnabled);
    }

    /**
     * Mobile services return the other_code prefix plus the raw digits. Other services return the
     * typed text untrimmed; trimming is used only for the emptiness test. When the field is empty,
     * the service default requisite is used, and last of all "1".
     */
    private String getAccountId() {
        if (isMobileNumberService(serviceId)) {
            if (!enterNumber.getRawText().isEmpty()) {
                return getString(R.string.other_code) + enterNumber.getRawText();
            }
        } else {
            if (!enterNumberService.getText().toString().trim().isEmpty()) {
                return enterNumberService.getText().toString();
            }
        }

        if (service != null && service.getDefaultRequisite() != null) {
            return service.getDefaultRequisite();
        }
        return "1";
    }

    /**
     * Reads the account from the cache on each call rather than using activePaymentMethod.
     */
    private boolean isMobileNumberService(int serviceId) {
        return MobileOperatorsUtil.INSTANCE.isMobileNumberService(CacheHelper.getActivePaymentMethod(getActivity()), serviceId);
    }

    /**
     * Text that is not numeric counts as an incorrect amount. The minimum depends on the category,
     * with 1 as the default.
     */
    private boolean isCorrectPaymentAmount(String amountText) {
        // Examples: "abc" throws NumberFormatException and yields false; "5" against a minimum of
        // 10 yields false.
        try {
            return amountText != null && !amountText.isEmpty() && Double.parseDouble(amountText) >= getMinimalPaymentFor(categoryID);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Uses the categoryID field as set by setData, not getServiceCategoryID; a missing category
     * gives a minimum of 1.
     */
    private int getMinimalPaymentFor(int categoryID) {
        return Category.MINIMAL_PAYMENTS_FOR_CATEGORY.get(categoryID, 1);
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setServiceId(int serviceID) {
        this.serviceId = serviceID;
    }

    public void setListener(PayListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the requisite after the basic fields; initCentralUI later shows it and turns on the
     * copy buttons.
     */
    public void setData(String icon, String title, int serviceId, String requisite) {
        setData(icon, title, serviceId);
        this.requisite = requisite;
    }

    public void setData(String icon, String title, int serviceId) {
        this.icon = icon;
        this.title = title;
        this.serviceId = serviceId;
    }

    /**
     * A null amount is ignored and the previous value is kept.
     */
    public void setPaymentAmount(String amount) {
        if (amount != null) {
            paymentAmount = amount;
        }
    }

    /**
     * Tries in order the explicit categoryID, the resolved service's category, and a lookup by
     * serviceId. It returns 0 when none of these gives a positive value.
     */
    private int getServiceCategoryID() {
        if (categoryID > 0) {
            return categoryID;
        }

        if (service != null && service.getCategoryId() > 0) {
            return service.getCategoryId();
        }

        if (serviceId > 0) {
            Service byId = ServicesUtil.INSTANCE.getServiceById(serviceId);
            if (byId != null) {
                return byId.getCategoryId();
            }
        }

        return 0;
    }

    /**
     * Also used by changeService, so the category and its minimum follow the new service.
     */
    public void setData(String icon, String title, int serviceId, int categoryId) {
        setData(icon, title, serviceId);
        this.categoryID = categoryId;
    }

    /**
     * A zero amount is skipped. Any other float is stored as text, for example 150f becomes
     * "150.0", which matches no chip in invalidateHotSums.
     */
    public void setData(String icon, String title, int serviceId, String requisite, float amount, int categoryId, List<String> numbersToNotify, Map<String, String> details) {
        setData(icon, title, serviceId, requisite);
        if (amount != 0d) {
            setPaymentAmount(String.valueOf(amount));
        }
        this.categoryID = categoryId;
        this.numbersToNotify = numbersToNotify;
        this.details = details;
    }

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getPaymentAmount() {
        return paymentAmount;
    }

    /**
     * Returns the value set by setData, setRequisite or a history repay; it may be null or empty.
     */
    public String getRequisite() {
        return requisite;
    }

    public void setRequisite(String requisite) {
        this.requisite = requisite;
    }

    public boolean getAmountIsConstant() {
        return amountIsConstant;
    }
}
