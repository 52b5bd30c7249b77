package com.selravel.mode.bean;

/**
 * The home reading-progress card's item: chapters marked read in the New Testament (step) of its
 * total (minValue), chapters marked read in the Old Testament (count) of its total (maxValue), and
 * the name of the chapter last read.
 */
public class RangeOptions {
    private int step;
    private int minValue;
    private int count;
    private int maxValue;
    private String name;

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getMinValue() {
        return minValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
