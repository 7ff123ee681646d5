/*
 * Describes one supported measuring device as plain getter and setter state with no validation:
 * identity and connection fields, a data-processing flag and an arbitrary bound object. The string
 * constants identify device kinds, and SNDeviceEnum lets lint restrict String parameters to those
 * values. The class is Serializable and implements JsonInterface. It also offers a full and a
 * compact text form for logging.
 */
package com.dortano.multicriteriasdk.entity;

import androidx.annotation.StringDef;

import com.dortano.multicriteriasdk.utils.JsonInterface;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SNDevice implements Serializable, JsonInterface {
    /**
     * Source retention only: the annotation serves compile-time lint checks and is absent at run
     * time, so nothing stops other strings being passed.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({
            DEVICE_CMS5D_OXIMETER_BLE, DEVICE_ONE_TEST_BPG_BLE,
            DEVICE_SINO_BODY_SCALE_BLE, DEVICE_SINO_STANDARD_BLE_01,
            DEVICE_WL_BLE, DEVICE_GPRINTER_PRINTER_BLE,
            DEVICE_POS_PRINTER_BLE,
            DEVICE_CARDIO_CHEK_BLE,
            DEVICE_TRUE_METRIX_AIR_BLE,
            DEVICE_GOLD_AQ_BLE,
            DEVICE_PCH_50_BLE, DEVICE_PCH_100_BLE, DEVICE_SLX_120_BLE, DEVICE_UG_11_BLE,
            DEVICE_EA_KA_BLE, DEVICE_GOLD_AQ_AIR_BLE, DEVICE_AQ_AIR_BLE, DEVICE_AET_EXERGEN_BLE,
            DEVICE_JIN_WEN_AIR_BLE
    })
    public @interface SNDeviceEnum {

    }

    /**
     * A constant's name does not always mirror its value, e.g. DEVICE_WL_BLE is
     * "wl_one_general_ble" and DEVICE_AQ_AIR_BLE is "safe_aq_air_ble". Use the constants rather
     * than strings derived from their names; values are case-sensitive.
     */
    public static final String DEVICE_CMS5D_OXIMETER_BLE = "CMS50D_oximeter_ble";
    public static final String DEVICE_ONE_TEST_BPG_BLE = "one_test_BPG_ble";
    public static final String DEVICE_SINO_BODY_SCALE_BLE = "sino_body_scale_ble";
    public static final String DEVICE_SINO_STANDARD_BLE_01 = "sino_standard_ble_01";
    public static final String DEVICE_WL_BLE = "wl_one_general_ble";
    public static final String DEVICE_GPRINTER_PRINTER_BLE = "Gprinter_printer_ble";
    public static final String DEVICE_POS_PRINTER_BLE = "POS_printer_ble";
    public static final String DEVICE_CARDIO_CHEK_BLE = "Cardio_Chek_ble";
    public static final String DEVICE_TRUE_METRIX_AIR_BLE = "true_metrix_air_ble";
    public static final String DEVICE_GOLD_AQ_BLE = "gold_aq_ble";
    public static final String DEVICE_PCH_50_BLE = "pch_50_ble";
    public static final String DEVICE_PCH_100_BLE = "pch_100_ble";
    public static final String DEVICE_SLX_120_BLE = "slx_120_ble";
    public static final String DEVICE_UG_11_BLE = "ug_11_ble";
    public static final String DEVICE_EA_KA_BLE = "ea_ka_ble";
    public static final String DEVICE_GOLD_AQ_AIR_BLE = "gold_aq_air_ble";
    public static final String DEVICE_AQ_AIR_BLE = "safe_aq_air_ble";
    public static final String DEVICE_AET_EXERGEN_BLE = "AET_exergen_ble";
    public static final String DEVICE_JIN_WEN_AIR_BLE = "jin_wen_air_ble";

    private String productCode;//设备编号

    private String name;//设备名

    private String dataProtocolCode;//数据协议编码

    private String bleNamePrefix;//蓝牙名称前缀

    private String mac;//蓝牙MAC地址

    private String machineCode;

    private String sn;//SN设备号

    private String imageUrl;//设备图片

    private boolean isOpenProcessData;//是否打开数据处理，默认不打开；true 表示处理

    /**
     * This field is not transient, so Java serialization of an SNDevice also serializes this
     * object, and it succeeds only if the object is Serializable too.
     */
    private Object objectClass;//绑定的设备

    public Object getObjectClass() {
        return objectClass;
    }

    public void setObjectClass(Object objectClass) {
        this.objectClass = objectClass;
    }

    public boolean isOpenProcessData() {
        return isOpenProcessData;
    }

    public void setOpenProcessData(boolean openProcessData) {
        isOpenProcessData = openProcessData;
    }

    public String getBleNamePrefix() {
        return bleNamePrefix;
    }

    public void setBleNamePrefix(String bleNamePrefix) {
        this.bleNamePrefix = bleNamePrefix;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDataProtocolCode() {
        return dataProtocolCode;
    }

    public void setDataProtocolCode(String dataProtocolCode) {
        this.dataProtocolCode = dataProtocolCode;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getMachineCode() {
        return machineCode;
    }

    public void setMachineCode(String machineCode) {
        this.machineCode = machineCode;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    /**
     * Covers every field except objectClass; the boolean is quoted like the strings, e.g.
     * isOpenProcessData='false'.
     */
    @Override
    public String toString() {
        return "SNDevice{" +
                "productCode='" + productCode + '\'' +
                ", name='" + name + '\'' +
                ", dataProtocolCode='" + dataProtocolCode + '\'' +
                ", bleNamePrefix='" + bleNamePrefix + '\'' +
                ", mac='" + mac + '\'' +
                ", machineCode='" + machineCode + '\'' +
                ", sn='" + sn + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", isOpenProcessData='" + isOpenProcessData + '\'' +
                '}';
    }

    /**
     * Compact log form with only name, MAC and product code, separated by full-width commas; a
     * fresh instance prints " {null，null，null }".
     */
    public String toSimpleString() {
        return " {" + name + "，" + mac + "，" + productCode + " }";
    }
}
