/*
 * Click handler for the video moderation info screen that passes the stored screen to the screen
 * class's static video call request whenever the view is tapped.
 */
package app.moderation2;

import android.view.View;

import kg.onoi.smart_sdk.ui.video_moderation.VideoModerationInfoActivity;

public final class VideoModerationActionListener implements View.OnClickListener {
  public final VideoModerationInfoActivity activity;

  public VideoModerationActionListener(VideoModerationInfoActivity videoModerationInfoActivity) {
    this.activity = videoModerationInfoActivity;
  }

  @Override
  public final void onClick(View view) {
    VideoModerationInfoActivity.requestVideoCall(this.activity);
  }
}
