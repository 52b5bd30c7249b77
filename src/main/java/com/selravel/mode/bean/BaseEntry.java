package com.selravel.mode.bean;

/** One chapter's audio: the chapter number (1-based), its length in seconds and its file size in bytes. */
public class BaseEntry {

    private int chapter;
    private int audioLength;
    private long fileSize;

    public int getChapter() {
        return chapter;
    }

    public void setChapter(int chapter) {
        this.chapter = chapter;
    }

    public int getAudioLength() {
        return audioLength;
    }

    public void setAudioLength(int audioLength) {
        this.audioLength = audioLength;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }
}
