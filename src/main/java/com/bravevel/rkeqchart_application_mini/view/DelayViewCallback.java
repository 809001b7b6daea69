/*
 * onPointRestore asks for a saved point; onDelayChanged receives the delays for FL, FR, RL and RR
 * in that order.
 */
package com.bravevel.rkeqchart_application_mini.view;

public interface DelayViewCallback {
  void onPointRestore();

  void onDelayChanged(int[] delayValues);
}
