/*
 * Handles TrackControl events. Each event first makes its track current and redraws the selection
 * highlight. Gain and delay requests share one GainDialog, switched by setMode 0 or 1, titled from
 * resources and preloaded with the register value. A track dialog request opens the DelayDialog
 * instead. Enable changes send the new flag for the track, for its fixed partner when that pair's
 * flag is set, and for its linked track when linking is on, each time keeping the existing gain.
 */
package com.bravevel.rkeqchart_application_mini.track;

import com.bravevel.rkeqchart_application_mini.R;
import com.bravevel.rkeqchart_application_mini.config.AppConfig;
import com.bravevel.rkeqchart_application_mini.config.TrackParams;
import com.bravevel.rkeqchart_application_mini.dialog.DelayDialog;
import com.bravevel.rkeqchart_application_mini.dialog.GainDialog;
import com.bravevel.rkeqchart_application_mini.service.BtState;
import com.bravevel.rkeqchart_application_mini.util.ParamUtil;

final class TrackSelectListener implements TrackListener {

  private TrackFragment fragment;

  TrackSelectListener(TrackFragment trackFragment) {
    this.fragment = trackFragment;
  }

  // 选定当前声道并打开增益对话框
  @Override
  public final void onGainRequest(int track) {
    // Must be set before the dialog is shown, because TrackDialogListener writes its result to the
    // registers of fragment.currentTrack.
    fragment.currentTrack = track;

    fragment.refreshSelection();
    if (fragment.gainDialog == null) {
      fragment.gainDialog = new GainDialog();
      fragment.gainDialog.setListener(fragment.gainListener);
    }
    if (!fragment.gainDialog.isAdded()) {
      // The dialog is shown only if not already added, but the mode, title and starting value are
      // set on every request, so a dialog that is already open is switched in place.
      fragment.gainDialog.show(fragment.getFragmentManager(), "dialog_style");
    }
    fragment.gainDialog.setMode(0);
    // 设定对话框标题
    StringBuilder sb = new StringBuilder(40);
    sb.append(fragment.getResources().getString(R.string.gain_title));
    // track_title is indexed by track number, so it needs an entry for every index up to 7.
    sb.append(fragment.getResources().getStringArray(R.array.track_title)[fragment.currentTrack]);
    fragment.gainDialog.setTitle(sb.toString());
    // 设定对话框初始显示值
    int levelRegisterAddress = TrackParams.levelRegs[fragment.currentTrack];
    int levelValue = fragment.btService.getParam(levelRegisterAddress);
    int gainValue = ParamUtil.getGain(levelValue);
    // The same subtraction of 40 as updateGain, so the dialog starts from the value the control
    // displays.
    if (gainValue > 40) {
      gainValue -= 40;
    }
    fragment.gainDialog.setGain(gainValue);
  }

  // 选定当前声道并打开延时编辑对话框
  @Override
  public final void onDelayRequest(int track) {
    fragment.currentTrack = track;

    fragment.refreshSelection();
    if (fragment.gainDialog == null) {
      fragment.gainDialog = new GainDialog();
      fragment.gainDialog.setListener(fragment.gainListener);
    }
    if (!fragment.gainDialog.isAdded()) {
      fragment.gainDialog.show(fragment.getFragmentManager(), "dialog_style");
    }
    // Delay requests reuse the gain dialog. Mode 1 selects delay editing, whose result comes back
    // through TrackDialogListener.onDelaySet.
    fragment.gainDialog.setMode(1);
    // 设定对话框标题
    StringBuilder sb = new StringBuilder(40);
    sb.append(fragment.getResources().getString(R.string.delay_title));
    sb.append(fragment.getResources().getStringArray(R.array.track_title)[fragment.currentTrack]);
    fragment.gainDialog.setTitle(sb.toString());
    // 设定对话框初始显示值
    int delayRegisterAddress = TrackParams.delayRegs[fragment.currentTrack];
    int delayValue = fragment.btService.getParam(delayRegisterAddress);
    // The delay is passed through raw, with no offset, unlike the gain.
    fragment.gainDialog.setDelay(delayValue);
  }

  // 设定是否启用当前声道，当链接开启时，将另一个被链接的声道也设定启用与否
  @Override
  public final void onEnableChanged(int track, boolean selected) {
    fragment.currentTrack = track;
    fragment.refreshSelection();
    int levelRegisterAddress = TrackParams.levelRegs[track];
    int levelValue = fragment.btService.getParam(levelRegisterAddress);
    int gainValue = ParamUtil.getGain(levelValue);
    // The gain is kept from the register and only the enable flag is replaced with selected.
    int newLevelValue = ParamUtil.makeLevel(selected, gainValue);
    fragment.paramSender.sendParam(levelRegisterAddress, newLevelValue);

    // 检查与其配对声道是否有链接关系，并同时设定另一个声道是否启用
    int trackPair = -1;
    // Fixed partners: 0 and 1 use frontPair, 2 and 3 rearPair, 4 and 5 midPair, 6 and 7
    // bottomPair. For example, disabling track 2 while rearPair is nonzero also disables track 3.
    // Any other track leaves trackPair at -1.
    switch (track) {
      case 0:
        if (fragment.frontPair != 0) {
          trackPair = 1;
        }
        break;
      case 1:
        if (fragment.frontPair != 0) {
          trackPair = 0;
        }
        break;
      case 2:
        if (fragment.rearPair != 0) {
          trackPair = 3;
        }
        break;
      case 3:
        if (fragment.rearPair != 0) {
          trackPair = 2;
        }
        break;
      case 4:
        if (fragment.midPair != 0) {
          trackPair = 5;
        }
        break;
      case 5:
        if (fragment.midPair != 0) {
          trackPair = 4;
        }
        break;
      case 6:
        if (fragment.bottomPair != 0) {
          trackPair = 7;
        }
        break;
      case 7:
        if (fragment.bottomPair != 0) {
          trackPair = 6;
        }
        break;
    }
    if (trackPair != -1) {
      int pairLevelRegisterAddress = TrackParams.levelRegs[trackPair];
      int pairLevelValue = fragment.btService.getParam(pairLevelRegisterAddress);
      int pairGainValue = ParamUtil.getGain(pairLevelValue);
      int newPairLevelValue = ParamUtil.makeLevel(selected, pairGainValue);
      fragment.paramSender.sendParam(pairLevelRegisterAddress, newPairLevelValue);

      fragment.updateLevel(trackPair);
    }

    // 链接模式开启时，声道4、5除外
    if (track != 4 && track != 5 && fragment.linkMode != 0) {
      for (int i = 0; i < 4; i++) {
        if (track != AppConfig.pairTracks[i]) {
          int pairTrack1 = AppConfig.pairTracks[i];
        }
      }
    }

    // 判断本声道是否被另一声道的数据链接，如果链接功能开启，则同时更新被链接声道的值
    if (BtState.isLinkEnabled()) {
      // This check is separate from the pair flags above, so one change can update both the fixed
      // partner and a linked track.
      int linkedTrack = fragment.btService.getLinkedTrack(track);
      if (linkedTrack != -1) {
        int linkedTrackReg = TrackParams.levelRegs[linkedTrack];
        int linkedGain = ParamUtil.getGain(fragment.btService.getParam(linkedTrackReg));
        int linkedLevelValue = ParamUtil.makeLevel(selected, linkedGain);
        // 发送启用/禁用该声道的字节
        fragment.paramSender.sendParam(linkedTrackReg, linkedLevelValue);
        fragment.updateLevel(linkedTrack);
      }
    }
  }

  // 选定当前声道并打开延迟对话框
  @Override
  public final void onTrackDialogRequest(int track) {
    // Mode 0 marks the delay dialog as opened from a track, as opposed to 1 when
    // TrackClickListener opens it from the link toggle.
    fragment.currentTrack = track;
    fragment.refreshSelection();

    fragment.delayDialogMode = 0;
    if (fragment.delayDialog == null) {
      fragment.delayDialog = new DelayDialog();
      fragment.delayDialog.setListener(fragment.delayListener);
    }
    if (!fragment.delayDialog.isAdded()) {
      fragment.delayDialog.show(fragment.getFragmentManager(), "dialog_style");
    }
  }
}
