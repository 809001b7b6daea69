/*
 * Shows and edits per-track settings for up to eight channels. It builds eight TrackControl child
 * fragments, hides those beyond AppConfig.trackCount, and passes clicks, track events, dialog
 * results and delay-view changes to its helper listener classes. Those helpers read registers
 * through btService and send through paramSender, so both must be injected before any event fires.
 * onStop clears paramSender, so it has to be set again afterwards. The package-private fields are
 * the state shared with the helpers: currentTrack, the pair and link flags, and the lazily created
 * dialogs.
 */
package com.bravevel.rkeqchart_application_mini.track;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bravevel.rkeqchart_application_mini.R;
import com.bravevel.rkeqchart_application_mini.config.AppConfig;
import com.bravevel.rkeqchart_application_mini.config.TrackParams;
import com.bravevel.rkeqchart_application_mini.dialog.DelayDialog;
import com.bravevel.rkeqchart_application_mini.dialog.DelayDialogListener;
import com.bravevel.rkeqchart_application_mini.dialog.GainDialog;
import com.bravevel.rkeqchart_application_mini.dialog.ValueDialogListener;
import com.bravevel.rkeqchart_application_mini.service.BTService;
import com.bravevel.rkeqchart_application_mini.service.BtState;
import com.bravevel.rkeqchart_application_mini.util.ParamUtil;
import com.bravevel.rkeqchart_application_mini.util.PrefsUtil;
import com.bravevel.rkeqchart_application_mini.view.DelayView;
import com.bravevel.rkeqchart_application_mini.view.DelayViewCallback;

public final class TrackFragment extends android.app.Fragment {

  /**
   * The same index i is used for layouts, mute buttons, TrackControl(i) and every TrackParams
   * register array, so the entries of all these tables are matched by position.
   */
  private static final int[] trackLayoutIds =
      new int[] {R.id.layout_track_fl, R.id.layout_track_fr, R.id.layout_track_rl,
          R.id.layout_track_rr, R.id.layout_track_ml, R.id.layout_track_mr, R.id.layout_track_bl,
          R.id.layout_track_br};

  /**
   * These containers are the ones hidden when a track exceeds trackCount. The TrackControl
   * fragments themselves go into trackLayoutIds.
   */
  private static final int[] trackTabIds =
      new int[] {R.id.layout_track_1, R.id.layout_track_2, R.id.layout_track_3, R.id.layout_track_4,
          R.id.layout_track_5, R.id.layout_track_6, R.id.layout_track_7, R.id.layout_track_8};

  private static final int[] muteButtonIds =
      new int[] {R.id.btn_spk_mute_fl, R.id.btn_spk_mute_fr, R.id.btn_spk_mute_rl,
          R.id.btn_spk_mute_rr, R.id.btn_spk_mute_ml, R.id.btn_spk_mute_mr, R.id.btn_spk_mute_bl,
          R.id.btn_spk_mute_br};

  private LinearLayout[] trackLayouts;
  ToggleButton[] muteToggles;
  TrackControl[] trackControls;

  /**
   * The track that the dialogs act on. TrackSelectListener sets it before opening a dialog,
   * TrackDialogListener writes to its registers, and refreshSelection highlights it.
   */
  int currentTrack = 0;
  /**
   * Set to 0 before the delay dialog opens from a track and to 1 before it opens from the link
   * toggle.
   */
  int delayDialogMode;
  // 前左右声道是否链接的标志，同理下面一组是后左右声道的链接标记
  int frontPair = 0;
  /**
   * A nonzero flag makes TrackSelectListener.onEnableChanged copy an enable change to the partner
   * track: rear pairs tracks 2 and 3, mid pairs 4 and 5, bottom pairs 6 and 7.
   */
  int rearPair = 0;
  int midPair = 0;
  int bottomPair = 0;
  int linkMode = 0;

  GainDialog gainDialog;
  DelayDialog delayDialog;

  // 车辆图片
  private ImageView carImage;

  DelayView delayView;
  // 延时视图所在的布局
  private LinearLayout delayViewLayout;

  TextView delayCustomText;
  TextView delayMoveText;
  // 延迟调整模式选择
  private LinearLayout delayModeLayout;

  Button delayResetButton;
  private LinearLayout delayResetLayout;

  // 各声道链接开关
  ToggleButton linkToggle;

  BTService btService;
  ParamSender paramSender;

  /**
   * The listeners are built during field initialisation with this, so they exist before
   * onCreateView attaches them to views.
   */
  private View.OnClickListener clickListener = new TrackClickListener(this);

  // 点击每个声道控件时的响应
  private TrackListener trackSelectListener = new TrackSelectListener(this);

  // 延迟视图的回调
  private DelayViewCallback delayViewCallback = new DelayViewListener(this);

  ValueDialogListener gainListener = new TrackDialogListener(this);

  // 延迟对话框的监听器
  DelayDialogListener delayListener = new DelayDialogHandler(this);

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View layoutView =
        inflater.inflate(R.layout.fragment_general, container, false);

    // 初始化8个声道的布局
    trackLayouts = new LinearLayout[8];
    muteToggles = new ToggleButton[8];
    trackControls = new TrackControl[8];
    for (int i = 0; i < 8; i++) {
      trackLayouts[i] = layoutView.findViewById(trackTabIds[i]);
      muteToggles[i] = layoutView.findViewById(muteButtonIds[i]);
      muteToggles[i].setOnClickListener(clickListener);

      trackControls[i] = new TrackControl(i);
      trackControls[i].setListener(trackSelectListener);
    }

    // 添加TrackControl
    android.app.FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
    for (int i = 0; i < 8; i++) {
      transaction.add(trackLayoutIds[i], trackControls[i]);
    }
    // commit only schedules the adds, so the TrackControl views may not exist yet when
    // onCreateView returns.
    transaction.commit();

    // 隐藏超出声道数的布局
    for (int i = AppConfig.trackCount; i < 8; i++) {
      // For example, with trackCount 6, tabs 6 and 7 are hidden. A trackCount of 8 or more hides
      // none.
      trackLayouts[i].setVisibility(View.GONE);
    }

    delayModeLayout = layoutView.findViewById(R.id.layout_delay_mode);
    delayCustomText = layoutView.findViewById(R.id.tv_delay_custom);
    delayCustomText.setOnClickListener(clickListener);
    delayMoveText = layoutView.findViewById(R.id.tv_delay_move);
    delayMoveText.setOnClickListener(clickListener);

    delayResetLayout = layoutView.findViewById(R.id.layout_delay_reset);
    delayResetButton = layoutView.findViewById(R.id.btn_delay_reset);
    delayResetButton.setOnClickListener(clickListener);

    // 声道数大于6即不显示延迟模式选择与延迟重置布局
    if (AppConfig.trackCount > 6) {
      delayModeLayout.setVisibility(View.GONE);
      delayResetLayout.setVisibility(View.GONE);
    }
    carImage = layoutView.findViewById(R.id.iv_carpic);
    delayView = layoutView.findViewById(R.id.delay_view);
    delayView.setCallback(this.delayViewCallback);
    delayView.setRangeX(1.5f);
    delayView.setRangeY(1.7f);

    delayViewLayout = layoutView.findViewById(R.id.layout_delay_view);
    // 默认选择车辆图片
    showDelayMode(0);
    linkToggle = layoutView.findViewById(R.id.btn_link);
    linkToggle.setOnClickListener(clickListener);

    return layoutView;
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  /**
   * Needed before any helper sends a parameter. onStop sets it back to null.
   */
  public final void setParamSender(ParamSender paramSender) {
    this.paramSender = paramSender;
  }

  public final void setBtService(BTService btService) {
    this.btService = btService;
  }

  // 刷新所有声道的显示
  public final void refreshAll() {
    // Rereads every visible track's gain, delay, mute, enable flag and crossover type through
    // btService.getParam and pushes them into the controls. The selection highlight is redrawn
    // last. Nothing is sent.
    for (int i = 0; i < AppConfig.trackCount; i++) {
      updateGain(i);
      updateDelay(i);
      updateMute(i);
      updateLevel(i);
      updateCrossoverType(i);
    }
    refreshSelection();
  }

  /**
   * Copies only the enable flag from sourceTrack's level register to destTrack and keeps
   * destTrack's own gain. For example, an enabled source with a destination gain of 30 sends
   * makeLevel(true, 30) to the destination register.
   */
  public final void copyLevel(int sourceTrack, int destTrack) {
    int sourceLevelRegister = TrackParams.levelRegs[sourceTrack];
    int destLevelRegister = TrackParams.levelRegs[destTrack];
    int sourceLevel = this.btService.getParam(sourceLevelRegister);
    int paramValue = this.btService.getParam(destLevelRegister);
    int destGain = ParamUtil.getGain(paramValue);
    this.paramSender.sendParam(destLevelRegister,
        ParamUtil.makeLevel(ParamUtil.isEnabled(sourceLevel), destGain));
  }

  @Override
  public final void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    // Redraws the delay view each time the fragment becomes visible again.
    if (!hidden) {
      this.delayView.refresh();
    }
  }

  /**
   * Positions other than 0 and 1 leave the views as they are. INVISIBLE keeps the hidden panel's
   * space in the layout, so switching does not shift the other views.
   */
  final void showDelayMode(int position) {
    if (position == 0) {
      delayCustomText.setSelected(true);
      delayMoveText.setSelected(false);
      carImage.setVisibility(View.VISIBLE);
      delayViewLayout.setVisibility(View.INVISIBLE);
    } else if (position == 1) {
      delayCustomText.setSelected(false);
      delayMoveText.setSelected(true);
      carImage.setVisibility(View.INVISIBLE);
      delayViewLayout.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Clears the highlight on every visible track, then highlights currentTrack. With linking
   * enabled it also highlights the track linked to it; a result of -1 means there is none.
   */
  final void refreshSelection() {
    for (int i = 0; i < AppConfig.trackCount; i++) {
      trackControls[i].setTrackSelected(false);
    }
    trackControls[currentTrack].setTrackSelected(true);
    // 链接功能打开时，还需要将被链接的声道也选中
    if (BtState.isLinkEnabled()) {
      int linkedTrack = this.btService.getLinkedTrack(currentTrack);
      if (linkedTrack != -1) {
        trackControls[linkedTrack].setTrackSelected(true);
      }
    }
  }

  private void updateMute(int track) {
    int muteRegisterAddress = TrackParams.muteRegs[track];
    int muteParamValue = this.btService.getParam(muteRegisterAddress);
    // The toggle is set from the register value rather than from its own last state.
    muteToggles[track].setChecked(ParamUtil.isMuted(muteParamValue));
  }

  @Override
  public final void onStop() {
    // These coordinates are what DelayResetTask reads back on the next point restore.
    PrefsUtil.putFloat(getContext(), "app_data", "delay_view_x", this.delayView.getPointX());
    PrefsUtil.putFloat(getContext(), "app_data", "delay_view_y", this.delayView.getPointY());
    // 清除对ParamSender的引用
    this.paramSender = null;

    super.onStop();
  }

  public final void setLinkMode(int mode) {
    this.linkMode = mode;
  }

  /**
   * Like updateLevel, updateGain and updateCrossoverType, this reads one register for the given
   * track and pushes it into that TrackControl. The track must be 0 to 7.
   */
  final void updateDelay(int track) {
    int delayRegisterAddress = TrackParams.delayRegs[track];
    int delayValue = this.btService.getParam(delayRegisterAddress);
    this.trackControls[track].setDelay(delayValue);
  }

  final void updateLevel(int track) {
    int levelRegisterAddress = TrackParams.levelRegs[track];
    int paramValue = this.btService.getParam(levelRegisterAddress);
    this.trackControls[track].setTrackEnabled(ParamUtil.isEnabled(paramValue));
  }

  final void updateGain(int track) {
    int levelRegisterAddress = TrackParams.levelRegs[track];
    int levelValue = this.btService.getParam(levelRegisterAddress);
    int gainValue = ParamUtil.getGain(levelValue);
    // Reverses the 40 added in TrackDialogListener.onGainSet. A stored 45 shows as 5, and stored
    // values of 40 or less show as they are.
    if (gainValue > 40) {
      gainValue -= 40;
    }
    this.trackControls[track].setGain(gainValue);
  }

  final void updateCrossoverType(int track) {
    int typeRegisterAddress = TrackParams.typeRegs[track];
    int crossoverType = this.btService.getParam(typeRegisterAddress);
    this.trackControls[track].setCrossoverType(crossoverType);
  }

  /**
   * Zeroes the track's filter and crossover registers, sets some of them again according to the
   * track's crossover type, then applies every register it touched. Writes go through
   * btService.setParam and applyParam, not paramSender. Each track owns four filterRegs entries
   * starting at track*4, and two crossoverRegs and two crossoverAuxRegs entries starting at
   * track*2. For example, track 3 uses filterRegs 12 to 15 and crossover entries 6 and 7.
   */
  public final void clearTrackSettings(int track) {
    // 清零所有滤波器
    for (int f = 0; f < 4; f++) {
      this.btService.setParam(TrackParams.filterRegs[(track << 2) + f], 0);
    }
    // 清零分频滤波器
    for (int p = 0; p < 2; p++) {
      this.btService.setParam(TrackParams.crossoverRegs[(track << 1) + p], 0);
      this.btService.setParam(TrackParams.crossoverAuxRegs[(track << 1) + p], 0);
    }
    // 根据该声道的分频类型重设相应的滤波器
    int crossoverType = this.btService.getParam(TrackParams.typeRegs[track]);
    // Types 1 to 6 and 22 set filter 0 with crossover slot 0. Types 7 to 12 and 23 set filter 1
    // with slot 1. Types 13 to 15 set filter 2 with slot 0, and 16 to 18 set filter 3 with slot 1.
    // Types 19 to 21 and 24 set filters 0 and 1 and both slots to a different value. Any other
    // type leaves everything at zero.
    switch (crossoverType) {
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 22:
        this.btService.setParam(TrackParams.filterRegs[track << 2], 25601);
        this.btService.setParam(TrackParams.crossoverRegs[track << 1], 25601);
        this.btService.setParam(TrackParams.crossoverAuxRegs[track << 1], 25601);
        break;

      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 23:
        this.btService.setParam(TrackParams.filterRegs[(track << 2) + 1], 25601);
        this.btService.setParam(TrackParams.crossoverRegs[(track << 1) + 1], 25601);
        this.btService.setParam(TrackParams.crossoverAuxRegs[(track << 1) + 1], 25601);
        break;

      case 13:
      case 14:
      case 15:
        this.btService.setParam(TrackParams.filterRegs[(track << 2) + 2], 25601);
        this.btService.setParam(TrackParams.crossoverRegs[track << 1], 25601);
        this.btService.setParam(TrackParams.crossoverAuxRegs[track << 1], 25601);
        break;

      case 16:
      case 17:
      case 18:
        this.btService.setParam(TrackParams.filterRegs[(track << 2) + 3], 25601);
        this.btService.setParam(TrackParams.crossoverRegs[(track << 1) + 1], 25601);
        this.btService.setParam(TrackParams.crossoverAuxRegs[(track << 1) + 1], 25601);
        break;

      case 19:
      case 20:
      case 21:
      case 24:
        this.btService.setParam(TrackParams.filterRegs[track << 2], 12801);
        this.btService.setParam(TrackParams.crossoverRegs[track << 1], 12801);
        this.btService.setParam(TrackParams.crossoverAuxRegs[track << 1], 12801);
        this.btService.setParam(TrackParams.filterRegs[(track << 2) + 1], 12801);
        this.btService.setParam(TrackParams.crossoverRegs[(track << 1) + 1], 12801);
        this.btService.setParam(TrackParams.crossoverAuxRegs[(track << 1) + 1], 12801);

      default:
        break;
    }
    // 滤波器参数作用
    for (int f = 0; f < 4; f++) {
      // Applying starts only after all writes, so each register is applied once with its final
      // value rather than the intermediate zero.
      this.btService.applyParam(TrackParams.filterRegs[(track << 2) + f]);
    }
    // 分频滤波器参数作用
    for (int p = 0; p < 2; p++) {
      this.btService.applyParam(TrackParams.crossoverRegs[(track << 1) + p]);
      this.btService.applyParam(TrackParams.crossoverAuxRegs[(track << 1) + p]);
    }
  }

  /**
   * Like the other pair setters, a nonzero value turns on the enable mirroring for that pair in
   * onEnableChanged.
   */
  public final void setFrontPair(int pair) {
    this.frontPair = pair;
  }

  public final void setRearPair(int pair) {
    this.rearPair = pair;
  }

  public final void setMidPair(int pair) {
    this.midPair = pair;
  }

  public final void setBottomPair(int pair) {
    this.bottomPair = pair;
  }

  /**
   * Unchecks the link toggle, sets the shared link state to 0 and marks every visible track
   * control as unlinked.
   */
  public final void resetLink() {
    this.linkToggle.setChecked(false);
    BtState.setLinkState(0);

    for (int i = 0; i < AppConfig.trackCount; i++) {
      trackControls[i].setUnlinked(true);
    }
  }
}
