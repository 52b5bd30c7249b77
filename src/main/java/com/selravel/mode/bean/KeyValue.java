package com.selravel.mode.bean;

/** A loaded ad in a list or dialog: label = the ad's placement, value = the ad object. */
public class KeyValue {

    private String label;
    private Object value;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
