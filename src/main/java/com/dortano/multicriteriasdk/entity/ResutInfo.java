/*
 * Four text fields with no checks, so a caller can fill any subset and leave the rest null.
 */
package com.dortano.multicriteriasdk.entity;

import com.dortano.multicriteriasdk.utils.JsonInterface;

/**
 * One indicator's result. Readings carry value and unit; the upload record carries result.
 */
public class ResutInfo implements JsonInterface {
    private String value;
    private String unit;
    /**
     * Has a setter but no getter in this class.
     */
    private String result;
    /**
     * Set and read independently of value; nothing here derives one from the other.
     */
    private String indicatorOriginalResult;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getIndicatorOriginalResult() {
        return indicatorOriginalResult;
    }

    public void setIndicatorOriginalResult(String indicatorOriginalResult) {
        this.indicatorOriginalResult = indicatorOriginalResult;
    }
}
