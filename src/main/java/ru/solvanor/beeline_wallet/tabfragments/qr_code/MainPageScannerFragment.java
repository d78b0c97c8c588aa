/*
 * Scanner screen that reads QR codes and linear barcodes, either live from the camera through
 * ZXing or from a gallery image through Firebase ML Kit. All decoded text goes to processBarcode
 * first, which tries to match utility-barcode readings to services of the active payment method.
 * QR text that matches no service is then tried as a link, a JSON payment template or a
 * 12-character code. The qrReadingDisabled flag keeps handleResult from acting on new frames while
 * a result is being handled; alert callbacks, onResume and onStart clear it. Camera permission is
 * requested when the view is created, and refusing it finishes the hosting activity.
 */
package ru.solvanor.beeline_wallet.tabfragments.qr_code;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetector;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetectorOptions;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kg.balance.commons.logger.EventData;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import ru.solvanor.beeline_wallet.App;
import ru.solvanor.beeline_wallet.CustomProgressFragmentDialog;
import ru.solvanor.beeline_wallet.R;
import ru.solvanor.beeline_wallet.Utils;
import ru.solvanor.beeline_wallet.dialogs.SelectDialog;
import ru.solvanor.beeline_wallet.entities.CacheHelper;
import ru.solvanor.beeline_wallet.entities.PaymentMethod;
import ru.solvanor.beeline_wallet.entities.PaymentTemplate;
import ru.solvanor.beeline_wallet.entities.Service;
import ru.solvanor.beeline_wallet.features.payment.PaymentLauncher;
import ru.solvanor.beeline_wallet.listeners.PermissionRequesterListener;
import ru.solvanor.beeline_wallet.plugins.barcode.BarcodeReadResult;
import ru.solvanor.beeline_wallet.plugins.barcode.UtilityBarcodeReader;
import ru.solvanor.beeline_wallet.utils.DeepLinkUtil;
import ru.solvanor.beeline_wallet.utils.DialogUtils;
import ru.solvanor.beeline_wallet.utils.PaymentAmountUtil;
import ru.solvanor.beeline_wallet.utils.PermissionRequester;
import ru.solvanor.beeline_wallet.utils.ServicesUtil;
import ru.solvanor.beeline_wallet.utils.TextUtil;

public class MainPageScannerFragment extends Fragment implements ZXingScannerView.ResultHandler {
    /**
     * Request code of the gallery pick intent; onActivityResult handles only results carrying it.
     */
    private static final int REQUEST_CODE_GALLERY = 113;

    private ZXingScannerView zxingView;
    private ImageView backButton;
    private View galleryBtn;
    private PaymentMethod activePaymentMethod;

    /**
     * Set to true while a scan result is being handled, so handleResult drops further frames until
     * a dialog callback, onResume or onStart resets it.
     */
    private boolean qrReadingDisabled = false;
    /**
     * Turns raw barcode text into candidate readings, each naming a service code, account and sum.
     */
    private UtilityBarcodeReader reader = new UtilityBarcodeReader();


    private CustomProgressFragmentDialog progress;
    private PermissionRequester cameraPermRequester;
    /**
     * Created anew on each gallery tap, so it stays null until the first tap;
     * onRequestPermissionsResult checks for that.
     */
    private PermissionRequester galleryPermRequester;

    /**
     * The rationaleShown flag is never reset. Once the rationale dialog has appeared, a later
     * denial shows no second alert for this fragment's lifetime.
     */
    private PermissionRequesterListener galleryRequesterListener = new PermissionRequesterListener() {
        private boolean rationaleShown = false;

        @Override
        public void onDeny(String permission) {
            if (!rationaleShown) {
                DialogUtils.showAlertDialog(getContext(), getString(R.string.gallery), getString(R.string.you_denied_using_files));
            }
        }

        @Override
        public void onGrant(String permission) {
            // The picked image comes back through onActivityResult under REQUEST_CODE_GALLERY.
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_CODE_GALLERY);
            App.logEvent("Read_QR_From_Gallery");
        }

        @Override
        public void onShouldShowRequestRationale(String permission) {
            rationaleShown = true;
            // The dialog's callback asks for the permission again, which can lead to onDeny with
            // rationaleShown already true.
            DialogUtils.showAlertDialog(getActivity(), getString(R.string.gallery), getString(R.string.we_need_read_files_permission),
                    () -> galleryPermRequester.request(getActivity()));
        }
    };

    /**
     * Without the camera the screen has no use, so every denial ends in finishing the activity:
     * after an explanatory alert the first time, directly once the rationale has been seen.
     */
    private PermissionRequesterListener cameraRequesterListener = new PermissionRequesterListener() {
        private boolean rationaleShown = false;

        @Override
        public void onDeny(String permission) {
            if (!rationaleShown) {
                DialogUtils.showAlertDialog(getContext(), getString(R.string.camera), getString(R.string.you_denied_using_camera),
                        () -> getActivity().finish());
            } else {
                getActivity().finish();
            }
        }

        // Nothing to do here; the camera is started in onResume, which checks the permission
        // itself.
        @Override
        public void onGrant(String permission) {

        }

        @Override
        public void onShouldShowRequestRationale(String permission) {
            rationaleShown = true;
            DialogUtils.showAlertDialog(getActivity(), getString(R.string.camera), getString(R.string.we_need_camera_permission_for_scanner),
                    () -> cameraPermRequester.request(getActivity()));
        }
    };


    /**
     * Factory with an empty argument bundle; the fragment reads no arguments.
     */
    public static MainPageScannerFragment getInstance() {
        Bundle args = new Bundle();
        MainPageScannerFragment fragment = new MainPageScannerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns null when the active payment method offers no service for the code; processBarcode
     * drops such readings.
     */
    private Service getService(String code) {
        return ServicesUtil.INSTANCE.getServiceByCode(code, activePaymentMethod);
    }

    private void onBackPressed(View v) {
        getActivity().finish();
    }

    /**
     * Reads the image path into a bitmap and runs ML Kit limited to the same three formats the
     * live ZXing view accepts. Only the first detected code is used: QR codes go through
     * processQr, other formats through processBarcode with an unknown-format alert on failure. The
     * progress dialog is dismissed in both the success and failure listeners.
     */
    private void onImageSelectedFromGallery(Uri selectedImage) {
        Bitmap bitmap = getPicture(selectedImage);
        if (bitmap != null) {
            progress.show();
            FirebaseVisionImage image = FirebaseVisionImage.fromBitmap(bitmap);
            FirebaseVisionBarcodeDetectorOptions options =
                    new FirebaseVisionBarcodeDetectorOptions.Builder()
                            .setBarcodeFormats(
                                    FirebaseVisionBarcode.FORMAT_QR_CODE,
                                    FirebaseVisionBarcode.FORMAT_CODE_128,
                                    FirebaseVisionBarcode.FORMAT_ITF)
                            .build();
            FirebaseVisionBarcodeDetector detector = FirebaseVision.getInstance()
                    .getVisionBarcodeDetector(options);

            detector.detectInImage(image)
                    .addOnSuccessListener(barcodes -> {
                        // With several codes in one image, only the first one the detector returns
                        // is handled.
                        if (barcodes.size() > 0) {
                            FirebaseVisionBarcode barcode = barcodes.get(0);
                            if (barcode.getFormat() == FirebaseVisionBarcode.FORMAT_QR_CODE) {
                                processQr(barcode.getDisplayValue());
                            } else {
                                if (!processBarcode(barcode.getDisplayValue())) {
                                    DialogUtils.showAlertDialog(getContext(), getString(R.string.scaner), getString(R.string.unknown_format_of_barcode), () -> {
                                        qrReadingDisabled = false;
                                        zxingView.resumeCameraPreview(MainPageScannerFragment.this);
                                    });
                                    App.logEvent("Utility_Barcode_Scan",
                                            new EventData("Result", "Fail"),
                                            new EventData("Error", "Unknown format"));
                                }
                            }
                        }else {
                            DialogUtils.showAlertDialog(getContext(), getString(R.string.scaner), getString(R.string.unknown_format_of_qr));
                        }
                        progress.dismiss();
                    })
                    .addOnFailureListener(e -> {
                        Toast.makeText(getContext(), "Fail", Toast.LENGTH_SHORT).show();
                        progress.dismiss();
                    });

        } else {
            Toast.makeText(getActivity(), R.string.cannot_open_image, Toast.LENGTH_SHORT).show();
        }
    }

    private void openGallery(View v) {
        // READ_EXTERNAL_STORAGE guards reading the picked file by its path in getPicture. A new
        // requester replaces the previous one on each tap.
        galleryPermRequester = new PermissionRequester(galleryRequesterListener, Manifest.permission.READ_EXTERNAL_STORAGE);
        galleryPermRequester.request(getActivity());

    }

    private void openPayActivity(BarcodeReadResult result, Service service) {
        // The sum is rounded up to a whole number before launching, for example 150.2 becomes
        // 151.0.
        new PaymentLauncher("Scanner").launch(getContext(), service, result.getAccount(), (float) Math.ceil(result.getSum()));
    }

    /**
     * Sets the read-blocking flag first, then maps each reading to a service and drops readings
     * with no match. One match launches directly; several open a chooser whose index maps back
     * into detectedServices, since the names list is built in the same order. Returns false when
     * nothing matched, leaving the flag set, so callers must show a dialog that clears it. If two
     * readings resolve to equal Service keys, the map keeps the later reading for both list
     * entries.
     */
    private boolean processBarcode(String barcode) {
        qrReadingDisabled = true;
        List<BarcodeReadResult> results = reader.detect(barcode.trim());

        List<Service> detectedServices = new ArrayList<>();
        Map<Service, BarcodeReadResult> serviceResults = new HashMap<>();
        for (BarcodeReadResult result : results) {
            Service s = getService(result.getService());
            if (s != null) {
                detectedServices.add(s);
                serviceResults.put(s, result);
            }
        }

        if (!detectedServices.isEmpty()) {
            if (detectedServices.size() == 1) {
                BarcodeReadResult result = serviceResults.get(detectedServices.get(0));
                serviceDetected(result, detectedServices.get(0));
            } else {
                List<String> serviceNames = new ArrayList<>();
                for (Service s : detectedServices) {
                    serviceNames.add(s.getName());
                }
                SelectDialog dialog = new SelectDialog(getContext(), getString(R.string.select_service), Utils.toStringArray(serviceNames), 0, selectedItem -> {
                    Service service = detectedServices.get(selectedItem);
                    BarcodeReadResult result = serviceResults.get(service);
                    serviceDetected(result, service);
                }, false);
                dialog.show();
            }

            // Logged as success as soon as any service matched, before the user picks one or any
            // payment starts.
            App.logEvent("Utility_Barcode_Scan",
                    new EventData("Result", "Success")
            );

            return true;
        }

        return false;
    }

    /**
     * The camera preview is stopped before handling, so no new frames arrive while an alert or
     * payment screen is up. A utility-barcode match takes priority over every QR interpretation
     * below.
     */
    private void processQr(String qrString) {
        qrReadingDisabled = false;

        zxingView.stopCameraPreview();

        if (processBarcode(qrString)) return;

        // The order of the checks matters: the UUID-like wrap must happen before the link test so
        // wrapped codes reach the deep-link handler. Only non-link text is then split by length.
        if (!qrString.isEmpty()) {
            qrReadingDisabled = true;
            Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(1000);
            // Matches 8-4-4-4-12 runs of word characters between word boundaries, each hyphen
            // optional, so 32 word characters with no hyphens also match. find() accepts a match
            // anywhere in the text, and the whole text, not just the match, is inserted into the
            // link.
            Pattern p = Pattern.compile("(\\b\\w{8}([-]|)\\w{4}([-]|)\\w{4}([-]|)\\w{4}([-]|)\\w{12}\\b)");
            Matcher m = p.matcher(qrString);
            if (m.find()) {
                qrString = String.format("https://wallet.example/pay/bishkek_petroleum?requisite=%s", qrString);
            }
            if (TextUtil.isValidLink(qrString)) {
                // A link the deep-link handler rejects is reported as an unknown QR format, and
                // scanning can resume.
                if (DeepLinkUtil.INSTANCE.processDeepLink(Uri.parse(qrString), getContext(), false, true, false)) {
                    App.logEvent("QR_LINK", new EventData("Result", "Success"));
                } else {
                    showAlertAndResumeScanner(getString(R.string.unknown_format_of_qr));
                }
            } else if (qrString.length() > 12) {
                try {
                    Gson gson = new GsonBuilder().create();
                    PaymentTemplate t = gson.fromJson(qrString, new TypeToken<PaymentTemplate>() {
                    }.getType());
                    // launch returns false when the template's service is not available, which
                    // shows a service-not-found alert instead.
                    boolean serviceFound = new PaymentLauncher("Scanner").launch(getContext(), t);
                    if (serviceFound) {
                        App.logEvent("ViewService",
                                new EventData("Name", t.getService().getName()),
                                new EventData("Source", "QR")
                        );
                        App.logEvent("QR_Scan", new EventData("Result", "Success"));
                    } else {
                        showAlertAndResumeScanner(getString(R.string.service_not_found));
                    }
                } catch (Exception e) {
                    showAlertAndResumeScanner(getString(R.string.unknown_format_of_qr));
                }
            } else if (qrString.length() == 12) {
                boolean serviceFound = new PaymentLauncher("Scanner").launch(getContext(), qrString);
                if (serviceFound) {
                    App.logEvent("QR_Scan", new EventData("Result", "Success"));
                } else {
                    showAlertAndResumeScanner(getString(R.string.service_not_found));
                    App.logEvent("QR_Scan", new EventData("Result", "Fail"), new EventData("Error", qrString));
                }
            } else {
                showAlertAndResumeScanner(getString(R.string.unknown_format_of_qr));
            }
        } else {
            showAlertAndResumeScanner(getString(R.string.unknown_format_of_qr));
        }
    }

    /**
     * Vibrates for one second, then either asks PaymentAmountUtil for the amount due or, when that
     * service code supports no lookup, opens payment with the sum read from the barcode. In the
     * lookup case the progress dialog stays up until the callback dismisses it, and the fetched
     * amount replaces the read sum through withNewSum.
     */
    private void serviceDetected(BarcodeReadResult result, Service detectedService) {
        Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(1000);
        if (PaymentAmountUtil.INSTANCE.amountCanBeRequested(result.getService())) {
            progress.show();

            PaymentAmountUtil.INSTANCE.requestAmount(
                    getContext(),
                    result.getService(),
                    detectedService.getId(), result.getAccount(),
                    (e) -> {
                        progress.dismiss();
                        openPayActivity(result.withNewSum(e), detectedService);
                        // The callback must return a value, and nothing reads it.
                        return null;
                    }
            );
        } else {
            openPayActivity(result, detectedService);
        }
    }

    /**
     * Closing the alert clears the read-blocking flag and resumes the preview with this fragment
     * as handler; the failure event carries the shown message as its error text.
     */
    private void showAlertAndResumeScanner(String error) {
        DialogUtils.showAlertDialog(getContext(), getString(R.string.scaner), error, () -> {
            qrReadingDisabled = false;
            zxingView.resumeCameraPreview(this);
        });
        App.logEvent("QR_Scan", new EventData("Result", "Fail"), new EventData("Error", error));
    }

    /**
     * Resolves the image URI to a file path via the MediaStore DATA column and decodes that file.
     * An empty or null cursor, a missing column, a null path or a decode error all end in null.
     * The cursor is closed even when reading it fails.
     */
    public Bitmap getPicture(Uri selectedImage) {
        try {
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            String picturePath;
            try {
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                picturePath = cursor.getString(columnIndex);
            } finally {
                cursor.close();
            }
            if (picturePath != null) return BitmapFactory.decodeFile(picturePath);
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    public void handleResult(Result rawResult) {
        if (qrReadingDisabled) return;
        if (rawResult.getBarcodeFormat() == BarcodeFormat.QR_CODE) {
            processQr(rawResult.getText());
        } else {
            if (!processBarcode(rawResult.getText())) {
                // The alert's callback is the only path that clears the flag and restarts the
                // preview after an unmatched barcode.
                DialogUtils.showAlertDialog(getContext(), getString(R.string.scaner), getString(R.string.unknown_format_of_barcode), () -> {
                    qrReadingDisabled = false;
                    zxingView.resumeCameraPreview(MainPageScannerFragment.this);
                });
                App.logEvent("Utility_Barcode_Scan",
                        new EventData("Result", "Fail"),
                        new EventData("Error", "Unknown format"));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick or any other request code is ignored.
        if (requestCode == REQUEST_CODE_GALLERY && resultCode == Activity.RESULT_OK) {
            Uri selectedImage = data.getData();
            onImageSelectedFromGallery(selectedImage);
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView;
        rootView = inflater.inflate(R.layout.qr_code, container, false);

        galleryBtn = rootView.findViewById(R.id.open_from_gallery_btn);

        zxingView = rootView.findViewById(R.id.surface_view_qr_code);
        // These formats match the ones given to ML Kit for gallery images, so both sources accept
        // the same codes.
        zxingView.setFormats(Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.ITF, BarcodeFormat.CODE_128));
        zxingView.setResultHandler(this);
        zxingView.setAutoFocus(true);
        // Aspect tolerance 0.3 lets the view pick a camera preview size whose aspect ratio differs
        // from the view's by up to that amount.
        zxingView.setAspectTolerance(0.3f);
        BarcodeDetector bd = new BarcodeDetector.Builder(getActivity())
                .setBarcodeFormats(0)
                .build();
        bd.release();

        backButton = rootView.findViewById(R.id.qr_close_btn);
        backButton.setOnClickListener(this::onBackPressed);
        galleryBtn.setOnClickListener(this::openGallery);
        activePaymentMethod = CacheHelper.getActivePaymentMethod(getContext());
        progress = new CustomProgressFragmentDialog(getContext(), false);

        cameraPermRequester = new PermissionRequester(cameraRequesterListener, Manifest.permission.CAMERA);
        cameraPermRequester.request(getActivity());

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the camera whenever the fragment leaves the foreground; onResume starts it
        // again.
        zxingView.stopCamera();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (galleryPermRequester != null) {
            galleryPermRequester.onResult(requestCode, permissions, grantResults);
        }
        if (cameraPermRequester != null) {
            cameraPermRequester.onResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Without camera permission the camera stays off; the permission flow started in
        // onCreateView is left to finish first.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            return;

        zxingView.startCamera();
        // Passing this fragment again as handler and clearing the flag lets a new scan be read
        // after returning from a dialog or a payment screen.
        zxingView.resumeCameraPreview(this);
        qrReadingDisabled = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clears the flag even when onResume returns early for lack of permission, so the first
        // frame after the camera starts is read.
        qrReadingDisabled = false;

    }
}
