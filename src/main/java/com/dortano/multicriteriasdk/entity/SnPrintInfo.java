/*
 * Six text fields handed over as given. Nothing here formats times, numbers or units, so callers
 * must supply them ready to print.
 */
package com.dortano.multicriteriasdk.entity;

/**
 * What a printer prints: title, body, the reading's value and unit, its time and a closing line.
 */
public class SnPrintInfo {
    private String printTitle;
    private String printContent;
    /**
     * Value and unit are kept apart, for example "5.6" and "mmol/L", and this class never joins
     * them.
     */
    private String testValue;
    private String testUnit;
    /**
     * Already formatted text, not a timestamp, so the caller chooses the date layout.
     */
    private String testTime;
    private String slogan;

    public String getPrintTitle() {
        return printTitle;
    }

    public void setPrintTitle(String printTitle) {
        this.printTitle = printTitle;
    }

    public String getPrintContent() {
        return printContent;
    }

    public void setPrintContent(String printContent) {
        this.printContent = printContent;
    }

    public String getTestValue() {
        return testValue;
    }

    public void setTestValue(String testValue) {
        this.testValue = testValue;
    }

    public String getTestUnit() {
        return testUnit;
    }

    public void setTestUnit(String testUnit) {
        this.testUnit = testUnit;
    }

    public String getTestTime() {
        return testTime;
    }

    public void setTestTime(String testTime) {
        this.testTime = testTime;
    }

    public String getSlogan() {
        return slogan;
    }

    public void setSlogan(String slogan) {
        this.slogan = slogan;
    }
}
