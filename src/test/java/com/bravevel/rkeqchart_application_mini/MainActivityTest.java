/*
 * Runs MainActivity under Robolectric with one enabled adapter and one bonded device, then checks
 * each screen job by what reaches the device. Every frame the app writes to the socket is read
 * back from the shadow socket's sink and compared as a register=value string. start() settles the
 * launch and discards the frames sent so far, so each test sees only its own frames. frames()
 * drains the sink on each call. refresh() runs pause and resume, which makes MainActivity redraw
 * every track from the stored values.
 */
package com.bravevel.rkeqchart_application_mini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bravevel.rkeqchart_application_mini.config.AppConfig;
import com.bravevel.rkeqchart_application_mini.service.BTService;
import com.bravevel.rkeqchart_application_mini.service.BtState;
import com.bravevel.rkeqchart_application_mini.track.TrackFragment;
import com.bravevel.rkeqchart_application_mini.util.ParamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Each job of the track screen, run from MainActivity against a paired stand-in device. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  /**
   * The four layout slots of tracks 0 to 3; trackView looks up controls inside one of them.
   */
  private static final int[] SLOTS = {R.id.layout_track_fl, R.id.layout_track_fr,
      R.id.layout_track_rl, R.id.layout_track_rr};

  private BluetoothDevice device;
  private InputStream deviceInput;
  private ActivityController<MainActivity> controller;
  private MainActivity activity;

  @Before
  public void pairDevice() throws IOException {
    // Both values are static and outlive a test, so each test starts from six tracks and no link.
    AppConfig.trackCount = 6;
    BtState.setLinkState(0);
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    shadowOf(adapter).setEnabled(true);
    device = adapter.getRemoteDevice("00:11:22:33:44:55");
    shadowOf(adapter).setBondedDevices(Set.of(device));
    // The app's frames to the bonded device are read from this stream.
    deviceInput = shadowOf(device.createRfcommSocketToServiceRecord(null)).getOutputStreamSink();
  }

  /** Launches the app, lets the delay point's restore run, and drops the frames sent so far. */
  private List<String> start() throws IOException {
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    activity = controller.get();
    // Runs the tasks posted during launch, including those due within 300 ms.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    return frames();
  }

  /** The frames that the device received since the last call, each as "register=value". */
  private List<String> frames() throws IOException {
    List<String> frames = new ArrayList<>();
    // Only whole four-byte frames are read; a partial frame stays for the next call.
    while (deviceInput.available() >= 4) {
      // Java evaluates the left read first, so the first byte read is the high one.
      int register = deviceInput.read() << 8 | deviceInput.read();
      // The short cast restores the sign, so a value of -3 sent as 0xFFFD reads back as -3.
      short value = (short) (deviceInput.read() << 8 | deviceInput.read());
      frames.add(register + "=" + value);
    }
    return frames;
  }

  private TrackFragment fragment() {
    // TrackFragment was added with android.R.id.content as its container, so this id finds it.
    return (TrackFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
  }

  private View trackView(int track, int id) {
    return activity.findViewById(SLOTS[track]).findViewById(id);
  }

  private String trackText(int track, int id) {
    return ((TextView) trackView(track, id)).getText().toString();
  }

  private void click(View view) {
    view.performClick();
    // Idling runs whatever the click posted before the test looks at the result.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private void enterInDialog(String text) {
    // Assumes the latest dialog's custom view is a text field.
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    ((EditText) shadowOf(dialog).getView()).setText(text);
    click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
  }

  private void pickInDialog(int track) {
    // Taps a row of the latest list dialog by its position, which is the track index.
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(track);
    shadowOf(Looper.getMainLooper()).idle();
  }

  private void refresh() {
    // Pausing and resuming runs onResume, where MainActivity asks the fragment to refresh all
    // tracks.
    controller.pause().resume();
  }

  @Test
  public void startConnectsToThePairedDeviceAndHidesTracksFromTrackCount() throws IOException {
    // Four frames have already gone out at launch, before any touch.
    assertEquals(4, start().size());
    assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_track_6).getVisibility());
    assertEquals(View.GONE, activity.findViewById(R.id.layout_track_7).getVisibility());
    assertEquals(View.GONE, activity.findViewById(R.id.layout_track_8).getVisibility());
    assertEquals("FL", trackText(0, R.id.tv_track_name));
  }

  @Test
  public void withNothingPairedTheScreenOpensAndKeepsValues() throws IOException {
    // With nothing bonded, connect never runs, so values are only stored.
    shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.emptySet());
    assertTrue(start().isEmpty());
    click(activity.findViewById(R.id.btn_spk_mute_fl));
    refresh();
    // The mute survives the refresh because it was stored even though nothing was sent.
    assertTrue(((ToggleButton) activity.findViewById(R.id.btn_spk_mute_fl))
        .isChecked());
    assertTrue(frames().isEmpty());
  }

  @Test
  public void muteSendsTheToggleStateAndRefreshShowsTheStoredMute() throws IOException {
    start();
    click(activity.findViewById(R.id.btn_spk_mute_rl));
    // Track 2's mute register is 8 + 2.
    assertEquals(List.of("10=1"), frames());
    // Sets track 3's mute directly, so only the refresh can bring it to the toggle.
    activity.sendParam(11, 1);
    refresh();
    assertTrue(((ToggleButton) activity.findViewById(R.id.btn_spk_mute_rr))
        .isChecked());
  }

  @Test
  public void clearTrackSettingsSetsTheSlotsThatTheTypeSelects() throws IOException {
    start();
    // Stores type 7 for track 2, whose type register is 24 + 2; frames() then drops that frame.
    activity.sendParam(26, 7);
    frames();
    fragment().clearTrackSettings(2);
    // With that type, the four filter slots 40 to 43 go out first, then the crossover pairs 68/84
    // and 69/85.
    assertEquals(List.of("40=0", "41=25601", "42=0", "43=0", "68=0", "84=0", "69=25601",
        "85=25601"), frames());
  }

  @Test
  public void refreshShowsEachTracksStoredValues() throws IOException {
    start();
    // Track 1's level holds gain byte 45 with the on flag; the screen shows it as Gain 5, the
    // reverse of the gain dialog test.
    activity.sendParam(1, ParamUtil.makeLevel(true, 45));
    activity.sendParam(17, 230);
    activity.sendParam(25, 12);
    refresh();
    assertEquals("Gain 5", trackText(1, R.id.tv_track_gain));
    assertEquals("Delay 230", trackText(1, R.id.tv_track_delay));
    assertEquals("Type 12", trackText(1, R.id.tv_track_type));
    assertTrue(((CheckBox) trackView(1, R.id.cb_track_enable)).isChecked());
  }

  @Test
  public void turningATrackOnSendsItsFlagWithItsGainAndThePairFollows() throws IOException {
    start();
    activity.sendParam(0, ParamUtil.makeLevel(false, 3));
    // In this test, track 1 then follows track 0's on/off switch.
    fragment().setFrontPair(1);
    frames();
    click(trackView(0, R.id.cb_track_enable));
    // Track 0 keeps its gain of 3; track 1 was never set, so its gain reads 0.
    assertEquals(List.of("0=" + ParamUtil.makeLevel(true, 3), "1=" + ParamUtil.makeLevel(true, 0)),
        frames());
    assertTrue(((CheckBox) trackView(1, R.id.cb_track_enable)).isChecked());
  }

  @Test
  public void touchingATrackMovesTheHighlight() throws IOException {
    start();
    // Track 0 starts highlighted; the name's parent view carries the highlight.
    assertTrue(((View) trackView(0, R.id.tv_track_name).getParent()).isSelected());
    // A tap on the delay text alone moves the highlight.
    click(trackView(2, R.id.tv_track_delay));
    assertTrue(((View) trackView(2, R.id.tv_track_name).getParent()).isSelected());
    assertFalse(((View) trackView(0, R.id.tv_track_name).getParent()).isSelected());
  }

  @Test
  public void gainDialogSendsPositiveGainsShiftedAndKeepsTheOnFlag() throws IOException {
    start();
    activity.sendParam(1, ParamUtil.makeLevel(true, 0));
    frames();
    click(trackView(1, R.id.tv_track_gain));
    assertEquals("Gain FR", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    // The typed gain 5 is sent as gain byte 45 with the on flag kept, and -3 is sent as -3.
    enterInDialog("5");
    assertEquals(List.of("1=" + ParamUtil.makeLevel(true, 45)), frames());
    assertEquals("Gain 5", trackText(1, R.id.tv_track_gain));
    click(trackView(1, R.id.tv_track_gain));
    enterInDialog("-3");
    assertEquals(List.of("1=" + ParamUtil.makeLevel(true, -3)), frames());
    assertEquals("Gain -3", trackText(1, R.id.tv_track_gain));
    click(trackView(1, R.id.tv_track_gain));
    // Blank text makes parseInt throw, so no frame is sent.
    enterInDialog("");
    assertTrue(frames().isEmpty());
  }

  @Test
  public void delayDialogSendsTheDelayAndTheTrackShowsIt() throws IOException {
    start();
    click(trackView(3, R.id.tv_track_delay));
    enterInDialog("120");
    // Track 3's delay register is 16 + 3.
    assertEquals(List.of("19=120"), frames());
    assertEquals("Delay 120", trackText(3, R.id.tv_track_delay));
  }

  @Test
  public void pickingATrackCopiesTheOnFlagWithoutLinking() throws IOException {
    start();
    activity.sendParam(2, ParamUtil.makeLevel(true, 7));
    activity.sendParam(3, ParamUtil.makeLevel(false, 9));
    frames();
    click(trackView(2, R.id.tv_track_name));
    // Picking track 3 from track 2's name dialog copies only the on flag, so track 3 keeps its
    // gain of 9.
    pickInDialog(3);
    assertEquals(List.of("3=" + ParamUtil.makeLevel(true, 9)), frames());
    assertTrue(((CheckBox) trackView(3, R.id.cb_track_enable)).isChecked());
    // No link is made, because the dialog was opened from the name rather than from the link
    // toggle.
    assertEquals(View.GONE, trackView(3, R.id.tv_track_link).getVisibility());
  }

  @Test
  public void linkToggleLinksTwoTracksAndSwitchingItOffUnlinks() throws IOException {
    start();
    ToggleButton linkToggle = activity.findViewById(R.id.btn_link);
    click(linkToggle);
    // The toggle stays off until a track is picked.
    assertFalse(linkToggle.isChecked());
    // Picks track 1 while track 0 is current, which links the two.
    pickInDialog(1);
    assertTrue(linkToggle.isChecked());
    assertEquals(View.VISIBLE, trackView(0, R.id.tv_track_link).getVisibility());
    assertEquals(View.VISIBLE, trackView(1, R.id.tv_track_link).getVisibility());
    assertTrue(((View) trackView(1, R.id.tv_track_name).getParent()).isSelected());
    frames();
    click(trackView(1, R.id.cb_track_enable));
    // Switching on track 1 sends its own frame first, then its partner's.
    assertEquals(List.of("1=" + ParamUtil.makeLevel(true, 0), "0=" + ParamUtil.makeLevel(true, 0)),
        frames());

    // Switching the toggle off clears the link marks, and later changes to track 1 go out alone.
    click(linkToggle);
    assertFalse(linkToggle.isChecked());
    assertEquals(View.GONE, trackView(0, R.id.tv_track_link).getVisibility());
    click(trackView(1, R.id.cb_track_enable));
    assertEquals(List.of("1=" + ParamUtil.makeLevel(false, 0)), frames());
  }

  @Test
  public void linkingATrackAgainReplacesItsEarlierLink() {
    // Uses BTService directly, with no activity or device.
    BTService btService = new BTService();
    btService.setLinkedTrack(0, 1);
    btService.setLinkedTrack(2, 0);
    assertEquals(2, btService.getLinkedTrack(0));
    assertEquals(0, btService.getLinkedTrack(2));
    // Track 1 lost its partner when track 0 was linked to track 2.
    assertEquals(-1, btService.getLinkedTrack(1));
  }

  @Test
  public void delayModeTextsSwitchBetweenCarAndDelayView() throws IOException {
    start();
    click(activity.findViewById(R.id.tv_delay_move));
    // The move text switches to the delay view and stays selected; the custom text switches back.
    assertEquals(View.INVISIBLE, activity.findViewById(R.id.iv_carpic).getVisibility());
    assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_delay_view).getVisibility());
    assertTrue(activity.findViewById(R.id.tv_delay_move).isSelected());
    click(activity.findViewById(R.id.tv_delay_custom));
    assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_carpic).getVisibility());
    assertEquals(View.INVISIBLE, activity.findViewById(R.id.layout_delay_view).getVisibility());
  }

  /**
   * A single ACTION_DOWN is enough, since DelayView moves the point on every event; x and y are
   * fractions of the view's size.
   */
  private void touchDelayView(float x, float y) {
    View delayView = activity.findViewById(R.id.delay_view);
    long now = SystemClock.uptimeMillis();
    delayView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
        x * delayView.getWidth(), y * delayView.getHeight(), 0));
  }

  @Test
  public void draggingThePointSendsTheFrontAndRearDelays() throws IOException {
    start();
    click(activity.findViewById(R.id.tv_delay_move));
    touchDelayView(0, 0);
    // From the front-left corner of a 1.5 m by 1.7 m cabin the rear-right speaker is farthest.
    assertEquals(List.of("16=227", "17=77", "18=57", "19=0"), frames());
    // The track row shows the same value that went out for track 0.
    assertEquals("Delay 227", trackText(0, R.id.tv_track_delay));
    // Reset sends zeros, the delays of the centre point.
    click(activity.findViewById(R.id.btn_delay_reset));
    assertEquals(List.of("16=0", "17=0", "18=0", "19=0"), frames());
  }

  @Test
  public void theSavedPointComesBackAfterARestart() throws IOException {
    // On the first launch the restore sends the centre point's zero delays.
    assertEquals(List.of("16=0", "17=0", "18=0", "19=0"), start());
    touchDelayView(0.8f, 0.3f);
    List<String> moved = frames();
    // Destroying the activity and starting a new one forces the point to be restored rather than
    // kept in the view.
    controller.pause().stop().destroy();
    // The restored point must give the very same four frames.
    assertEquals(moved, start());
  }

  @Test
  public void aboveSixTracksTheDelayPartsAreHiddenAndSendNothing() throws IOException {
    // Set before start, so the launch already sees eight tracks.
    AppConfig.trackCount = 8;
    assertTrue(start().isEmpty());
    assertEquals(View.GONE, activity.findViewById(R.id.layout_delay_mode).getVisibility());
    assertEquals(View.GONE, activity.findViewById(R.id.layout_delay_reset).getVisibility());
    assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_track_8).getVisibility());
    // The delay view still takes touches, but no frame reaches the device.
    touchDelayView(0, 0);
    assertTrue(frames().isEmpty());
  }
}
