/*
 * A single click handler shared by the mute toggles, the two delay-mode labels, the delay reset
 * button and the link toggle. It matches the clicked view by reference against the fragment's
 * fields. Each match becomes a parameter send, a change of the visible delay panel, a point reset,
 * or opening or clearing the link dialog.
 */
package com.bravevel.rkeqchart_application_mini.track;

import android.view.View;

import com.bravevel.rkeqchart_application_mini.config.AppConfig;
import com.bravevel.rkeqchart_application_mini.config.TrackParams;
import com.bravevel.rkeqchart_application_mini.dialog.DelayDialog;
import com.bravevel.rkeqchart_application_mini.util.ParamUtil;

final class TrackClickListener implements View.OnClickListener {

  private TrackFragment fragment;

  TrackClickListener(TrackFragment trackFragment) {
    this.fragment = trackFragment;
  }

  @Override
  public final void onClick(View view) {
    // 静音按钮
    for (int i = 0; i < AppConfig.trackCount; i++) {
      // Only indices below AppConfig.trackCount are checked, so hidden toggles never match. A
      // ToggleButton flips its checked state before onClick runs, so the value sent is the new
      // state.
      if (view == this.fragment.muteToggles[i]) {
        int muteRegisterAddress = TrackParams.muteRegs[i];
        this.fragment.paramSender
            .sendParam(muteRegisterAddress, ParamUtil.muteValue(this.fragment.muteToggles[i].isChecked()));
      }
    }
    // 车辆图片/延迟可视化
    if (view == this.fragment.delayCustomText) {
      // Mode 0 shows the car image and mode 1 shows the draggable delay view.
      this.fragment.showDelayMode(0);
    } else if (view == this.fragment.delayMoveText) {
      this.fragment.showDelayMode(1);
    } else if (view == this.fragment.delayResetButton) {
      // Moves the point straight to the view's default coordinates, unlike DelayResetTask, which
      // may call showDefault.
      this.fragment.delayView
          .setPoint(this.fragment.delayView.getDefaultX(), this.fragment.delayView.getDefaultY());
    }
    // 链接开关
    else if (view == this.fragment.linkToggle) {
      // Switching the toggle on does not leave it on: it is unchecked again and the delay dialog
      // opens with delayDialogMode set to 1. Switching it off clears all links.
      if (this.fragment.linkToggle.isChecked()) {
        this.fragment.linkToggle.setChecked(false);
        this.fragment.delayDialogMode = 1;
        // The dialog is created once and reused. The isAdded check prevents showing it a second
        // time while it is already attached.
        if (this.fragment.delayDialog == null) {
          this.fragment.delayDialog = new DelayDialog();
          this.fragment.delayDialog.setListener(this.fragment.delayListener);
        }
        if (!this.fragment.delayDialog.isAdded()) {
          this.fragment.delayDialog.show(this.fragment.getFragmentManager(), "dialog_style");
        }
      } else {
        // Turning the toggle off clears the link state and marks every visible track control as
        // unlinked.
        this.fragment.resetLink();
      }
    }
  }
}
