/*
 * Plain mutable holder for one event row, with one field per event_data column and no validation.
 * EventJsonUtils reads each getter to build the upload JSON.
 */
package android.arch.sdk.core.model;

/**
 * One row of event_data.
 */
public class EventRecord
{
    private int id;
    private String name;
    /**
     * send, startTime and timing mirror INTEGER columns, so they are kept as long values.
     */
    private long send;
    private long startTime;
    private long timing;
    private String param;
    /**
     * The row's state code is kept as text, as in the type column that defaults to '0'.
     */
    private String type;

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public long getSend()
    {
        return send;
    }

    public void setSend(long send)
    {
        this.send = send;
    }

    public long getStartTime()
    {
        return startTime;
    }

    public void setStartTime(long startTime)
    {
        this.startTime = startTime;
    }

    public long getTiming()
    {
        return timing;
    }

    public void setTiming(long timing)
    {
        this.timing = timing;
    }

    public String getParam()
    {
        return param;
    }

    public void setParam(String param)
    {
        this.param = param;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }
}
