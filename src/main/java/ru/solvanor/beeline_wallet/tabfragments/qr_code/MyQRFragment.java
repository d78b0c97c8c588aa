/*
 * Shows the user's payment QR code and payment link, and lets the user copy the link or share the
 * QR image. onCreateView wires the buttons, fills in the link text and starts QR generation on a
 * background thread. The bitmap is delivered to the image view on the main thread through a
 * BehaviorSubject. A progress spinner stays visible until generation ends. Both subscriptions live
 * in one CompositeDisposable that onDestroyView clears.
 */
package ru.solvanor.beeline_wallet.tabfragments.qr_code;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

import ru.solvanor.beeline_wallet.GlobalContext;
import ru.solvanor.beeline_wallet.R;
import ru.solvanor.beeline_wallet.utils.ClipboardUtil;
import ru.solvanor.beeline_wallet.utils.QRUtil;
import ru.solvanor.beeline_wallet.utils.ShareUtil;

public class MyQRFragment extends Fragment {

    private ImageView generationQRCode;
    private TextView paymentLink;
    private View txtQRCOde;

    /**
     * Side length in pixels passed to the QR generator; the encoded content is the registration
     * phone number alone, not the payment link.
     */
    private final int qRcodeWidth = 450;

    /**
     * Holds both subscriptions made in onCreateView so onDestroyView can drop them together.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    public MyQRFragment() {}

    /**
     * The arguments bundle is empty; it only gives the fragment a non-null argument set.
     */
    public static MyQRFragment getInstance() {
        Bundle args = new Bundle();
        MyQRFragment fragment = new MyQRFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    private String getPaymentLink() {
        // Built on every call from the current registration number; the same string is shown in
        // paymentLink and copied by shareLink.
        return  "https://wallet.example/p/" + GlobalContext.numberPhoneRegistration;
    }

    private void shareLink() {
        // Copies the link to the clipboard instead of opening a share sheet.
        ClipboardUtil.INSTANCE.copyText(getContext(),  getPaymentLink());
    }

    private void shareQrCode() {
        try {
            // Reads whatever drawable the image view holds at click time, so a click before
            // generation finishes has no bitmap to share and any failure is dropped.
            Bitmap bitmap = ((BitmapDrawable) generationQRCode.getDrawable()).getBitmap();

            ShareUtil.INSTANCE.shareBitmap(getContext(), bitmap, getString(R.string.share_qr_code));
        } catch (Exception e) {
        }
    }

    Observable<Bitmap> makeQrObservable() {
        // defer postpones makeQrFromText until subscription, so with subscribeOn(io) the encoding
        // runs off the main thread; a plain just would compute it here, on the calling thread.
        return Observable.defer(() -> Observable.just(QRUtil.INSTANCE.makeQrFromText(GlobalContext.numberPhoneRegistration, qRcodeWidth)));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.qr_code_read, container, false);

        generationQRCode = v.findViewById(R.id.qr_code_generation);

        v.findViewById(R.id.qr_code_read_share_qr_btn).setOnClickListener((qrCodeBtn) -> shareQrCode());
        v.findViewById(R.id.qr_code_read_share_link).setOnClickListener((linkBtn) -> shareLink());

        paymentLink = v.findViewById(R.id.payment_link);
        paymentLink.setText(getPaymentLink());

        txtQRCOde = v.findViewById(R.id.text_qr_code_generation);
        final ProgressBar progress = v.findViewById(R.id.progress_qr_code);
        txtQRCOde.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);

        // Relays the generated bitmap to the image view; its error handler ignores failures, so a
        // failed generation leaves the image empty.
        Subject<Bitmap> successImageObservable = BehaviorSubject.create();
        disposables.add(successImageObservable.subscribe(bitmap -> {
                generationQRCode.setImageBitmap(bitmap);
        }, throwable -> {}));
        // doOnTerminate runs on success and on error alike, and because it comes after observeOn
        // its view changes happen on the main thread.
        disposables.add(makeQrObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(
                        p -> {
                            progress.setVisibility(View.VISIBLE);
                            txtQRCOde.setVisibility(View.GONE);
                        }
                )
                .doOnTerminate(
                        () -> {
                            progress.setVisibility(View.GONE);
                            txtQRCOde.setVisibility(View.VISIBLE);
                        }
                )
                .subscribe(successImageObservable::onNext, successImageObservable::onError,
                        successImageObservable::onComplete));

        return v;
    }

    @Override
    public void onDestroyView() {
        // clear disposes both subscriptions so a late result cannot touch views that are gone,
        // while the container stays usable for the next onCreateView.
        disposables.clear();
        super.onDestroyView();
    }
}
