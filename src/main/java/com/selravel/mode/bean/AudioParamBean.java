/*
 * Carries one chapter download request between Android components as a Parcelable, holding book,
 * chapter and language behind plain setters and getters. The Parcel constructor and writeToParcel
 * must keep the same field order, and equality and hashing look only at book and chapter.
 */
package com.selravel.mode.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One chapter to download: bookIndex holds the book (0-based), chapterNumber the chapter (1-based) and
 * language the Bible language. Two beans for the same book and chapter are equal.
 */
public class AudioParamBean implements Parcelable {
    private int bookIndex;
    private int chapterNumber;
    private String language;

    public AudioParamBean() {
    }

    /**
     * Reads the two ints and then the string in the order writeToParcel writes them. Changing one
     * order without the other makes every field read back wrong.
     */
    protected AudioParamBean(Parcel in) {
        bookIndex = in.readInt();
        chapterNumber = in.readInt();
        language = in.readString();
    }

    /**
     * Parcelable requires this CREATOR so the platform can rebuild beans, singly or as arrays,
     * from a Parcel.
     */
    public static final Creator<AudioParamBean> CREATOR = new Creator<AudioParamBean>() {
        @Override
        public AudioParamBean createFromParcel(Parcel in) {
            return new AudioParamBean(in);
        }

        @Override
        public AudioParamBean[] newArray(int size) {
            return new AudioParamBean[size];
        }
    };

    public int getBookIndex() {
        return bookIndex;
    }

    public void setBookIndex(int bookIndex) {
        this.bookIndex = bookIndex;
    }

    public int getChapterNumber() {
        return chapterNumber;
    }

    public void setChapterNumber(int chapterNumber) {
        this.chapterNumber = chapterNumber;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    @Override
    public boolean equals(Object o) {
        // A null argument or one of another type fails instanceof and gives false.
        if (!(o instanceof AudioParamBean)) {
            return false;
        }
        AudioParamBean other = (AudioParamBean) o;
        // Language is not compared, so two beans that differ only in language count as one
        // request.
        return bookIndex == other.bookIndex && chapterNumber == other.chapterNumber;
    }

    @Override
    public int hashCode() {
        // Built from the same two fields that equals compares, so equal beans share a hash. For
        // example, book 5, chapter 12 gives 5 * 1000 + 12 = 5012.
        return bookIndex * 1000 + chapterNumber;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here, bookIndex then chapterNumber then language, is the order the
        // Parcel constructor reads back.
        dest.writeInt(bookIndex);
        dest.writeInt(chapterNumber);
        dest.writeString(language);
    }
}
