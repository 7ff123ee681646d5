/*
 * Pairs a unit code with its printable label. The public constructor stores the code, and initUnit
 * maps it to a label such as "mg/dL", turning unknown codes into empty strings. UnitEnum lets lint
 * restrict String parameters to the code constants. Instances travel between Android components as
 * Parcelables, written and read as desc then value.
 */
package com.dortano.multicriteriasdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.StringDef;

import com.dortano.multicriteriasdk.utils.NoProguard;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Unit implements Parcelable, NoProguard {
    @UnitEnum
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({INDEX_1_MMOL_L, INDEX_2_UMOL_L, INDEX_3_MG_DL, INDEX_4_MMOL_MOL,
            INDEX_5_PERCENT, INDEX_6_MM_HG, INDEX_7_G_L, INDEX_8_MG_L,
            INDEX_9_MG_G, INDEX_10_MG_MOL, INDEX_11_MG_ML,
            INDEX_12_G_DL
    })
    public @interface UnitEnum {
    }

    /**
     * Codes are matched exactly and case-sensitively in initUnit, so "ff" does not match
     * INDEX_5_PERCENT's "FF".
     */
    public static final String INDEX_1_MMOL_L = "00";
    public static final String INDEX_2_UMOL_L = "11";

    public static final String INDEX_3_MG_DL = "55";
    public static final String INDEX_4_MMOL_MOL = "77";
    public static final String INDEX_5_PERCENT = "FF";
    public static final String INDEX_6_MM_HG = "88";//压强
    public static final String INDEX_7_G_L = "22";
    public static final String INDEX_8_MG_L = "33";
    public static final String INDEX_9_MG_G = "99";
    public static final String INDEX_10_MG_MOL = "66";
    public static final String INDEX_11_MG_ML = "EE";
    public static final String INDEX_12_G_DL = "AA";

    /**
     * Value given to any unrecognised code by initUnit; it is not part of UnitEnum.
     */
    public static final String INDEX_EMPTY = "";

    private String desc;
    private String value;

    /**
     * A null value makes the switch in initUnit throw NullPointerException.
     */
    public Unit(String value) {
        this.value = value;
        initUnit();

    }

    /**
     * Sets both fields directly with no validation; initUnit uses it to keep value and desc
     * consistent with each other.
     */
    public void init(String value, String name) {
        this.desc = name;
        this.value = value;
    }


    /**
     * Public, so it can be re-run after setValue to refresh desc. The default branch overwrites
     * value too: new Unit("12") ends with value "" and desc "", while new Unit("55") keeps "55"
     * and gets "mg/dL".
     */
    public void initUnit() {
        switch (value) {
            case INDEX_1_MMOL_L:
                init(INDEX_1_MMOL_L, "mmol/L");
                break;
            case INDEX_2_UMOL_L:
                init(INDEX_2_UMOL_L, "μmol/L");
                break;

            case INDEX_3_MG_DL:
                init(INDEX_3_MG_DL, "mg/dL");
                break;
            case INDEX_4_MMOL_MOL:
                init(INDEX_4_MMOL_MOL, "mmol/mol");
                break;
            case INDEX_5_PERCENT:
                init(INDEX_5_PERCENT, "%");
                break;
            case INDEX_6_MM_HG:
                init(INDEX_6_MM_HG, "mmHg");
                break;
            case INDEX_7_G_L:
                init(INDEX_7_G_L, "g/L");
                break;
            case INDEX_8_MG_L:
                init(INDEX_8_MG_L, "mg/L");
                break;
            case INDEX_9_MG_G:
                init(INDEX_9_MG_G, "mg/g");
                break;
            case INDEX_10_MG_MOL:
                init(INDEX_10_MG_MOL, "mg/mol");
                break;
            case INDEX_11_MG_ML:
                init(INDEX_11_MG_ML, "mg/ml");
                break;
            case INDEX_12_G_DL:
                init(INDEX_12_G_DL, "g/dL");
                break;
            default:
                init(INDEX_EMPTY, "");
                break;
        }
    }

    public String getValue() {
        return value;
    }

    /**
     * Does not update desc; call initUnit afterwards to relabel, e.g. setValue("22") then
     * initUnit() yields "g/L".
     */
    public void setValue(String value) {
        this.value = value;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    @Override
    public String toString() {
        return "Unit{" +
                "desc='" + desc + '\'' +
                ", value='" + value + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // desc goes first and value second, matching the read order in the Parcel constructor.
        dest.writeString(this.desc);
        dest.writeString(this.value);
    }

    /**
     * Restores fields exactly as written, without calling initUnit, so a label set through setDesc
     * survives the round trip.
     */
    protected Unit(Parcel in) {
        this.desc = in.readString();
        this.value = in.readString();
    }

    /**
     * Parcelable requires this static creator so Android can rebuild single instances and arrays
     * from a Parcel.
     */
    public static final Creator<Unit> CREATOR = new Creator<Unit>() {
        @Override
        public Unit createFromParcel(Parcel source) {
            return new Unit(source);
        }

        @Override
        public Unit[] newArray(int size) {
            return new Unit[size];
        }
    };
}
