package com.dortano.multicriteriasdk.bean;

/**
 * Input of the eGFR calculation: serum creatinine in unit ("μmol/L" or "mg/dL"), age in years, sex
 * (1 male, 2 female), height in cm, weight in kg, and the decimals of the results (0 gives 4).
 */
public class EGFRInfoBean {
    private double creatinine;
    private String unit;
    private int age;
    private int sex;
    private double height;
    private double weight;
    private int fixed;

    public double getCreatinine() {
        return creatinine;
    }

    public void setCreatinine(double creatinine) {
        this.creatinine = creatinine;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public int getFixed() {
        return fixed;
    }

    public void setFixed(int fixed) {
        this.fixed = fixed;
    }
}
