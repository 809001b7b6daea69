/*
 * Static, writable settings; tests change trackCount, so its value outlives any single screen.
 */
package com.bravevel.rkeqchart_application_mini.config;

public final class AppConfig {

  // 显示的声道数，布局有8个位置，超出的会被隐藏
  public static int trackCount = 6;

  // 每组固定配对声道中的第一个声道
  public static final int[] pairTracks = new int[] {0, 2, 4, 6};
}
