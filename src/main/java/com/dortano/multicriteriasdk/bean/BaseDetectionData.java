/*
 * Carries a device report between components as three strings: code, msg and data. writeToParcel
 * flattens them into a Parcel, and CREATOR rebuilds them from it.
 */
package com.dortano.multicriteriasdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The envelope of everything a device reports: a DataStatus code, its message, and the reading
 * as the JSON text of a DeviceDetectionData.
 */
public class BaseDetectionData implements Parcelable {
    private String code;
    private String msg;
    private String data;

    public BaseDetectionData() {
    }

    /**
     * Reads the strings in the order writeToParcel writes them. Reordering either side swaps the
     * fields on the receiving end.
     */
    protected BaseDetectionData(Parcel in) {
        code = in.readString();
        msg = in.readString();
        data = in.readString();
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // data is printed unquoted, so its JSON text appears as is.
        return "BaseDetectionData{code='" + code + "', msg='" + msg + "', data=" + data + "}";
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(msg);
        dest.writeString(data);
    }

    /**
     * Android looks up this static field by name to unmarshal the class, so renaming it breaks
     * reading from a Parcel.
     */
    public static final Creator<BaseDetectionData> CREATOR = new Creator<BaseDetectionData>() {
        @Override
        public BaseDetectionData createFromParcel(Parcel source) {
            return new BaseDetectionData(source);
        }

        @Override
        public BaseDetectionData[] newArray(int size) {
            return new BaseDetectionData[size];
        }
    };
}
