/*
 * Each table is a run of consecutive addresses, so no two tables overlap: levels 0–7, mutes 8–15,
 * delays 16–23, types 24–31, filters 32–63, crossovers 64–79 and 80–95.
 */
package com.bravevel.rkeqchart_application_mini.config;

/**
 * The DSP's register addresses, in plain blocks. The per-track tables are indexed by track; the
 * filter table holds four slots a track from track << 2, the crossover tables two from track << 1.
 */
public final class TrackParams {

  public static final int[] levelRegs = block(0, 8);
  public static final int[] muteRegs = block(8, 8);
  public static final int[] delayRegs = block(16, 8);
  public static final int[] typeRegs = block(24, 8);
  public static final int[] filterRegs = block(32, 32);
  public static final int[] crossoverRegs = block(64, 16);
  public static final int[] crossoverAuxRegs = block(80, 16);

  /**
   * For track 2, the filter slots start at index 8, which gives addresses 40 to 43. Crossover
   * index 4 gives 68 and 69, and 84 and 85 in the aux table.
   */
  private static int[] block(int firstAddress, int count) {
    int[] addresses = new int[count];
    for (int i = 0; i < count; i++) {
      addresses[i] = firstAddress + i;
    }
    return addresses;
  }
}
