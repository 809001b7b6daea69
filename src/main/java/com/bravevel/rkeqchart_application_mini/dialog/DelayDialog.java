/*
 * A track picker whose rows are the first trackCount names of the track_title array, so a row's
 * position equals its track index.
 */
package com.bravevel.rkeqchart_application_mini.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.bravevel.rkeqchart_application_mini.R;
import com.bravevel.rkeqchart_application_mini.config.AppConfig;

import java.util.Arrays;

/**
 * Lists the shown tracks; picking one hands its index to the listener, cancelling does nothing.
 */
public final class DelayDialog extends DialogFragment {

  private DelayDialogListener listener;

  public void setListener(DelayDialogListener listener) {
    this.listener = listener;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Arrays.copyOf cuts the list to trackCount, or pads it with null if trackCount exceeds the
    // array.
    String[] trackNames = Arrays.copyOf(getResources().getStringArray(R.array.track_title),
        AppConfig.trackCount);
    // The listener must be set before a row is tapped; the lambda reads it only at that moment.
    return new AlertDialog.Builder(getActivity())
        .setItems(trackNames, (dialog, which) -> listener.onTrackSelected(which))
        .setNegativeButton(android.R.string.cancel, null).create();
  }
}
