/*
 * Packs and unpacks the words stored in the level and mute registers.
 */
package com.bravevel.rkeqchart_application_mini.util;

/**
 * A level register holds the enabled flag in bit 8 and the signed gain in the low byte.
 */
public final class ParamUtil {

  private static final int ENABLED_BIT = 0x100;

  public static int muteValue(boolean muted) {
    return muted ? 1 : 0;
  }

  public static boolean isMuted(int paramValue) {
    return paramValue == 1;
  }

  public static int makeLevel(boolean enabled, int gain) {
    // With enabled true and gain -3, 0x100 | 0xFD gives 509. Gains outside -128 to 127 wrap into
    // the byte.
    return (enabled ? ENABLED_BIT : 0) | (gain & 0xFF);
  }

  public static boolean isEnabled(int levelValue) {
    return (levelValue & ENABLED_BIT) != 0;
  }

  public static int getGain(int levelValue) {
    // The byte cast restores the sign, so 509 reads back as -3.
    return (byte) levelValue;
  }
}
