package com.selravel.kjv.bean.db;

import android.os.Parcel;
import android.os.Parcelable;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

@Entity
public class HighlightDbInfo implements Parcelable {

    public static final Creator<HighlightDbInfo> CREATOR = new Creator<HighlightDbInfo>() {
        @Override
        public HighlightDbInfo createFromParcel(Parcel in) {
            return new HighlightDbInfo(in);
        }

        @Override
        public HighlightDbInfo[] newArray(int size) {
            return new HighlightDbInfo[size];
        }
    };
    @Id
    private Long id;//id
    private int bookIndex;
    private int chapterIndex;
    private int verseIndex;
    private String text;
    private int color;
    private long time;
    private boolean hidden;
    private String location;

    public HighlightDbInfo() {
    }

    protected HighlightDbInfo(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        bookIndex = in.readInt();
        chapterIndex = in.readInt();
        verseIndex = in.readInt();
        text = in.readString();
        color = in.readInt();
        time = in.readLong();
        hidden = in.readByte() != 0;
        location = in.readString();
    }

    @Generated(hash = 1317718149)
    public HighlightDbInfo(Long id, int bookIndex, int chapterIndex,
                           int verseIndex, String text, int color, long time, boolean hidden,
                           String location) {
        this.id = id;
        this.bookIndex = bookIndex;
        this.chapterIndex = chapterIndex;
        this.verseIndex = verseIndex;
        this.text = text;
        this.color = color;
        this.time = time;
        this.hidden = hidden;
        this.location = location;
    }

    public String getText() {
        return text;
    }

    public void setBookIndex(int bookIndex) {
        this.bookIndex = bookIndex;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public Long getId() {
        return id;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public int getBookIndex() {
        return bookIndex;
    }

    public void setVerseIndex(int verseIndex) {
        this.verseIndex = verseIndex;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getVerseIndex() {
        return verseIndex;
    }

    public int getColor() {
        return color;
    }

    public long getTime() {
        return this.time;
    }

    public String getLocation() {
        return this.location;
    }

    /**
     * 判断是否用户被移除过
     *
     * @return 布尔值结果
     */
    public boolean isHidden() {
        return hidden;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeInt(bookIndex);
        dest.writeInt(chapterIndex);
        dest.writeInt(verseIndex);
        dest.writeString(text);
        dest.writeInt(color);
        dest.writeLong(time);
        dest.writeByte((byte) (hidden ? 1 : 0));
        dest.writeString(location);
    }
}
