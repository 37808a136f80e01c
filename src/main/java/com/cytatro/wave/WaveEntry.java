package com.cytatro.wave;

/**
 * count creepers of one type in a wave.
 */
public class WaveEntry {

    private final String type;
    private final int    count;

    public WaveEntry(String type, int count) {
        this.type  = type;
        this.count = count;
    }

    public String getType()  { return type;  }
    public int    getCount() { return count; }
}
