/*
 * Receives the track index chosen in DelayDialog, counting from 0.
 */
package com.bravevel.rkeqchart_application_mini.dialog;

public interface DelayDialogListener {
  void onTrackSelected(int track);
}
