package com.selravel.mode.bean;

/** One chapter's Portuguese audio: its size in bytes, its size label, its length in seconds and its length label. */
public class TimeRange {

    private long fileSize;
    private String fileSizeLabel;
    private long audioLength;
    private String audioLengthLabel;

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setFileSizeLabel(String fileSizeLabel) {
        this.fileSizeLabel = fileSizeLabel;
    }

    public long getAudioLength() {
        return audioLength;
    }

    public void setAudioLength(long audioLength) {
        this.audioLength = audioLength;
    }

    public void setAudioLengthLabel(String audioLengthLabel) {
        this.audioLengthLabel = audioLengthLabel;
    }
}
