package com.selravel.kjv.bean.db;

import android.os.Parcel;
import android.os.Parcelable;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

@Entity
public class BookMarkDbInfo implements Parcelable {

    public static final Creator<BookMarkDbInfo> CREATOR = new Creator<BookMarkDbInfo>() {
        @Override
        public BookMarkDbInfo createFromParcel(Parcel in) {
            return new BookMarkDbInfo(in);
        }

        @Override
        public BookMarkDbInfo[] newArray(int size) {
            return new BookMarkDbInfo[size];
        }
    };
    @Id
    private Long id;//id
    private int bookIndex;
    private int chapterIndex;
    private int verseIndex;//经文位置
    private String title;
    private String content;
    private long time;//保存时间
    private boolean hidden;
    private String location;

    public BookMarkDbInfo() {
    }

    protected BookMarkDbInfo(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        bookIndex = in.readInt();
        chapterIndex = in.readInt();
        verseIndex = in.readInt();
        title = in.readString();
        content = in.readString();
        time = in.readLong();
        hidden = in.readByte() != 0;
        location = in.readString();
    }

    @Generated(hash = 1819006873)
    public BookMarkDbInfo(Long id, int bookIndex, int chapterIndex,
                          int verseIndex, String title, String content, long time, boolean hidden,
                          String location) {
        this.id = id;
        this.bookIndex = bookIndex;
        this.chapterIndex = chapterIndex;
        this.verseIndex = verseIndex;
        this.title = title;
        this.content = content;
        this.time = time;
        this.hidden = hidden;
        this.location = location;
    }

    public Long getId() {
        return id;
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

    public void setTitle(String title) {
        this.title = title;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public int getBookIndex() {
        return bookIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setHidden2(boolean hidden) {
        this.hidden = hidden;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setVerseIndex(int verseIndex) {
        this.verseIndex = verseIndex;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getVerseIndex() {
        return verseIndex;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getTitle() {
        return this.title;
    }

    public long getTime() {
        return this.time;
    }

    public String getLocation() {
        return this.location;
    }

    /**
     * 判断收藏是否被用户移除过
     *
     * @return 布尔值结果
     */
    public boolean isHidden() {
        return hidden;
    }

    public String getContent() {
        return this.content;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeInt(bookIndex);
        dest.writeInt(chapterIndex);
        dest.writeInt(verseIndex);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeLong(time);
        dest.writeByte((byte) (hidden ? 1 : 0));
        dest.writeString(location);
    }
}
