/*
 * Acts on the track picked in DelayDialog, using the fragment's state. currentTrack is the source,
 * and delayDialogMode decides whether a link is made as well.
 */
package com.bravevel.rkeqchart_application_mini.track;

import com.bravevel.rkeqchart_application_mini.dialog.DelayDialogListener;
import com.bravevel.rkeqchart_application_mini.service.BtState;

/**
 * Copies the current track's on/off state to the picked track and, when the link toggle opened the
 * dialog, links the two.
 */
final class DelayDialogHandler implements DelayDialogListener {

  private TrackFragment fragment;

  DelayDialogHandler(TrackFragment trackFragment) {
    this.fragment = trackFragment;
  }

  @Override
  public final void onTrackSelected(int track) {
    int currentTrack = fragment.currentTrack;
    // Picking the current track does nothing, which also keeps a track from being linked to
    // itself.
    if (track == currentTrack) {
      return;
    }
    fragment.copyLevel(currentTrack, track);
    fragment.updateLevel(track);
    // 由链接开关打开时，同时链接两个声道
    if (fragment.delayDialogMode == 1) {
      // The link is stored first; then both link marks are shown and the selection is redrawn.
      fragment.btService.setLinkedTrack(currentTrack, track);
      BtState.setLinkState(1);
      fragment.linkToggle.setChecked(true);
      fragment.trackControls[currentTrack].setUnlinked(false);
      fragment.trackControls[track].setUnlinked(false);
      fragment.refreshSelection();
    }
  }
}
