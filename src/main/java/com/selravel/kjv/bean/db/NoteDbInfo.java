package com.selravel.kjv.bean.db;

import android.os.Parcel;
import android.os.Parcelable;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

@Entity
public class NoteDbInfo implements Parcelable {

    public static final Creator<NoteDbInfo> CREATOR = new Creator<NoteDbInfo>() {
        @Override
        public NoteDbInfo createFromParcel(Parcel in) {
            return new NoteDbInfo(in);
        }

        @Override
        public NoteDbInfo[] newArray(int size) {
            return new NoteDbInfo[size];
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


    public NoteDbInfo() {
    }

    protected NoteDbInfo(Parcel in) {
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

    @Generated(hash = 806609536)
    public NoteDbInfo(Long id, int bookIndex, int chapterIndex, int verseIndex,
                      String title, String content, long time, boolean hidden, String location) {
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

    public String getTitle() {
        return title;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setHidden2(boolean hidden) {
        this.hidden = hidden;
    }

    public int getBookIndex() {
        return bookIndex;
    }

    public void setVerseIndex(int verseIndex) {
        this.verseIndex = verseIndex;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getVerseIndex() {
        return verseIndex;
    }

    public String getContent() {
        return this.content;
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
        dest.writeString(title);
        dest.writeString(content);
        dest.writeLong(time);
        dest.writeByte((byte) (hidden ? 1 : 0));
        dest.writeString(location);
    }
}
