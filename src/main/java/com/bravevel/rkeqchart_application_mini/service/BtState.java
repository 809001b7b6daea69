/*
 * A process-wide link flag: 0 means off, any other value means on.
 */
package com.bravevel.rkeqchart_application_mini.service;

public final class BtState {

  private static int linkState = 0;

  public static void setLinkState(int state) {
    linkState = state;
  }

  public static boolean isLinkEnabled() {
    return linkState != 0;
  }
}
