package com.dortano.multicriteriasdk.enumtype;

/**
 * The "type" of a reading. Glucose is "bloodGlucose" and keeps its value under result.GLU; every
 * other type keeps it under the result key equal to its name.
 */
public enum ProjectType {
    GUL("bloodGlucose"),
    KET("KET"),
    URICACID("UA"),
    HBA1C("HbA1c"),
    CREA("Crea"),
    HGB("HGB"),
    LIP("CHOL"),
    T("T"),
    BLOODOXY("SPO2"),
    BLOODPRE("BloodMeasureHigh"),
    HEIGHRAWEI("weight"),
    MULTIPLE_TYPES("多类型指标");

    private final String name;

    ProjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
