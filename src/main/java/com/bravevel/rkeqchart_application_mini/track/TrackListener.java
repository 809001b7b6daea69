/*
 * Requests from one TrackControl, each carrying that control's track index.
 */
package com.bravevel.rkeqchart_application_mini.track;

public interface TrackListener {
  void onGainRequest(int track);

  void onDelayRequest(int track);

  void onEnableChanged(int track, boolean selected);

  void onTrackDialogRequest(int track);
}
