/*
 * Click handler that turns a tap on the video call request screen into that screen's own back
 * press, so its usual back handling runs.
 */
package app.moderation2;

import android.view.View;

import kg.onoi.smart_sdk.ui.video_moderation.VideoCallRequestActivity;

public final class VideoCallBackListener implements View.OnClickListener {
  public final VideoCallRequestActivity activity;

  public VideoCallBackListener(VideoCallRequestActivity videoCallRequestActivity) {
    this.activity = videoCallRequestActivity;
  }

  @Override
  public final void onClick(View view) {
    this.activity.onBackPressed();
  }
}
