package com.selravel.mode.bean;

/**
 * A daily verse: its date, its title ("Book C:V"), and where it stands:
 * sample rate = book index, channels = chapter index, levels = verse indexes (all zero-based).
 */
public class Waveform implements Timestamped {

    private String title;
    private long date;
    private int[] levels;
    private int sampleRate;
    private int channels;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDate(long date) {
        this.date = date;
    }

    @Override
    public long getTimestamp() {
        return date;
    }

    public int[] getLevels() {
        return levels;
    }

    public void setLevels(int[] levels) {
        this.levels = levels;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public int getChannels() {
        return channels;
    }

    public void setChannels(int channels) {
        this.channels = channels;
    }
}
