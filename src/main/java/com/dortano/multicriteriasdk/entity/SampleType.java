/*
 * Pairs a sample type code with a Chinese description. The public constructor stores the code and
 * looks up its description in initSampleType. The Parcel constructor restores both strings as
 * written by writeToParcel, without any lookup. SampleTypeEnum marks String parameters meant to
 * hold one of the code constants.
 */
package com.dortano.multicriteriasdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SampleType implements Parcelable {
    /**
     * Source retention: checked by lint only, with no effect at run time.
     */
    @SampleTypeEnum
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({INDEX_1_BLOOD, INDEX_2_SUGER_SIMULATED_FLUID, INDEX_3__KETONE_BLOOD, INDEX_4__KETONE_SIMULATED_FLUID, INDEX_5_URIC_ACID_BLOOD, INDEX_6_URIC_ACID_SIMULATED_FLUID, INDEX_7_GLYCOSYLATED_HEMOGLOBIN, INDEX_8_GLYCOSYLATED_HEMOGLOBIN, INDEX_9_URINE, INDEX_10_CREATINE_BLOOD, INDEX_11_CREATINE_SIMULATED_FLUID, INDEX_9999_Other})
    // 定义一个注解
    public @interface SampleTypeEnum {
    }

    //0001血糖,0002血糖质控液,0003血酮,0004血酮质控液,0005尿酸,0006尿酸质控液,0007糖化血红蛋白
    public static final String INDEX_1_BLOOD = "0001";
    public static final String INDEX_2_SUGER_SIMULATED_FLUID = "0002";
    public static final String INDEX_3__KETONE_BLOOD = "0003";
    public static final String INDEX_4__KETONE_SIMULATED_FLUID = "0004";
    public static final String INDEX_5_URIC_ACID_BLOOD = "0005";
    public static final String INDEX_6_URIC_ACID_SIMULATED_FLUID = "0006";
    public static final String INDEX_7_GLYCOSYLATED_HEMOGLOBIN = "0007";
    public static final String INDEX_8_GLYCOSYLATED_HEMOGLOBIN = "0008";
    public static final String INDEX_9_URINE = "0009";
    public static final String INDEX_10_CREATINE_BLOOD = "0010";
    public static final String INDEX_11_CREATINE_SIMULATED_FLUID = "0011";
    public static final String INDEX_9999_Other = "9999";

    private String desc;
    private String value;

    /**
     * value must not be null, because switching on a null String throws NullPointerException. A
     * code outside the constants matches no case and leaves desc null, e.g. new
     * SampleType("0012").getDesc() returns null.
     */
    public SampleType(String value) {
        this.value = value;
        initSampleType();
    }

    private void initSampleType() {
        switch (value) {
            case INDEX_1_BLOOD:
                init("血糖");
                break;
            case INDEX_2_SUGER_SIMULATED_FLUID:
                init("血糖质控液");
                break;
            case INDEX_3__KETONE_BLOOD:
                init("血酮");
                break;
            case INDEX_4__KETONE_SIMULATED_FLUID:
                init("血酮质控液");
                break;
            case INDEX_5_URIC_ACID_BLOOD:
                init("尿酸");
                break;
            case INDEX_6_URIC_ACID_SIMULATED_FLUID:
                init("尿酸质控液");
                break;
            case INDEX_7_GLYCOSYLATED_HEMOGLOBIN:
                init("糖化血红蛋白");
                break;
            // Codes 0008 to 0011 and 9999 each map to their own description here as well.
            case INDEX_8_GLYCOSYLATED_HEMOGLOBIN:
                init("糖化血红蛋白质控液");
                break;
            case INDEX_9_URINE:
                init("尿液");
                break;
            case INDEX_10_CREATINE_BLOOD:
                init("肌酐");
                break;
            case INDEX_11_CREATINE_SIMULATED_FLUID:
                init("肌酐质控液");
                break;
            case INDEX_9999_Other:
                init("其他");
                break;
        }

    }

    private void init(String desc) {
        this.desc = desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getValue() {
        return value;
    }

    /**
     * Stores the code only; desc is not recomputed, and initSampleType is private. After
     * setValue("0003"), desc still describes the old code unless setDesc is also called.
     */
    public void setValue(String value) {
        this.value = value;
    }

    public String getDesc() {
        return desc;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.desc);
        dest.writeString(this.value);
    }

    /**
     * Skips initSampleType, so a desc changed through setDesc survives a parcel round trip.
     */
    protected SampleType(Parcel in) {
        this.desc = in.readString();
        this.value = in.readString();
    }

    /**
     * Parcelable requires this static creator so Android can rebuild single instances and arrays
     * from a Parcel.
     */
    public static final Creator<SampleType> CREATOR = new Creator<SampleType>() {
        @Override
        public SampleType createFromParcel(Parcel source) {
            return new SampleType(source);
        }

        @Override
        public SampleType[] newArray(int size) {
            return new SampleType[size];
        }
    };

    @Override
    public String toString() {
        return "SampleType{" +
                "desc='" + desc + '\'' +
                ", value='" + value + '\'' +
                '}';
    }
}
