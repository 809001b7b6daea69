/*
 * applyParam always sends the value it reads back from params, so setParam must come first; with
 * no open stream it only stores. A symmetric partner table records which two tracks are linked.
 */
package com.bravevel.rkeqchart_application_mini.service;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.SparseIntArray;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * Keeps the DSP's register values by address and sends a register as one frame over the serial
 * port profile: the address, then the value, each a big-endian 16-bit word.
 */
public final class BTService {

  private static final UUID SERIAL_PORT_UUID =
      UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

  private final SparseIntArray params = new SparseIntArray();
  /**
   * linkedTracks[t] is t's partner, or -1 when t is unlinked; the table covers eight tracks.
   */
  private final int[] linkedTracks = new int[8];
  // 未连接时为null，此时只保存数值不发送
  private OutputStream outputStream;

  public BTService() {
    Arrays.fill(linkedTracks, -1);
  }

  public void connect(BluetoothDevice device) {
    try {
      BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
      socket.connect();
      outputStream = socket.getOutputStream();
    } catch (IOException e) {
      outputStream = null;
    }
  }

  public int getParam(int register) {
    // A register that was never set reads as 0.
    return params.get(register);
  }

  public void setParam(int register, int value) {
    params.put(register, value);
  }

  public void applyParam(int register) {
    if (outputStream == null) {
      return;
    }
    int value = getParam(register);
    // Only the low 16 bits of each go out: register 1 with value 509 becomes the bytes 0, 1, 1,
    // 253.
    byte[] frame =
        new byte[] {(byte) (register >> 8), (byte) register, (byte) (value >> 8), (byte) value};
    try {
      outputStream.write(frame);
      outputStream.flush();
    } catch (IOException e) {
      // After a failed write, nothing more is sent until connect succeeds again.
      outputStream = null;
    }
  }

  public int getLinkedTrack(int track) {
    return linkedTracks[track];
  }

  // 两个声道互相链接，并解除它们之前的链接
  public void setLinkedTrack(int track, int otherTrack) {
    // Linking 0 with 1 and then 2 with 0 clears 1's entry and leaves 0 and 2 paired.
    for (int t : new int[] {track, otherTrack}) {
      if (linkedTracks[t] != -1) {
        linkedTracks[linkedTracks[t]] = -1;
      }
    }
    linkedTracks[track] = otherTrack;
    linkedTracks[otherTrack] = track;
  }
}
