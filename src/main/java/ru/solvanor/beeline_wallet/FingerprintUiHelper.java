/*
 * Runs fingerprint authentication through FingerprintManager and passes the outcome to a Callback.
 * A caller gets an instance from FingerprintUiHelperBuilder and calls startListening. That call
 * creates an AES/CBC key in the Android keystore, wraps an encrypting Cipher in a CryptoObject and
 * starts authenticate, with this object as the listener. Failure and help messages reach
 * Callback.onError, and Callback.clearErrors follows 1.6 seconds later; success cancels any
 * pending clear and posts onAuthenticated. stopListening cancels the request and sets
 * mSelfCancelled, so the error reported for that cancellation is not shown.
 */
package ru.solvanor.beeline_wallet;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

@TargetApi(Build.VERSION_CODES.M)
public class FingerprintUiHelper extends FingerprintManager.AuthenticationCallback {

    /**
     * Delay in milliseconds between showing a message and clearErrorsRunnable clearing it.
     */
    private static final long ERROR_TIMEOUT_MILLIS = 1600;

    /**
     * initCipher calls createKey on every start, so the key under this alias is generated anew
     * each time.
     */
    private static final String KEY_NAME = "my_key";
    private KeyStore mKeyStore;
    private KeyGenerator mKeyGenerator;
    private Cipher mCipher;

    /**
     * Initialize the {@link Cipher} instance with the created key in the {@link #createKey()}
     * method.
     *
     * @return {@code true} if initialization is successful, {@code false} otherwise.
     */
    private boolean initCipher() {
        // Every failure, including the SecurityException that createKey throws, ends in false, and
        // startListening then returns without listening or calling the callback.
        try {
            if (mKeyStore == null) {
                mKeyStore = KeyStore.getInstance("AndroidKeyStore");
            }
            // The key is generated before the store is loaded; load(null) must run before getKey
            // can read from the AndroidKeyStore instance.
            createKey();
            mKeyStore.load(null);
            SecretKey key = (SecretKey) mKeyStore
                    .getKey(KEY_NAME, null);
            mCipher = Cipher.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES + "/"
                            + KeyProperties.BLOCK_MODE_CBC + "/"
                            + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            // The initialised cipher is what startListening wraps in the CryptoObject passed to
            // authenticate.
            mCipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        }catch (Exception e) {
            return false;
        }
    }


    private void showError(CharSequence error) {
        mCallback.onError(error.toString());
        // Removing the pending clear first restarts the 1600 ms window. For example, a second
        // message shown 1 s after the first stays visible for a full 1.6 s, instead of being
        // cleared 0.6 s later.
        handler.removeCallbacks(clearErrorsRunnable);
        handler.postDelayed(clearErrorsRunnable, ERROR_TIMEOUT_MILLIS);
    }

    Runnable clearErrorsRunnable = new Runnable() {
        @Override
        public void run() {
            mCallback.clearErrors();
        }
    };

    public void createKey() {
        try {
            mKeyGenerator = KeyGenerator
                    .getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            // Set the alias of the entry in Android KeyStore where the key will appear
            // and the constrains (purposes) in the constructor of the Builder
            mKeyGenerator.init(new KeyGenParameterSpec.Builder(KEY_NAME,
                    KeyProperties.PURPOSE_ENCRYPT |
                            KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(
                            KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
            mKeyGenerator.generateKey();
        } catch (NoSuchProviderException | NoSuchAlgorithmException | InvalidAlgorithmParameterException e) {
            // Checked exceptions from key generation are rethrown as unchecked; initCipher catches
            // them as Exception.
            throw new SecurityException(e);
        }
    }


    /**
     * Builder class for {@link FingerprintUiHelper} that holds the {@link FingerprintManager}
     * and takes the other arguments in the {@link #build} method.
     */
    public static class FingerprintUiHelperBuilder {

        private final FingerprintManager mFingerPrintManager;

        public FingerprintUiHelperBuilder(FingerprintManager FingerprintManager) {
            mFingerPrintManager = FingerprintManager;
        }

        public FingerprintUiHelper build(Context context, Callback callback) {
            return new FingerprintUiHelper(mFingerPrintManager, context, callback);
        }
    }

    private final FingerprintManager mFingerprintManager;
    private final Callback mCallback;
    private CancellationSignal mCancellationSignal;

    /**
     * Set by stopListening so the error reported for that cancellation is ignored; every
     * startListening that reaches authenticate resets it to false.
     */
    private boolean mSelfCancelled;
    private final Context mContext;
    private final Handler handler;

    private FingerprintUiHelper(FingerprintManager fingerprintManager,
                                Context inContext, Callback callback) {

        mFingerprintManager = fingerprintManager;
        mCallback = callback;
        mContext = inContext;
        // The no-argument Handler binds to the constructing thread's Looper, so build must run on
        // a thread that has one, and the posted clears and success calls run there.
        handler = new Handler();
    }

    /**
     * Checks if our preconditions are fullfilled:
     *
     * <ol>
     * <li>Fingerprint hardware is detected on the device</li>
     * <li>At least one finger is enrolled for the phone</li>
     * <li>The keyguard is secure (has a secured pin, etc)</li>
     * </ol>
     */
    public boolean isFingerprintAuthAvailable() {

        // The checks run in order and stop at the first false, so the keyguard service is queried
        // only when hardware is present and a fingerprint is enrolled.
        return mFingerprintManager.isHardwareDetected()
                && mFingerprintManager.hasEnrolledFingerprints()
                && ((KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardSecure();
    }

    @Override
    public void onAuthenticationError(int errMsgId, final CharSequence errString) {
        // Errors that arrive after stopListening are dropped; all others go through showError with
        // the usual delayed clear.
        if (!mSelfCancelled) {
            showError(errString);
        }
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, final CharSequence helpString) {
        // Help hints are shown like errors and are also cleared after 1.6 s.
        showError(helpString);

    }

    @Override
    public void onAuthenticationFailed() {
        // A rejected finger shows the app's not-recognised string, with the same delayed clear as
        // other messages.
        showError(mContext.getResources().getString(
                R.string.pin_code_fingerprint_not_recognized));
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        // Cancelling the pending clear keeps clearErrors from running after success;
        // onAuthenticated is posted with no delay, so it runs on the Handler's thread after the
        // current message.
        handler.removeCallbacks(clearErrorsRunnable);
        handler.postDelayed(mCallback::onAuthenticated, 0);
    }


    public void startListening() {

        // Cipher setup, including key creation, comes before the availability check.
        if (!initCipher()) return;
        FingerprintManager.CryptoObject cryptoObject = new FingerprintManager.CryptoObject(mCipher);

        if (!isFingerprintAuthAvailable()) {
            return;
        }
        // A fresh CancellationSignal for each start lets stopListening cancel exactly this
        // request.
        mCancellationSignal = new CancellationSignal();
        mSelfCancelled = false;
        mFingerprintManager
                .authenticate(cryptoObject, mCancellationSignal, 0 /* flags */, this, null);
    }

    public void stopListening() {
        // The null check makes repeated calls, or a call before any listening started, do nothing.
        if (mCancellationSignal != null) {
            mSelfCancelled = true;
            mCancellationSignal.cancel();
            mCancellationSignal = null;
        }
    }

    /**
     * onError and clearErrors are driven by showError and its delayed runnable, and
     * onAuthenticated is posted on success.
     */
    public interface Callback {
        void onAuthenticated();

        void onError(String errString);

        void clearErrors();
    }
}
