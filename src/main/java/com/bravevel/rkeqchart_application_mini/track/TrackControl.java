/*
 * A per-track fragment that keeps its values in fields and mirrors them onto its views through
 * show(), so the setters work before or after onCreateView. Taps on the name, gain and delay only
 * ask the listener to act. The enable box is the one control that changes its own state before
 * reporting it.
 */
package com.bravevel.rkeqchart_application_mini.track;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bravevel.rkeqchart_application_mini.R;

/**
 * One track's name, gain, delay, type and on/off switch. The values are kept, so they can be set
 * before the view exists, and shown once it does.
 */
public final class TrackControl extends Fragment {

  /**
   * Indexes the track_title array for the name, and is passed back with every listener call.
   */
  private final int track;
  private TrackListener listener;
  private int gain;
  private int delay;
  private int crossoverType;
  private boolean trackEnabled;
  private boolean trackSelected;
  /**
   * Starts true, so the link mark stays hidden until a link is made.
   */
  private boolean unlinked = true;

  /**
   * Stays null until onCreateView; show() uses it to tell whether the views exist yet.
   */
  private View rootView;
  private TextView gainText;
  private TextView delayText;
  private TextView typeText;
  private CheckBox enableBox;
  private View linkMark;

  public TrackControl(int track) {
    this.track = track;
  }

  public void setListener(TrackListener listener) {
    this.listener = listener;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.track_control, container, false);
    TextView nameText = rootView.findViewById(R.id.tv_track_name);
    nameText.setText(getResources().getStringArray(R.array.track_title)[track]);
    // The listener must be set before the view is tapped, because these lambdas read it at tap
    // time.
    nameText.setOnClickListener(v -> listener.onTrackDialogRequest(track));
    gainText = rootView.findViewById(R.id.tv_track_gain);
    gainText.setOnClickListener(v -> listener.onGainRequest(track));
    delayText = rootView.findViewById(R.id.tv_track_delay);
    delayText.setOnClickListener(v -> listener.onDelayRequest(track));
    typeText = rootView.findViewById(R.id.tv_track_type);
    enableBox = rootView.findViewById(R.id.cb_track_enable);
    enableBox.setOnClickListener(v -> {
      // The checkbox has already toggled itself, so its state is copied into the field before the
      // listener runs.
      trackEnabled = enableBox.isChecked();
      listener.onEnableChanged(track, trackEnabled);
    });
    linkMark = rootView.findViewById(R.id.tv_track_link);
    // Applies the values that were set before the view existed.
    show();
    return rootView;
  }

  public void setGain(int gain) {
    this.gain = gain;
    show();
  }

  public void setDelay(int delay) {
    this.delay = delay;
    show();
  }

  public void setCrossoverType(int crossoverType) {
    this.crossoverType = crossoverType;
    show();
  }

  public void setTrackEnabled(boolean trackEnabled) {
    this.trackEnabled = trackEnabled;
    show();
  }

  public void setTrackSelected(boolean trackSelected) {
    this.trackSelected = trackSelected;
    show();
  }

  public void setUnlinked(boolean unlinked) {
    this.unlinked = unlinked;
    show();
  }

  private void show() {
    if (rootView == null) {
      return;
    }
    gainText.setText(getString(R.string.gain_value, gain));
    delayText.setText(getString(R.string.delay_value, delay));
    typeText.setText(getString(R.string.type_value, crossoverType));
    enableBox.setChecked(trackEnabled);
    rootView.setSelected(trackSelected);
    // GONE rather than INVISIBLE, so the mark takes no room while the track is unlinked.
    linkMark.setVisibility(unlinked ? View.GONE : View.VISIBLE);
  }
}
