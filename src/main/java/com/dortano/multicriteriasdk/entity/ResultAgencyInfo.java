package com.dortano.multicriteriasdk.entity;

/**
 * The agency and patient fields of an upload record, filled from PharmacyInfo.
 */
public class ResultAgencyInfo {
    String surveyorPhone;
    String detectOrgName;
    String detectOrgBusLicense;
    String name;
    String sex;
    String birthday;
    String uid;
}
