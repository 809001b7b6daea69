/*
 * Receives values confirmed in the gain/delay dialog. It writes them to the registers of
 * fragment.currentTrack, then refreshes that track's control from btService.
 */
package com.bravevel.rkeqchart_application_mini.track;

import com.bravevel.rkeqchart_application_mini.config.TrackParams;
import com.bravevel.rkeqchart_application_mini.dialog.ValueDialogListener;
import com.bravevel.rkeqchart_application_mini.util.ParamUtil;

final class TrackDialogListener implements ValueDialogListener {

  private TrackFragment fragment;

  TrackDialogListener(TrackFragment trackFragment) {
    this.fragment = trackFragment;
  }

  @Override
  public final void onGainSet(int gainValue) {
    // Positive gains are stored with 40 added, the reverse of updateGain, which subtracts 40 from
    // stored values above 40. For example, 5 is stored as 45 and shown as 5 again. Zero and
    // negative values pass through unchanged.
    if (gainValue > 0) {
      gainValue += 40;
    }
    // 发送增益调整信息
    int levelRegisterAddress = TrackParams.levelRegs[this.fragment.currentTrack];
    int paramValue = this.fragment.btService.getParam(levelRegisterAddress);
    // The current enable flag is read back from the register so that only the gain part changes.
    int levelValue = ParamUtil.makeLevel(ParamUtil.isEnabled(paramValue), gainValue);

    this.fragment.paramSender.sendParam(levelRegisterAddress, levelValue);
    this.fragment.updateGain(this.fragment.currentTrack);
  }

  @Override
  public final void onDelaySet(int delayValue) {

    int delayRegisterAddress = TrackParams.delayRegs[this.fragment.currentTrack];
    this.fragment.paramSender.sendParam(delayRegisterAddress, delayValue);
    this.fragment.updateDelay(this.fragment.currentTrack);
  }
}
