/*
 * One numeric entry dialog serves both values. The caller sets the title, the mode and the current
 * gain and delay. OK parses the text and routes it by mode to onGainSet or onDelaySet.
 */
package com.bravevel.rkeqchart_application_mini.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

/**
 * Edits a track's gain (mode 0) or delay (mode 1). The setters may run before the dialog is built:
 * their values are kept and used when it is.
 */
public final class GainDialog extends DialogFragment {

  private ValueDialogListener listener;
  /**
   * 0 edits the gain; any other value edits the delay.
   */
  private int mode;
  private String title;
  private int gain;
  private int delay;

  public void setListener(ValueDialogListener listener) {
    this.listener = listener;
  }

  public void setMode(int mode) {
    this.mode = mode;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setGain(int gain) {
    this.gain = gain;
  }

  public void setDelay(int delay) {
    this.delay = delay;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    EditText valueField = new EditText(getActivity());
    // The signed flag lets negative gains such as -3 be typed.
    valueField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
    valueField.setText(String.valueOf(mode == 0 ? gain : delay));
    return new AlertDialog.Builder(getActivity()).setTitle(title).setView(valueField)
        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
          int value;
          try {
            // Numbers beyond the int range also throw here, so they send nothing.
            value = Integer.parseInt(valueField.getText().toString());
          } catch (NumberFormatException e) {
            // 空白或不完整的数字不发送
            return;
          }
          // The value goes out unchecked; any range limit is left to the listener.
          if (mode == 0) {
            listener.onGainSet(value);
          } else {
            listener.onDelaySet(value);
          }
        }).setNegativeButton(android.R.string.cancel, null).create();
  }
}
