/*
 * Builds the single screen. onCreate tries one Bluetooth connection, creates the TrackFragment
 * with the shared BTService and adds it as the whole content. onStart then registers the activity
 * as the fragment's ParamSender. onResume asks the fragment to redraw every track from the stored
 * values.
 */
package com.bravevel.rkeqchart_application_mini;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;

import com.bravevel.rkeqchart_application_mini.service.BTService;
import com.bravevel.rkeqchart_application_mini.track.ParamSender;
import com.bravevel.rkeqchart_application_mini.track.TrackFragment;

/**
 * Connects to the first paired device and shows the track screen. Edits are stored and sent
 * through BTService.
 */
public class MainActivity extends Activity implements ParamSender {

  private final BTService btService = new BTService();
  private TrackFragment trackFragment;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    if (adapter != null && adapter.isEnabled()) {
      // The order of the bonded-device set decides which device is tried, and only that one is
      // tried. A failed connect leaves BTService storing values without sending them.
      for (BluetoothDevice device : adapter.getBondedDevices()) {
        btService.connect(device);
        break;
      }
    }
    trackFragment = new TrackFragment();
    // The fragment gets the same BTService, so what it reads matches what sendParam stores.
    trackFragment.setBtService(btService);
    getFragmentManager().beginTransaction().add(android.R.id.content, trackFragment).commit();
  }

  @Override
  protected void onStart() {
    super.onStart();
    trackFragment.setParamSender(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    trackFragment.refreshAll();
  }

  @Override
  public void sendParam(int register, int value) {
    // Storing first means applyParam sends exactly this value.
    btService.setParam(register, value);
    btService.applyParam(register);
  }
}
