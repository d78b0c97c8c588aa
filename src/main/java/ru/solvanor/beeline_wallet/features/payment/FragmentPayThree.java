/*
 * Shows the final screen after a payment, with the receipt number and sum, the service's important
 * info, and buttons to save a template, open the history, go to the main page, open the
 * check-printing instructions or claim a gift. newInstance sets the payment details on the fields
 * and copies them into the arguments. onCreateView restores them after recreation, binds the views
 * and wires the clicks. onViewCreated asks the gift API whether a gift applies, and onStart fills
 * in the receipt texts. For the service id held in Pay_Osh, a looping animated check cut from a
 * sprite sheet replaces the static image.
 */
package ru.solvanor.beeline_wallet.features.payment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import io.reactivex.disposables.CompositeDisposable;

import java.text.SimpleDateFormat;
import java.util.Date;

import kg.balance.commons.logger.EventData;

import retrofit2.Response;

import ru.solvanor.beeline_wallet.App;
import ru.solvanor.beeline_wallet.GlobalContext;
import ru.solvanor.beeline_wallet.R;
import ru.solvanor.beeline_wallet.RemoteConfigs;
import ru.solvanor.beeline_wallet.activities.ActivityHistoryPay;
import ru.solvanor.beeline_wallet.activities.TemplateFormActivity;
import ru.solvanor.beeline_wallet.activities.main.NewMainActivity;
import ru.solvanor.beeline_wallet.activities.maps.PrintCheckInstruction;
import ru.solvanor.beeline_wallet.activities.new_year_gift.NewYearGiftActivity;
import ru.solvanor.beeline_wallet.api.rxexts.ObserveOnMainThread;
import ru.solvanor.beeline_wallet.entities.CacheHelper;
import ru.solvanor.beeline_wallet.entities.PaymentMethod;
import ru.solvanor.beeline_wallet.entities.RequestGiftModel;
import ru.solvanor.beeline_wallet.entities.ResponseModel;
import ru.solvanor.beeline_wallet.entities.ServerStatus;
import ru.solvanor.beeline_wallet.entities.Service;
import ru.solvanor.beeline_wallet.listeners.PayListener;
import ru.solvanor.beeline_wallet.new_year_event.NewYearGift;
import ru.solvanor.beeline_wallet.utils.DialogUtils;
import ru.solvanor.beeline_wallet.utils.ServicesUtil;

public class FragmentPayThree extends Fragment implements View.OnClickListener {

    /**
     * Request code for the template form; onActivityResult matches it to hide the favourites
     * button.
     */
    private static int CODE_ADD_TO_FAVS = 5;
    /**
     * The sprite sheet is read as a grid of COUNT_X columns by COUNT_Y rows of FRAME_W x FRAME_H
     * pixel frames. 5 x 3 gives exactly NB_FRAMES = 15 frames, so the sheet has to cover at least
     * 900 x 540 pixels.
     */
    private static final int COUNT_X = 5;
    private static final int COUNT_Y = 3;
    private static final int FRAME_DURATION = 40; // in ms
    private static final int FRAME_H = 180; // pixels
    private static final int FRAME_W = 180; // pixels
    private static final int NB_FRAMES = 15;
    /**
     * Compared with serviceId in onCreateView; only this service gets the animated check, the date
     * line and the service name.
     */
    private static final int Pay_Osh = 1505;
    private TextView duringOneHour;
    private Integer extension;
    private TextView importantInfoText;
    private Button addToFavsBtn, goToMainPageBtn, goToHistoryBtn, checkPrintBtn;
    private TextView receiptNumber;
    /**
     * Frames cut from the sprite sheet by showAnimatedCheck; for other services it stays null.
     */
    private Bitmap[] bmps;
    /**
     * Holds the gift-request subscription so onDestroyView can cancel it.
     */
    private CompositeDisposable mCompositeDisposable;
    /**
     * Set only by a successful gift response; while it is null, a tap on the gift button shows an
     * error dialog.
     */
    private NewYearGift newYearGift;

    private View importantInfoBlock;

    private Service service;

    /**
     * Values are passed through setters and also kept in the arguments, so they survive if the
     * system recreates the fragment. The listener is not kept there.
     */
    public static FragmentPayThree newInstance(String number, String nameService, String amount, String billNumber
            , int serviceId, String serviceIcon, PayListener listener) {
        FragmentPayThree fragment = new FragmentPayThree();
        fragment.setListener(listener);
        fragment.setNameService(nameService);
        fragment.setNumber(number);
        fragment.setAmount(amount);
        fragment.setBillNumber(billNumber);
        fragment.setServiceId(serviceId);
        fragment.setServiceIcon(serviceIcon);
        // These keys have to match the ones read back in onCreateView.
        Bundle args = new Bundle();
        args.putString("number", number);
        args.putString("nameService", nameService);
        args.putString("amount", amount);
        args.putString("billNumber", billNumber);
        args.putInt("serviceId", serviceId);
        args.putString("serviceIcon", serviceIcon);
        fragment.setArguments(args);
        return fragment;
    }

    private TextView receiptSum;
    private TextView receiptText;

    private ImageView imgAn;
    private ImageView imgNone;

    private String amount;

    private String billNumber = "";

    private PayListener listener;
    private String nameService;
    private String number;
    private int serviceId;

    private String serviceIcon;

    private View getNewYearGiftButton;

    public String getNameService() {
        return nameService;
    }

    public String getNumber() {
        return number;
    }

    /**
     * A successful result from the template form hides the add-to-favourites button.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CODE_ADD_TO_FAVS && resultCode == Activity.RESULT_OK) {
            addToFavsBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Opens the template form with the service id, the paid requisite and the amount; its
            // result returns under CODE_ADD_TO_FAVS.
            case R.id.addSelected:
                Intent intent = new Intent(getActivity(), TemplateFormActivity.class);
                intent.putExtra("service_id", serviceId);
                intent.putExtra("requisite", number);
                intent.putExtra("amount", amount);
                startActivityForResult(intent, CODE_ADD_TO_FAVS);
                break;
            case R.id.go_to_main_page_btn:
                // After the system recreates the fragment the listener is null, so the main
                // activity is started directly instead.
                if (listener != null) listener.goToMainPage();
                else startActivity(new Intent(getActivity(), NewMainActivity.class));
                break;
            case R.id.go_to_history_btn:
                Intent i = new Intent(getActivity(), ActivityHistoryPay.class);
                i.putExtra("serviceId", serviceId);
                i.putExtra("image", serviceIcon);
                startActivity(i);
                break;
            case R.id.checkPrintBtn:
                openMap();
                break;
            case R.id.get_new_year_gift: // новогодний подарок
                if (newYearGift != null) {
                    App.logEvent("Open_Gift");
                    Intent i2 = new Intent(getActivity(), NewYearGiftActivity.class);
                    i2.putExtra("GIFT_TITLE", newYearGift.getTitle());
                    // The gift type travels as its enum constant name.
                    i2.putExtra("GIFT_TYPE", newYearGift.getGiftType().name());
                    i2.putExtra("GIFT_DESCRIPTION", newYearGift.getDescription());
                    startActivity(i2);
                } else {
                    DialogUtils.showAlertDialog(getContext(),
                            getString(R.string.gifts),
                            getString(R.string.unknown_error));
                }
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pay_three, container, false);

        // After recreation the fields are restored from the arguments.
        Bundle args = getArguments();
        // Arguments exist for every instance made by newInstance, but fields are lost only on
        // recreation, which a non-null saved state signals. setAmount is used so a missing amount
        // still becomes "0".
        if (args != null && savedInstanceState != null) {
            nameService = args.getString("nameService");
            number = args.getString("number");
            setAmount(args.getString("amount"));
            billNumber = args.getString("billNumber");
            serviceId = args.getInt("serviceId");
            serviceIcon = args.getString("serviceIcon");
        }
        nameService = getNameService();
        number = getNumber();
        // The result may be null; showData checks it before reading the important info.
        service = ServicesUtil.INSTANCE.getServiceById(serviceId, nameService);

        goToMainPageBtn = view.findViewById(R.id.go_to_main_page_btn);
        goToHistoryBtn = view.findViewById(R.id.go_to_history_btn);
        addToFavsBtn = view.findViewById(R.id.addSelected);
        getNewYearGiftButton = view.findViewById(R.id.get_new_year_gift); // новогодний подарок

        // While the stored pay counter is positive, each creation of this view lowers it by one,
        // and the step that reaches zero saves the saveFistPay flag. For example, 2 becomes 1 with
        // no flag, then 1 becomes 0 and the flag is set.
        if (CacheHelper.getCountPay(getActivity()) > 0) {
            CacheHelper.saveCountPay(getActivity(), CacheHelper.getCountPay(getActivity()) - 1);
            if (CacheHelper.getCountPay(getActivity()) == 0) {
                CacheHelper.saveFistPay(getActivity(), true);
            }
        }

        // A new container is made for each view and cleared in onDestroyView; onViewCreated adds
        // the gift request to it.
        mCompositeDisposable = new CompositeDisposable();

        receiptText = view.findViewById(R.id.fragment_payment_three_receipt_text);
        receiptSum = view.findViewById(R.id.fragment_payment_three_receipt_sum);
        receiptNumber = view.findViewById(R.id.fragment_pay_three_receipt_number);
        importantInfoBlock = view.findViewById(R.id.fragment_pay_three_important_info);
        importantInfoText = view.findViewById(R.id.fragment_pay_three_important_info_text);
        checkPrintBtn = view.findViewById(R.id.checkPrintBtn);
        duringOneHour = view.findViewById(R.id.during_one_hour);

        addToFavsBtn.setOnClickListener(this);
        goToMainPageBtn.setOnClickListener(this);
        goToHistoryBtn.setOnClickListener(this);
        checkPrintBtn.setOnClickListener(this);
        getNewYearGiftButton.setOnClickListener(this); // новогодний подарок

        PaymentMethod paymentMethod = CacheHelper.getActivePaymentMethod(getContext());
        // The check-printing button appears only when the active payment method's server type
        // reports isUmai.
        if (paymentMethod.getType().getServer().isUmai()) {
            checkPrintBtn.setVisibility(View.VISIBLE);
        } else {
            checkPrintBtn.setVisibility(View.GONE);
        }

        // The global flag is read once and reset, so the next receipt shows the favourites button
        // again.
        if (GlobalContext.savedInTemplates) {
            addToFavsBtn.setVisibility(View.GONE);
            GlobalContext.savedInTemplates = false;
        }

        System.out.println(service);
        System.out.println(serviceId);
        // For this service the static image gives way to the one-hour notice and the animated
        // check.
        if(serviceId == Pay_Osh){
            imgNone = view.findViewById(R.id.imgNone);
            imgNone.setVisibility(View.GONE);
            duringOneHour.setVisibility(View.VISIBLE);
            showAnimatedCheck(view);
        }
        return view;
    }

    private void openMap() {
        startActivity(new Intent(getContext(), PrintCheckInstruction.class));
    }

    /**
     * Rounds the amount to whole units for the gift request: "12.5" gives 13, "12.4" gives 12 and
     * null gives 0. Math.round returns a long, which is cast to int.
     */
    private int parseInt(String amount) {
        if (amount != null) {
            return (int)Math.round(Double.valueOf(amount));
        }
        return 0;
    }

    // gift request errors are ignored
    private void errorGift(Throwable throwable) {
    }

    // новогодний подарок
    private void responseGift(Response<ResponseModel<NewYearGift>> response) {
        // Only a non-null body with SUCCESS status shows the button. The gift is stored so a later
        // tap can pass on its title, type and description.
        if (response.body() != null && response.body().getStatus() == ServerStatus.SUCCESS) {
            showNewYearButton();
            newYearGift = response.body().getData();
            App.logEvent("Receive_Gift", new EventData("Type", newYearGift.getGiftType().name()));
        }
    }

    private void showAnimatedCheck(View view) {
        Date currentTime = new Date();
        // The pattern is day, full month name, a literal "в", then hour:minute on a 24-hour clock,
        // using the default locale.
        SimpleDateFormat df = new SimpleDateFormat("d MMMM 'в' H:mm");
        TextView text = view.findViewById(R.id.date_time);
        text.setVisibility(View.VISIBLE);
        text.setText(df.format(currentTime));
        receiptText.setVisibility(View.GONE);
        TextView timeOfPay = view.findViewById(R.id.time_of_pay);
        timeOfPay.setVisibility(View.VISIBLE);
        TextView nameOfService = view.findViewById(R.id.nameOfService);
        nameOfService.setVisibility(View.VISIBLE);
        nameOfService.setText(nameService);
        imgAn = view.findViewById(R.id.imgAn);
        imgAn.setVisibility(View.VISIBLE);
        // The frames are cut only when the helper returns a bitmap for CHECK.png.
        Bitmap img = new Animation().getBitmapFromAssets(getActivity(), "CHECK.png");
        if (img != null) {
            bmps = new Bitmap[NB_FRAMES];
            int nbBmp = 0;
            for (int i = 0; i < COUNT_Y; i++) {
                for (int j = 0; j < COUNT_X; j++) {
                    // Frame k sits at column k % 5 and row k / 5. Frame 7 is j = 2 and i = 1, cut
                    // from x = 360 and y = 180.
                    bmps[nbBmp] = Bitmap.createBitmap(img, j * FRAME_W, i * FRAME_H, FRAME_W, FRAME_H);
                    if (++nbBmp >= NB_FRAMES) break;
                }
            }
        }
        // Frames play forward and then in reverse, 30 frames of 40 ms each, so one back-and-forth
        // cycle lasts 1.2 s and repeats because one-shot is off. The first and last frames each
        // show twice in a row at the turns.
        final AnimationDrawable animation = new AnimationDrawable();
        animation.setOneShot(false);
        for (int i = 0; i < NB_FRAMES; i++) {
            animation.addFrame(new BitmapDrawable(getResources(), bmps[i]), FRAME_DURATION);
        }
        for(int i = NB_FRAMES - 1; i >= 0; i--){
            animation.addFrame(new BitmapDrawable(getResources(), bmps[i]), FRAME_DURATION);
        }
        // setBackground exists from API 16; older versions take setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < 16) {
            imgAn.setBackgroundDrawable(animation);
        } else {
            imgAn.setBackground(animation);
        }
        // Starting is posted to the view's queue so it runs after the view is attached; an
        // AnimationDrawable started earlier can stay on its first frame.
        imgAn.post(new Runnable() {

            @Override
            public void run() {
                animation.start();
            }
        });
    }

    private void showData() {
        // Called from onStart, so the texts are set again each time the fragment starts. The
        // important info block is only ever made visible here, never hidden.
        receiptNumber.setText(getString(R.string.receipt_number, billNumber));
        receiptSum.setText(getString(R.string.soms_short, amount));
        if (service != null && service.getImportantInfo() != null && !service.getImportantInfo().isEmpty())  { // важная информация
            importantInfoBlock.setVisibility(View.VISIBLE);
            importantInfoText.setText(service.getImportantInfo());
        }
    }

    private void showNewYearButton() {
        // The remote flag is checked again when the response arrives; when gifts are disabled, the
        // main-page button stays in place of the gift button.
        if (!RemoteConfigs.INSTANCE.getNewYearGiftDisabled()) {
            getNewYearGiftButton.setVisibility(View.VISIBLE); // новогодний подарок
            goToMainPageBtn.setVisibility(View.GONE);
        } else {
            getNewYearGiftButton.setVisibility(View.GONE);  // новогодний подарок
            goToMainPageBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        showData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels a gift request still in flight, so responseGift does not run against views of a
        // destroyed layout.
        mCompositeDisposable.clear();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The request is sent only when the remote config allows gifts. It carries the bill
        // number, the active payment method's type name, the registration phone number, the
        // rounded amount and the service id.
        if (!RemoteConfigs.INSTANCE.getNewYearGiftDisabled()) {
            PaymentMethod paymentMethod = CacheHelper.getActivePaymentMethod(requireContext());
            RequestGiftModel requestGiftModel = new RequestGiftModel(billNumber,
                    paymentMethod.getType().name(),
                    GlobalContext.numberPhoneRegistration,
                    parseInt(amount),
                    serviceId);
            // Results are delivered on the main thread because responseGift changes view
            // visibility.
            mCompositeDisposable.add(App.getNewYearGiftsAPI()
                    .checkForNewGifts(requestGiftModel)
                    .compose(new ObserveOnMainThread<>())
                    .subscribe(this::responseGift, this::errorGift)
            );
        }
    }

    /**
     * A null amount becomes "0", so the receipt sum and parseInt get "0" rather than null.
     */
    public void setAmount(String amount) {
        this.amount = amount;
        if (this.amount == null) {
            this.amount = "0";
        }
    }

    public void setBillNumber(String billNumber) {
        this.billNumber = billNumber;
    }

    public void setListener(PayListener listener) {
        this.listener = listener;
    }

    public void setNameService(String nameService) {
        this.nameService = nameService;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setServiceIcon(String serviceIcon) {
        this.serviceIcon = serviceIcon;
    }

    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }
}
