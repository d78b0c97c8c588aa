/*
 * Click handler that makes a tap on the moderation info screen behave like the system back key by
 * calling that screen's own back press.
 */
package app.moderation2;

import android.view.View;

import kg.onoi.smart_sdk.ui.video_moderation.VideoModerationInfoActivity;

public final class VideoModerationBackListener implements View.OnClickListener {
  public final VideoModerationInfoActivity activity;

  public VideoModerationBackListener(VideoModerationInfoActivity videoModerationInfoActivity) {
    this.activity = videoModerationInfoActivity;
  }

  @Override
  public final void onClick(View view) {
    this.activity.onBackPressed();
  }
}
