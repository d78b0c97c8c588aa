/*
 * Observes recognition results and passes each non-null one to the passport info activity for
 * display; null updates are dropped and leave the screen unchanged.
 */
package app.passport;

import androidx.lifecycle.Observer;

import kg.onoi.smart_sdk.models.RecognitionInfo;
import kg.onoi.smart_sdk.ui.passport_info.PassportInfoActivity;

public final class PassportInfoObserver<T> implements Observer<RecognitionInfo> {
    public final PassportInfoActivity activity;

    public PassportInfoObserver(PassportInfoActivity activity) {
        this.activity = activity;
    }

    @Override public void onChanged(RecognitionInfo recognitionInfo) {
        if (recognitionInfo != null) {
            PassportInfoActivity.showRecognitionInfo(activity, recognitionInfo);
        }
    }
}
