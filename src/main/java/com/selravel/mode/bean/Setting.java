package com.selravel.mode.bean;

/**
 * A chapter's download state, posted by the download service: width is the book (0-based), height the
 * chapter (1-based), title the Bible language and duration the state (2 started, 3 done, 0 failed).
 */
public class Setting {
    private int width;
    private int height;
    private String title;
    private int duration;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
