/*
 * A plain holder of ten text fields for the testing agency, the inspector, the patient and the
 * device serial number. It does no validation or conversion, so whatever a caller sets, including
 * null or empty, is exactly what gets attached.
 */
package com.dortano.multicriteriasdk.entity;

/**
 * The testing agency and patient that MulticriteriaSDKManager.setAgencyInfo attaches to every upload record.
 */
public class PharmacyInfo {
    /**
     * The inspector's phone, which is separate from patientPhone below.
     */
    private String inspectorPhone;
    private String pharmacyName;
    private String pharmacyLicenseNumber;
    private String patientName;
    private String patientSex;
    /**
     * Free text; no date format is enforced by this class.
     */
    private String patientBirthday;
    private String patientPhone;
    /**
     * Height and weight are kept as text with no unit fixed here, so the caller decides the
     * format, for example "170" and "65.5".
     */
    private String patienHeight;
    private String patienWeight;
    /**
     * The device serial number, stored exactly as given.
     */
    private String deviceSN;

    public String getInspectorPhone() {
        return inspectorPhone;
    }

    public void setInspectorPhone(String inspectorPhone) {
        this.inspectorPhone = inspectorPhone;
    }

    public String getPharmacyName() {
        return pharmacyName;
    }

    public void setPharmacyName(String pharmacyName) {
        this.pharmacyName = pharmacyName;
    }

    public String getPharmacyLicenseNumber() {
        return pharmacyLicenseNumber;
    }

    public void setPharmacyLicenseNumber(String pharmacyLicenseNumber) {
        this.pharmacyLicenseNumber = pharmacyLicenseNumber;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getPatientSex() {
        return patientSex;
    }

    public void setPatientSex(String patientSex) {
        this.patientSex = patientSex;
    }

    public String getPatientBirthday() {
        return patientBirthday;
    }

    public void setPatientBirthday(String patientBirthday) {
        this.patientBirthday = patientBirthday;
    }

    public String getPatientPhone() {
        return patientPhone;
    }

    public void setPatientPhone(String patientPhone) {
        this.patientPhone = patientPhone;
    }

    public String getPatienHeight() {
        return patienHeight;
    }

    public void setPatienHeight(String patienHeight) {
        this.patienHeight = patienHeight;
    }

    public String getPatienWeight() {
        return patienWeight;
    }

    public void setPatienWeight(String patienWeight) {
        this.patienWeight = patienWeight;
    }

    public String getDeviceSN() {
        return deviceSN;
    }

    public void setDeviceSN(String deviceSN) {
        this.deviceSN = deviceSN;
    }
}
