/*
 * Nothing is asserted, so the run passes whenever the launch, the drawing and the file write
 * succeed; its output is the PNG and the printed frames.
 */
package com.bravevel.rkeqchart_application_mini;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric, its host here: pairs one stand-in device, launches MainActivity,
 * saves the screen to target/screen.png and prints the frames that the device received.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

  @Test
  public void start() throws Exception {
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    shadowOf(adapter).setEnabled(true);
    BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
    shadowOf(adapter).setBondedDevices(Set.of(device));
    InputStream deviceInput =
        shadowOf(device.createRfcommSocketToServiceRecord(null)).getOutputStreamSink();

    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // Lets the posted launch work run, including the delay point's restore, before the screen is
    // drawn.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

    // The decor view holds the whole window, so the picture includes everything the activity
    // added.
    View screen = activity.getWindow().getDecorView();
    Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
        Bitmap.Config.ARGB_8888);
    screen.draw(new Canvas(bitmap));
    // The target directory must exist, or FileOutputStream throws and the run fails.
    try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    while (deviceInput.available() >= 4) {
      int register = deviceInput.read() << 8 | deviceInput.read();
      // Frames are decoded as in MainActivityTest: high byte first, with the value sign-extended
      // through short.
      int value = (short) (deviceInput.read() << 8 | deviceInput.read());
      System.out.println("frame: register " + register + " = " + value);
    }
  }
}
