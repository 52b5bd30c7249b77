package com.selravel.message.model;

/**
 * A message to post as a notification: its title, its text and its type (1 = the daily verse
 * reminder).
 */
public class Message2 {
    private String title;
    private String content;
    private int type;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
