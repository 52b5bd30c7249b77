package com.selravel.mode.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One chapter to download: sampleRate holds the book (0-based), channelCount the chapter (1-based) and
 * codec the Bible language. Two beans for the same book and chapter are equal.
 */
public class AudioParamBean implements Parcelable {
    private int sampleRate;
    private int channelCount;
    private String codec;

    public AudioParamBean() {
    }

    protected AudioParamBean(Parcel in) {
        sampleRate = in.readInt();
        channelCount = in.readInt();
        codec = in.readString();
    }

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

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public void setChannelCount(int channelCount) {
        this.channelCount = channelCount;
    }

    public String getCodec() {
        return codec;
    }

    public void setCodec(String codec) {
        this.codec = codec;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AudioParamBean)) {
            return false;
        }
        AudioParamBean other = (AudioParamBean) o;
        return sampleRate == other.sampleRate && channelCount == other.channelCount;
    }

    @Override
    public int hashCode() {
        return sampleRate * 1000 + channelCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sampleRate);
        dest.writeInt(channelCount);
        dest.writeString(codec);
    }
}
