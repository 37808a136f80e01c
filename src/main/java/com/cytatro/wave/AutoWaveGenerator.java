/*
 * Builds a procedural wave from configuration. Every Nth wave tries to add a boss drawn from the
 * eligible boss definitions. The regular creeper count grows with the wave number and the number
 * of living players. That count is filled by repeated registry picks, grouped into entries of one
 * or two, and returned as a WaveDefinition.
 */
package com.cytatro.wave;

import com.cytatro.CytaTro;
import com.cytatro.config.ConfigManager;
import com.cytatro.creeper.CreeperDefinition;
import com.cytatro.creeper.CreeperRegistry;

import java.util.ArrayList;
import java.util.List;

public class AutoWaveGenerator {

    private final CytaTro      plugin;
    private final ConfigManager config;
    private final CreeperRegistry registry;

    public AutoWaveGenerator(CytaTro plugin, ConfigManager config, CreeperRegistry registry) {
        this.plugin   = plugin;
        this.config   = config;
        this.registry = registry;
    }

    public WaveDefinition generate(int waveNumber, int alivePlayers) {
        int bossEveryN  = config.getAutoBossEveryN();
        boolean isBossWave = (waveNumber % bossEveryN) == 0;

        // Count grows linearly with wave number and alive players
        int base      = config.getAutoBaseCount();
        int perWave   = config.getAutoCountPerWave();
        int perPlayer = config.getAutoCountPerPlayer();

        // Example: base 5, perWave 2 and perPlayer 1 on wave 3 with 4 players give 5 + 2*2 + 1*4 =
        // 13.
        int totalCount = base + (perWave * (waveNumber - 1)) + (perPlayer * alivePlayers);

        List<WaveEntry> entries  = new ArrayList<>();
        String          bossType = null;

        if (isBossWave) {
            CreeperDefinition boss = pickBoss(waveNumber);
            if (boss != null) {
                bossType = boss.getId();
                // Boss takes two slots from the regular count, leaving at least one
                totalCount = Math.max(1, totalCount - 2);
            }
        }

        int remaining = totalCount;
        // Each pass takes one or two creepers of a single type, capped at what is left, so the
        // entries sum to totalCount; if the registry yields null, the loop stops early and the
        // wave holds fewer creepers.
        while (remaining > 0) {
            CreeperDefinition def = registry.pickRandom(waveNumber);
            if (def == null) break;
            // Group 1-2 of the same type per entry
            int add = Math.min(remaining, 1 + (int) (Math.random() * 2));
            entries.add(new WaveEntry(def.getId(), add));
            remaining -= add;
        }

        return new WaveDefinition(waveNumber, entries, bossType);
    }

    /**
     * Collects boss definitions whose minimum round is at most this wave and picks one uniformly;
     * null means the wave runs without a boss and keeps its full regular count.
     */
    private CreeperDefinition pickBoss(int waveNumber) {
        List<CreeperDefinition> bosses = new ArrayList<>();
        for (CreeperDefinition def : registry.getAll().values()) {
            if (def.isBoss() && def.getAutoWaveMinRound() <= waveNumber)
                bosses.add(def);
        }
        if (bosses.isEmpty()) return null;
        return bosses.get((int) (Math.random() * bosses.size()));
    }
}
