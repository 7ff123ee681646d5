/*
 * Holds one detection record: status and error text, transfer progress, sample conditions, an
 * order-number range, flag values and the measured indicator results. Every field except result is
 * stored as a String. The accessors pass values in and out unchanged, with no parsing or
 * validation, so callers must convert numbers and flags themselves.
 */
package com.dortano.multicriteriasdk.bean;

import com.dortano.multicriteriasdk.entity.IndicatorResultsInfo;
import com.dortano.multicriteriasdk.utils.JsonInterface;
import com.dortano.multicriteriasdk.utils.NoProguard;

public class DeviceDetectionData implements JsonInterface, NoProguard {

    /**
     * type is free text, and nothing in this class limits which values it may take.
     */
    private String type;
    private String errorCode; // 错误码
    private String errorMsg; //错误消息
    /**
     * The count fields are text, so compare them only after parsing: as strings, "10" sorts before
     * "9".
     */
    private String totalNumber; //总条数
    private String currentNumber; //当前传输条数
    private String hematocrit;
    private String temperature; //温度
    private String testTime; // 测试时间
    private String sampleType;

    /**
     * The order-number pair is stored as given; this class does not check that start is at or
     * below end.
     */
    private String endOrderNumber;
    private String startOrderNumber;
    /**
     * Only the setters of the two serial-number fields carry the deprecation mark, so their
     * getters are read without a warning.
     */
    @Deprecated
    private String endSerialNumber;
    @Deprecated
    private String startSerialNumber;
    /**
     * The four flag fields keep the raw text of each flag, with no conversion to boolean.
     */
    private String historyTimeCalibrationFlags;
    private String predictorFlag;
    private String firstDataFlagAfterPowerFailure;
    private String timeCalibrationFlags;
    private String calibrationCode;  //矫正码
    /**
     * The only field that is not a String; it is null until setResult is called.
     */
    private IndicatorResultsInfo result;

    public String getCalibrationCode() {
        return calibrationCode;
    }

    public void setCalibrationCode(String calibrationCode) {
        this.calibrationCode = calibrationCode;
    }

    public String getHematocrit() {
        return hematocrit;
    }

    public void setHematocrit(String hematocrit) {
        this.hematocrit = hematocrit;
    }

    public String getHistoryTimeCalibrationFlags() {
        return historyTimeCalibrationFlags;
    }

    public void setHistoryTimeCalibrationFlags(String historyTimeCalibrationFlags) {
        this.historyTimeCalibrationFlags = historyTimeCalibrationFlags;
    }

    public String getPredictorFlag() {
        return predictorFlag;
    }

    public void setPredictorFlag(String predictorFlag) {
        this.predictorFlag = predictorFlag;
    }

    public String getTimeCalibrationFlags() {
        return timeCalibrationFlags;
    }

    public void setTimeCalibrationFlags(String timeCalibrationFlags) {
        this.timeCalibrationFlags = timeCalibrationFlags;
    }

    public String getFirstDataFlagAfterPowerFailure() {
        return firstDataFlagAfterPowerFailure;
    }

    public void setFirstDataFlagAfterPowerFailure(String firstDataFlagAfterPowerFailure) {
        this.firstDataFlagAfterPowerFailure = firstDataFlagAfterPowerFailure;
    }

    public String getEndOrderNumber() {
        return endOrderNumber;
    }

    public void setEndOrderNumber(String endOrderNumber) {
        this.endOrderNumber = endOrderNumber;
    }

    public String getStartOrderNumber() {
        return startOrderNumber;
    }

    public void setStartOrderNumber(String startOrderNumber) {
        this.startOrderNumber = startOrderNumber;
    }

    public String getEndSerialNumber() {
        return endSerialNumber;
    }

    @Deprecated
    public void setEndSerialNumber(String endSerialNumber) {
        this.endSerialNumber = endSerialNumber;
    }

    public String getStartSerialNumber() {
        return startSerialNumber;
    }

    @Deprecated
    public void setStartSerialNumber(String startSerialNumber) {
        this.startSerialNumber = startSerialNumber;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getTotalNumber() {
        return totalNumber;
    }

    public void setTotalNumber(String totalNumber) {
        this.totalNumber = totalNumber;
    }

    public String getCurrentNumber() {
        return currentNumber;
    }

    public void setCurrentNumber(String currentNumber) {
        this.currentNumber = currentNumber;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getTestTime() {
        return testTime;
    }

    public void setTestTime(String testTime) {
        this.testTime = testTime;
    }

    public String getSampleType() {
        return sampleType;
    }

    public void setSampleType(String sampleType) {
        this.sampleType = sampleType;
    }

    /**
     * Returns the held object itself, not a copy, so changes made through it show up in this
     * record.
     */
    public IndicatorResultsInfo getResult() {
        return result;
    }

    /**
     * Stores the given reference as is; passing null clears the result.
     */
    public void setResult(IndicatorResultsInfo result) {
        this.result = result;
    }
}
