/*
 * Holds one ResutInfo per reported indicator, each behind a plain getter and setter pair: body
 * size, blood chemistry and lipids, blood pressure, oxygen and pulse, temperature, urinalysis and
 * spirometry. Nothing is computed or checked here. Setters store the reference they receive and
 * getters hand that same reference back, so callers share one object. Every field starts null and
 * stays null until its setter runs, so readers must handle null for any indicator that was never
 * filled in.
 */
package com.dortano.multicriteriasdk.entity;

import com.dortano.multicriteriasdk.utils.JsonInterface;

/**
 * Only the implicit no-argument constructor exists, so instances are built empty and filled in
 * field by field. There is no equals, hashCode or toString override, so two instances with
 * identical contents still compare unequal.
 */
public class  DetectionResultInfo implements JsonInterface {
    //身高
    private ResutInfo HEIGHT;
    //体重
    private ResutInfo WEIGHT;
    //肌酐
    private ResutInfo Crea;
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
    //收缩压(高压)
    private ResutInfo BP;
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

    //维生素C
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
    //预计用力肺活量
    private ResutInfo fvcPredicted;
    //PEF预计百分比
    private ResutInfo PEFRate;
    //FEV1预计百分比
    private ResutInfo FEV1Rate;
    //FEV1/FVC(%)
    private ResutInfo FEV1FVC;



    /**
     * Accessor order does not follow field order. Crea is declared third among the fields but its
     * pair comes first here, which has no effect on behaviour.
     */
    public ResutInfo getCrea() {
        return Crea;
    }

    /**
     * The parameter is spelled crea, so the unqualified assignment reaches the field Crea.
     * Renaming the parameter to Crea would shadow the field and turn this into a self-assignment
     * that leaves the field untouched.
     */
    public void setCrea(ResutInfo crea) {
        Crea = crea;
    }

    public ResutInfo getHEIGHT() {
        return HEIGHT;
    }

    public void setHEIGHT(ResutInfo HEIGHT) {
        this.HEIGHT = HEIGHT;
    }

    public ResutInfo getWEIGHT() {
        return WEIGHT;
    }

    public void setWEIGHT(ResutInfo WEIGHT) {
        this.WEIGHT = WEIGHT;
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

    public void setHbA1c(ResutInfo hbA1c) {
        HbA1c = hbA1c;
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

    /**
     * BP is a single slot whose field comment names the systolic value. This class has no separate
     * field for the diastolic reading, so whatever ResutInfo is stored here is the only
     * blood-pressure value it carries.
     */
    public ResutInfo getBP() {
        return BP;
    }

    public void setBP(ResutInfo BP) {
        this.BP = BP;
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
     * Same case-difference rule as setCrea: p and P are distinct identifiers, which is what makes
     * the unqualified assignment target the field.
     */
    public void setP(ResutInfo p) {
        P = p;
    }

    public ResutInfo getT() {
        return T;
    }

    /**
     * Relies on t versus T, exactly as setP relies on p versus P.
     */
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
     * Spelled getpH with a lower-case p to mirror the field pH. Callers and any lookup by accessor
     * name must use this exact spelling rather than getPH.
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
     * ca versus Ca again keeps the unqualified assignment pointed at the field.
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

    public ResutInfo getFvcPredicted() {
        return fvcPredicted;
    }

    public void setFvcPredicted(ResutInfo fvcPredicted) {
        this.fvcPredicted = fvcPredicted;
    }

    /**
     * The accessor names use pefRate while the backing field is PEFRate. Anything that locates
     * this value by field name must use PEFRate, and anything going by accessor name sees pefRate.
     */
    public ResutInfo getPefRate() {
        return PEFRate;
    }

    public void setPefRate(ResutInfo pefRate) {
        PEFRate = pefRate;
    }

    /**
     * Same split as getPefRate: the accessors say fev1Rate while the field is FEV1Rate.
     */
    public ResutInfo getFev1Rate() {
        return FEV1Rate;
    }

    public void setFev1Rate(ResutInfo fev1Rate) {
        FEV1Rate = fev1Rate;
    }

    /**
     * The accessor name adds Rate, but it returns the field FEV1FVC, whose comment marks it as the
     * FEV1/FVC percentage. No accessor named after FEV1FVC exists.
     */
    public ResutInfo getFev1fvcRate() {
        return FEV1FVC;
    }

    /**
     * Stores into FEV1FVC. The parameter name differs from the field by more than case, so
     * shadowing cannot happen here.
     */
    public void setFev1fvcRate(ResutInfo fev1fvcRate) {
        FEV1FVC = fev1fvcRate;
    }
}
