package com.cytatro.wave;

import java.util.List;

/**
 * The waves list is kept as given; its order decides which wave plays when.
 */
public class CustomWaveFile {

    private final String             fileId;
    private final String             name;
    private final String             description;
    private final List<WaveDefinition> waves;

    public CustomWaveFile(String fileId, String name, String description,
                           List<WaveDefinition> waves) {
        this.fileId      = fileId;
        this.name        = name;
        this.description = description;
        this.waves       = waves;
    }

    public String             getFileId()      { return fileId;      }
    public String             getName()        { return name;        }
    public String             getDescription() { return description; }
    public List<WaveDefinition> getWaves()     { return waves;       }

    /** Total number of waves defined in this file. */
    public int getWaveCount() { return waves.size(); }

    /**
     * Returns the WaveDefinition for the given wave number (1-indexed),
     * or null if out of range.
     */
    public WaveDefinition getWave(int waveNumber) {
        // Selection is by list position, not by each definition's own wave number, so getWave(1)
        // returns index 0 even if that entry says wave 5.
        if (waveNumber < 1 || waveNumber > waves.size()) return null;
        return waves.get(waveNumber - 1);
    }
}
