/*
 * Holds one wave's number, its regular creeper entries and an optional boss id, and totals the
 * creepers in them.
 */
package com.cytatro.wave;

import java.util.List;

public class WaveDefinition {

    private final int            waveNumber;
    private final List<WaveEntry> entries;
    private final String         bossType; // creeper id for boss, null if none

    public WaveDefinition(int waveNumber, List<WaveEntry> entries, String bossType) {
        this.waveNumber = waveNumber;
        this.entries    = entries;
        this.bossType   = bossType;
    }

    public int             getWaveNumber() { return waveNumber; }
    public List<WaveEntry> getEntries()    { return entries;    }
    public String          getBossType()   { return bossType;   }

    public boolean hasBoss() {
        // A blank id counts as no boss, the same as null.
        return bossType != null && !bossType.isBlank();
    }

    /** Total creepers in this wave, counting the boss if present. */
    public int getTotalCount() {
        // For example, entries with counts 2 and 1 plus a boss give 3 + 1 = 4.
        int total = entries.stream().mapToInt(WaveEntry::getCount).sum();
        if (hasBoss()) total++;
        return total;
    }
}
