/*
 * Carries a device's detection state between Android components as a Parcelable, made of a
 * nullable DetectionStateEnum plus a Bundle of extra values. writeToParcel and the Parcel
 * constructor must stay in step: both handle the status first and the Bundle second.
 */
package com.dortano.multicriteriasdk.entity;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class DeviceDetectionState implements Parcelable {

    private DetectionStateEnum status;
    /**
     * Starts as an empty Bundle for the two public constructors. The Parcel constructor and
     * setExtraData overwrite it, so null is possible.
     */
    private Bundle extraData = new Bundle();
    //设备矫正码key
    public static final String DEVICE_CORRECTION_CODE_KEY = "device_correction_code";

    public DeviceDetectionState() {
    }

    protected DeviceDetectionState(Parcel in) {
        int tmpStatus = in.readInt();
        // The status travels as its ordinal, not its status code, with -1 standing for null. For
        // example, STATE_SHUTDOWN is written as 6 even though its code is 8. Reordering or
        // inserting constants therefore changes what the receiving side decodes if the two sides'
        // enums differ.
        this.status = tmpStatus == -1 ? null : DetectionStateEnum.values()[tmpStatus];
        this.extraData = in.readBundle();
    }

    public DeviceDetectionState(DetectionStateEnum status) {
        this.status = status;
    }

    public DetectionStateEnum getStatus() {
        return status;
    }

    public void setStatus(DetectionStateEnum status) {
        this.status = status;
    }

    public Bundle getExtraData() {
        return extraData;
    }

    public void setExtraData(Bundle extraData) {
        this.extraData = extraData;
    }

    @Override
    public String toString() {
        return "DeviceDetectionState{" +
                "status=" + status +
                ", extraData=" + extraData +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes in the same order the Parcel constructor reads. Swapping these two lines would
        // make the reader misread both values.
        dest.writeInt(this.status == null ? -1 : this.status.ordinal());
        dest.writeBundle(this.extraData);
    }

    public static final Creator<DeviceDetectionState> CREATOR = new Creator<DeviceDetectionState>() {
        @Override
        public DeviceDetectionState createFromParcel(Parcel source) {
            return new DeviceDetectionState(source);
        }

        @Override
        public DeviceDetectionState[] newArray(int size) {
            return new DeviceDetectionState[size];
        }
    };

    /**
     * Each constant carries its own status code, separate from its ordinal. The codes start at 1
     * but skip 7.
     */
    public enum DetectionStateEnum {

        STATE_BLOOD_SPARKLING(1, "滴血闪烁"),

        STATE_START_TEST(2, "开始检测"),

        STATE_CONNECTION_SUCCESS(3, "连接正常"),

        STATE_TIME_SET_SUCCESS(4, "时间设置成功"),

        STATE_CLEAN_HISTORY_DATA_SUCCESS(5, "清除历史数据成功"),

        STATE_CLEAN_HISTORY_DATA_FAIL(6, "清除历史数据失败"),

        STATE_SHUTDOWN(8, "仪器关机"),
        DEVICEINFO_UPDATE(9, "设备信息更新"),
        DEVICEINFO_SN(10, "获取SN号"),
        DEVICEINFO_UP(11, "升级中..."),
        DEVICEINFO_UPSUCCESS(12, "升级成功"),
        DEVICEINFO_UPFAIL(13, "升级失败"),
        DEVICEINFO_STOP_UP(14, "中止升级"),

        STATE_NO_HISTORY_DATA_FAIL(15, "获取历史数据失败"),

        STATE_TIME_SET_FAI(16, "时间设置失败"),
        STATE_DEVICE_ERROR(17, "仪器错误"),

        DEVICE_TEPY_ERROR(18, "设备类型选择错误，请重新选择"),

        TESTING_HEART_RATE(19, "正在测试心率"),

        STATE_SET_SUCCESS(20, "设置成功"),

        STATE_SET_FAIL(21, "设置失败"),

        DEVICE_OPEN_SOUND_SUCCEEDED(22, "打开声音成功"),

        DEVICE_COSLE_SOUND_SUCCEEDED(23, "关闭声音成功");

        public final int status;
        /**
         * statusDes is public and not final, so assigning it changes the description for every
         * holder of that constant.
         */
        public String statusDes;

        DetectionStateEnum(int status, String statusDes) {
            this.status = status;
            this.statusDes = statusDes;
        }

        @Override
        public String toString() {
            return "DetectionStateEnum{" +
                    "status=" + status +
                    ", statusDes='" + statusDes + '\'' +
                    '}';
        }
    }
}
