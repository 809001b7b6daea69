/*
 * Sends one register value to the device; MainActivity also stores it.
 */
package com.bravevel.rkeqchart_application_mini.track;

public interface ParamSender {
  void sendParam(int register, int value);
}
