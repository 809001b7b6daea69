/*
 * Receives a value typed in GainDialog, already parsed to an int.
 */
package com.bravevel.rkeqchart_application_mini.dialog;

public interface ValueDialogListener {
  void onGainSet(int gainValue);

  void onDelaySet(int delayValue);
}
