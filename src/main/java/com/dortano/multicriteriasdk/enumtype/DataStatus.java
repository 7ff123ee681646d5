package com.dortano.multicriteriasdk.enumtype;

/**
 * The code and message of a BaseDetectionData envelope. Only "04" and "0E", a current and a
 * stored result, are uploaded.
 */
public enum DataStatus {
    REALTIMESTATUS("04", "当前测试值"),
    RETROACTIVEDAA("0E", "存储测试值"),
    HISTORYSTATUS("05", "历史数据"),
    ERRORSTAYUS("02", "错误信息"),
    ORDERNUMBER("07", "历史数据编号"),
    PROCESSDATA("0A", "过程数据"),
    VERSION("F9", "版本信息"),
    GET_TIME("0C", "设备时间");

    private final String code;
    private final String desc;

    DataStatus(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
