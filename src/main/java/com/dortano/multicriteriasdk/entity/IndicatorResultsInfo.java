/*
 * Holds one interpreted measurement record. It stores who was measured (name, sex, ID card,
 * address, age, birthday as strings), device type, imei and channeling, plus one ResutInfo per
 * indicator: blood pressure high and low, body size, spirometry, blood chemistry, urinalysis and
 * pulse-oximetry values. Every member is a plain getter/setter pair with no checks or conversions,
 * so a field reads null until its setter runs, and setters keep the reference they are given.
 * Several names differ from DetectionResultInfo, so the two classes cannot be matched by field
 * name alone.
 */
package com.dortano.multicriteriasdk.entity;

import com.dortano.multicriteriasdk.utils.JsonInterface;
import com.dortano.multicriteriasdk.utils.NoProguard;

/**
 * description:数据意义解读
 */
public class IndicatorResultsInfo implements JsonInterface, NoProguard {
    /**
     * The identifying fields are free-form strings; nothing here validates their format, length or
     * presence.
     */
    private String name;
    private String sex;
    private String idCard;
    private String address;
    //高压
    private ResutInfo BloodMeasureHigh;
    //低压
    private ResutInfo BloodMeasureLow;
    //阻抗
    private ResutInfo resistance;
    //大气压
    private ResutInfo barometricPressure;
    //type corresponding to device
    private String type;

    /**
     * imei and channeling are plain strings carried alongside the readings; the class only stores
     * them.
     */
    private String imei;

    private String channeling;

    /**
     * length, sum and num are stored as strings with no numeric parsing. Callers that treat them
     * as numbers must convert them and handle null or non-numeric text themselves.
     */
    private String length;
    private String sum;
    private String num;


    /**
     * The measurement time is kept as a string with no enforced format, so sorting or comparing
     * dates needs parsing by the caller.
     */
    private String date;  //测量时间

    /**
     * Age and birthday are held independently, and nothing keeps them consistent with each other.
     */
    private String age;
    private String birthday;
    /**
     * Like date, this is a plain string, and the class does not relate it to date.
     */
    private String testNutritionalTime;
    //身高
    private ResutInfo height;
    //体重
    private ResutInfo weight;
    /**
     * These six slots have no field comments. Their getters and setters reuse the field names
     * unchanged, for example getDATA500 and getMMEF.
     */
    private ResutInfo MEF75;
    private ResutInfo MEF50;
    private ResutInfo MEF25;
    private ResutInfo MMEF;
    private ResutInfo reserve;
    private ResutInfo DATA500;

    //血糖
    private ResutInfo GLU;
    //酮体
    private ResutInfo KET;
    //尿酸
    private ResutInfo UA;
    //糖化血红蛋白
    private ResutInfo HbA1c;
    //甘油三酯
    private ResutInfo TG;
    //总胆固醇
    private ResutInfo CHOL;
    //高密度脂蛋白
    private ResutInfo HDLC;
    //低密度脂蛋白
    private ResutInfo LDLC;
    //总胆固醇/高密度脂蛋白
    private ResutInfo TCHDLC;
    //低密度脂蛋白/高密度脂蛋白
    private ResutInfo LDLCHDLC;
    //非高密度脂蛋白胆固醇
    private ResutInfo NONHDLC;
    //血氧
    private ResutInfo SPO2;
    //脉率
    private ResutInfo P;
    //体温  
    private ResutInfo T;
    //微量白蛋白
    private ResutInfo MALB;
    //尿肌酐
    private ResutInfo UCr;
    //尿白蛋白/肌酐
    private ResutInfo ACR;
    //眼底
    private ResutInfo FER;
    //白细胞
    private ResutInfo WBC;
    //尿酮体
    private ResutInfo UKET;
    //亚硝酸盐
    private ResutInfo NIT;
    //尿胆原
    private ResutInfo URO;
    //胆红素
    private ResutInfo BIL;
    //尿蛋白
    private ResutInfo PRO;
    //尿糖
    private ResutInfo UGLU;
    //比重
    private ResutInfo SG;
    //红细胞
    private ResutInfo BLD;

    //酸碱度
    private ResutInfo pH;

    /**
     * VC is the only indicator here without a field comment. The matching VC field in
     * DetectionResultInfo is commented as vitamin C.
     */
    private ResutInfo VC;

    //指尾血酮
    private ResutInfo CR;
    // 钙感度离子
    private ResutInfo Ca;
    // 微量白蛋白/肌酐
    private ResutInfo MA;
    // 峰流速
    private ResutInfo PEF;
    // 一秒用力呼气容量
    private ResutInfo FEV1;
    //FVC,用力肺活量
    private ResutInfo FVC;
    //PI脉率变异系数
    private ResutInfo PI;

    //power能量
    private ResutInfo power;
    //respiratory  呼吸率
    private ResutInfo respiratoryRate;
    //Plethysmogram 脉搏波
    private ResutInfo plethysmogram;

    //bt波特率
    private ResutInfo BT;
    // 状态status
    private ResutInfo status;

    //肌酐
    private ResutInfo Crea;

    /**
     * The weightG accessors appear before the field itself, which Java allows. weightG stays null
     * until setWeightG runs, independently of weight.
     */
    public ResutInfo getWeightG() {
        return weightG;
    }

    public void setWeightG(ResutInfo weightG) {
        this.weightG = weightG;
    }

    private ResutInfo weightG;

    public String getTestNutritionalTime() {
        return testNutritionalTime;
    }

    public void setTestNutritionalTime(String testNutritionalTime) {
        this.testNutritionalTime = testNutritionalTime;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    /**
     * HGB is declared mid-class rather than with the other indicators, and its position has no
     * effect. It exists only in this class, not in DetectionResultInfo.
     */
    private ResutInfo HGB;

    public ResutInfo getHGB() {
        return HGB;
    }

    public void setHGB(ResutInfo HGB) {
        this.HGB = HGB;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Systolic and diastolic pressure are split into BloodMeasureHigh and BloodMeasureLow here,
     * whereas DetectionResultInfo keeps a single BP field. Converting between the two classes
     * therefore needs explicit mapping.
     */
    public ResutInfo getBloodMeasureHigh() {
        return BloodMeasureHigh;
    }

    /**
     * The parameter starts lower-case, so the unqualified assignment reaches the field
     * BloodMeasureHigh; the same holds in setBloodMeasureLow.
     */
    public void setBloodMeasureHigh(ResutInfo bloodMeasureHigh) {
        BloodMeasureHigh = bloodMeasureHigh;
    }

    public ResutInfo getBloodMeasureLow() {
        return BloodMeasureLow;
    }

    public void setBloodMeasureLow(ResutInfo bloodMeasureLow) {
        BloodMeasureLow = bloodMeasureLow;
    }

    public ResutInfo getResistance() {
        return resistance;
    }

    public void setResistance(ResutInfo resistance) {
        this.resistance = resistance;
    }

    public ResutInfo getBarometricPressure() {
        return barometricPressure;
    }

    public void setBarometricPressure(ResutInfo barometricPressure) {
        this.barometricPressure = barometricPressure;
    }

    /**
     * type is a string whose field comment ties it to the device. No set of allowed values is
     * enforced here.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getChanneling() {
        return channeling;
    }

    public void setChanneling(String channeling) {
        this.channeling = channeling;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public String getSum() {
        return sum;
    }

    public void setSum(String sum) {
        this.sum = sum;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    /**
     * height and weight are lower-case here but HEIGHT and WEIGHT in DetectionResultInfo, so the
     * accessors are getHeight/getWeight versus getHEIGHT/getWEIGHT.
     */
    public ResutInfo getHeight() {
        return height;
    }

    public void setHeight(ResutInfo height) {
        this.height = height;
    }

    public ResutInfo getWeight() {
        return weight;
    }

    public void setWeight(ResutInfo weight) {
        this.weight = weight;
    }

    public ResutInfo getMEF75() {
        return MEF75;
    }

    public void setMEF75(ResutInfo MEF75) {
        this.MEF75 = MEF75;
    }

    public ResutInfo getMEF50() {
        return MEF50;
    }

    public void setMEF50(ResutInfo MEF50) {
        this.MEF50 = MEF50;
    }

    public ResutInfo getMEF25() {
        return MEF25;
    }

    public void setMEF25(ResutInfo MEF25) {
        this.MEF25 = MEF25;
    }

    public ResutInfo getMMEF() {
        return MMEF;
    }

    public void setMMEF(ResutInfo MMEF) {
        this.MMEF = MMEF;
    }

    public ResutInfo getReserve() {
        return reserve;
    }

    public void setReserve(ResutInfo reserve) {
        this.reserve = reserve;
    }

    public ResutInfo getDATA500() {
        return DATA500;
    }

    public void setDATA500(ResutInfo DATA500) {
        this.DATA500 = DATA500;
    }

    public ResutInfo getGLU() {
        return GLU;
    }

    public void setGLU(ResutInfo GLU) {
        this.GLU = GLU;
    }

    public ResutInfo getKET() {
        return KET;
    }

    public void setKET(ResutInfo KET) {
        this.KET = KET;
    }

    public ResutInfo getUA() {
        return UA;
    }

    public void setUA(ResutInfo UA) {
        this.UA = UA;
    }

    public ResutInfo getHbA1c() {
        return HbA1c;
    }

    /**
     * The parameter has exactly the field's name, so the this qualifier is required; dropping it
     * would leave the field unset.
     */
    public void setHbA1c(ResutInfo HbA1c) {
        this.HbA1c = HbA1c;
    }

    public ResutInfo getTG() {
        return TG;
    }

    public void setTG(ResutInfo TG) {
        this.TG = TG;
    }

    public ResutInfo getCHOL() {
        return CHOL;
    }

    public void setCHOL(ResutInfo CHOL) {
        this.CHOL = CHOL;
    }

    public ResutInfo getHDLC() {
        return HDLC;
    }

    public void setHDLC(ResutInfo HDLC) {
        this.HDLC = HDLC;
    }

    public ResutInfo getLDLC() {
        return LDLC;
    }

    public void setLDLC(ResutInfo LDLC) {
        this.LDLC = LDLC;
    }

    public ResutInfo getTCHDLC() {
        return TCHDLC;
    }

    public void setTCHDLC(ResutInfo TCHDLC) {
        this.TCHDLC = TCHDLC;
    }

    public ResutInfo getLDLCHDLC() {
        return LDLCHDLC;
    }

    public void setLDLCHDLC(ResutInfo LDLCHDLC) {
        this.LDLCHDLC = LDLCHDLC;
    }

    public ResutInfo getNONHDLC() {
        return NONHDLC;
    }

    public void setNONHDLC(ResutInfo NONHDLC) {
        this.NONHDLC = NONHDLC;
    }

    public ResutInfo getSPO2() {
        return SPO2;
    }

    public void setSPO2(ResutInfo SPO2) {
        this.SPO2 = SPO2;
    }

    public ResutInfo getP() {
        return P;
    }

    /**
     * p versus P is what makes the unqualified assignment target the field. Renaming the parameter
     * to P would turn this into a self-assignment.
     */
    public void setP(ResutInfo p) {
        P = p;
    }

    public ResutInfo getT() {
        return T;
    }

    public void setT(ResutInfo t) {
        T = t;
    }

    public ResutInfo getMALB() {
        return MALB;
    }

    public void setMALB(ResutInfo MALB) {
        this.MALB = MALB;
    }

    public ResutInfo getUCr() {
        return UCr;
    }

    public void setUCr(ResutInfo UCr) {
        this.UCr = UCr;
    }

    public ResutInfo getACR() {
        return ACR;
    }

    public void setACR(ResutInfo ACR) {
        this.ACR = ACR;
    }

    public ResutInfo getFER() {
        return FER;
    }

    public void setFER(ResutInfo FER) {
        this.FER = FER;
    }

    public ResutInfo getWBC() {
        return WBC;
    }

    public void setWBC(ResutInfo WBC) {
        this.WBC = WBC;
    }

    public ResutInfo getUKET() {
        return UKET;
    }

    public void setUKET(ResutInfo UKET) {
        this.UKET = UKET;
    }

    public ResutInfo getNIT() {
        return NIT;
    }

    public void setNIT(ResutInfo NIT) {
        this.NIT = NIT;
    }

    public ResutInfo getURO() {
        return URO;
    }

    public void setURO(ResutInfo URO) {
        this.URO = URO;
    }

    public ResutInfo getBIL() {
        return BIL;
    }

    public void setBIL(ResutInfo BIL) {
        this.BIL = BIL;
    }

    public ResutInfo getPRO() {
        return PRO;
    }

    public void setPRO(ResutInfo PRO) {
        this.PRO = PRO;
    }

    public ResutInfo getUGLU() {
        return UGLU;
    }

    public void setUGLU(ResutInfo UGLU) {
        this.UGLU = UGLU;
    }

    public ResutInfo getSG() {
        return SG;
    }

    public void setSG(ResutInfo SG) {
        this.SG = SG;
    }

    public ResutInfo getBLD() {
        return BLD;
    }

    public void setBLD(ResutInfo BLD) {
        this.BLD = BLD;
    }

    /**
     * Named getpH to mirror the field pH, the same spelling DetectionResultInfo uses.
     */
    public ResutInfo getpH() {
        return pH;
    }

    public void setpH(ResutInfo pH) {
        this.pH = pH;
    }

    public ResutInfo getVC() {
        return VC;
    }

    public void setVC(ResutInfo VC) {
        this.VC = VC;
    }

    public ResutInfo getCR() {
        return CR;
    }

    public void setCR(ResutInfo CR) {
        this.CR = CR;
    }

    public ResutInfo getCa() {
        return Ca;
    }

    /**
     * ca versus Ca keeps the unqualified assignment on the field.
     */
    public void setCa(ResutInfo ca) {
        Ca = ca;
    }

    public ResutInfo getMA() {
        return MA;
    }

    public void setMA(ResutInfo MA) {
        this.MA = MA;
    }

    public ResutInfo getPEF() {
        return PEF;
    }

    public void setPEF(ResutInfo PEF) {
        this.PEF = PEF;
    }

    /**
     * This class has PEF, FEV1 and FVC but none of the predicted or percentage slots that
     * DetectionResultInfo adds, such as fvcPredicted or FEV1Rate.
     */
    public ResutInfo getFEV1() {
        return FEV1;
    }

    public void setFEV1(ResutInfo FEV1) {
        this.FEV1 = FEV1;
    }

    public ResutInfo getFVC() {
        return FVC;
    }

    public void setFVC(ResutInfo FVC) {
        this.FVC = FVC;
    }

    /**
     * PI, power, respiratoryRate, plethysmogram, BT and status exist only in this class;
     * DetectionResultInfo has no slots for them.
     */
    public ResutInfo getPI() {
        return PI;
    }

    public void setPI(ResutInfo PI) {
        this.PI = PI;
    }
    public ResutInfo getPower() {
        return power;
    }

    public void setPower(ResutInfo power) {
        this.power = power;
    }

    public ResutInfo getRespiratoryRate() {
        return respiratoryRate;
    }

    public void setRespiratoryRate(ResutInfo respiratoryRate) {
        this.respiratoryRate = respiratoryRate;
    }

    public ResutInfo getPlethysmogram() {
        return plethysmogram;
    }

    public void setPlethysmogram(ResutInfo plethysmogram) {
        this.plethysmogram = plethysmogram;
    }
    /**
     * BT is typed as ResutInfo like the indicators, even though its field comment describes a baud
     * rate; no conversion happens here.
     */
    public ResutInfo getBT() {
        return BT;
    }

    public void setBT(ResutInfo BT) {
        this.BT = BT;
    }

    /**
     * Despite the name, this status is a ResutInfo value, not the
     * DeviceDetectionState.DetectionStateEnum used for device states.
     */
    public ResutInfo getStatus() {
        return status;
    }

    public void setStatus(ResutInfo status) {
        this.status = status;
    }

    /**
     * Crea is independent of UCr and of the ratio slots ACR and MA; none of them is derived from
     * another here.
     */
    public ResutInfo getCrea() {
        return Crea;
    }

    /**
     * crea versus Crea keeps this assignment on the field, as in setCa.
     */
    public void setCrea(ResutInfo crea) {
        Crea = crea;
    }

}
