/*
 * Holds the channel and sub-channel pair as two plain mutable strings, read and written through
 * getters and setters with no checks or defaults.
 */
package android.arch.sdk.core.data;

/**
 * Channel and sub-channel as the server attributes them.
 */
public class ChannelInfo
{
    private String channel;
    private String subChannel;

    public String getChannel()
    {
        return channel;
    }

    public void setChannel(String channel)
    {
        this.channel = channel;
    }

    public String getSubChannel()
    {
        return subChannel;
    }

    public void setSubChannel(String subChannel)
    {
        this.subChannel = subChannel;
    }
}
