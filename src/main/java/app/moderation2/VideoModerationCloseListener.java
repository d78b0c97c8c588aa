/*
 * Close-button handler for the moderation info screen; a tap calls the screen's back press, so
 * closing and going back share one exit path.
 */
package app.moderation2;

import android.view.View;

import kg.onoi.smart_sdk.ui.video_moderation.VideoModerationInfoActivity;

public final class VideoModerationCloseListener implements View.OnClickListener {
  public final VideoModerationInfoActivity activity;

  public VideoModerationCloseListener(VideoModerationInfoActivity videoModerationInfoActivity) {
    this.activity = videoModerationInfoActivity;
  }

  @Override
  public final void onClick(View view) {
    this.activity.onBackPressed();
  }
}
