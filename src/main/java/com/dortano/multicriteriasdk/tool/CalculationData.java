package com.dortano.multicriteriasdk.tool;

import com.dortano.multicriteriasdk.bean.EGFRInfoBean;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class CalculationData {
    private static CalculationData calculationData;

    public static CalculationData getInstance() {
        if (calculationData == null) {
            synchronized (CalculationData.class){
                if (calculationData == null){
                    calculationData = new CalculationData();
                }
            }
        }
        return calculationData;
    }

    /**
     * 计算自动eGFR
     * eGFRInfoBean 计算需要用的数据（血肌酐、单位、年龄、性别、身高、体重、小数位数）
     */
    public Map<String,String> getEGFRInfo(EGFRInfoBean eGFRInfoBean){

        //用于计算的相关数据
        double creatinine = eGFRInfoBean.getCreatinine();
        int age = eGFRInfoBean.getAge();
        int sex = eGFRInfoBean.getSex();
        double height = eGFRInfoBean.getHeight();
        double weight = eGFRInfoBean.getWeight();
        String unit = eGFRInfoBean.getUnit();
        //小数点位数
        int fixed = eGFRInfoBean.getFixed();
        if(fixed == 0){
            fixed = 4;
        }

        //判断计算的条件
        if(creatinine == 0 || age == 0 || sex == 0 ){
            return Collections.singletonMap("error","血肌酐、年龄、性别为必填");
        }

        if(unit == null || (!unit.equals("μmol/L") && !unit.equals("mg/dL"))){
            return Collections.singletonMap("error","单位" + unit + "错误，应为μmol/L或mg/dL");
        }

        //单位统一采用 mg/dL 进行计算，当传入数据为 μmol/L 时需要转换
        if(eGFRInfoBean.getUnit().equals("μmol/L")){
            creatinine = creatinine/88.4;
        }

        //Creatinine 单位 mg/dl
        double CKDEPIeGFR = 0;  //CKD-EPI eGFR (新公式） 计算出来的数据
        double MDRDeGFR = 0; //MDRD eGFR (旧公式） 计算出来的数据

        //CKD-EPI eGFR (新公式）
        // 男性	Cr ≤0.9 mg/dl	Cr >0.9 mg/dl
        // 女性	Cr ≤0.7 mg/dl	Cr >0.7 mg/dl
        //CKDEPI(mL/min/1.73m2) = 141(男性)或144(女性)×(Cr/k)^a×0.993^年龄

        double k=1;
        double a=1;
        double c=1; // Cockcroft-Gault 性别系数
        double m=1; // MDRD 性别系数
        if(sex==1){
            // 判断 男性 情况 男性：k=0.9, a=-0.411（当Cr≤0.9 常量k=0.9, a=-0.411），否则k=0.9, a=-1.209
            k=0.9;
            a=creatinine<=0.9?-0.411:-1.209;
            c=1;
        }
        if(sex==2){
            // 判断 女性 情况 女性：k=0.7, a＝-0.329 （当Cr≤0.7 常量k=0.7, a=-0.329），否则k=0.7, a=-1.209
            k=0.7;
            a=creatinine<=0.7?-0.329:-1.209;
            c=0.85;
            m=0.742;
        }

        CKDEPIeGFR = (sex == 1 ? 141 : 144) * Math.pow(creatinine/k,a) * Math.pow(0.993,age);

        //MDRD eGFR (旧公式）
        //MDRD = 186×Cr^-1.154×年龄^-0.203 （*0.742女性）
        MDRDeGFR = 186 * Math.pow(creatinine,-1.154) * Math.pow(age,-0.203) * m;

        double CockcroftGaultGFR = 0;  //Cockcroft-Gault eGFR 计算出来的数据
        //CockcroftGaultGFR = (140 – age) * weight * c / (72.0 * creatinine) * 0.84 * 1.73 / BSA

        // 采用皮肤表面积公式的调整计算.
        double BSA = 0;//皮肤表面积 = 0.007184 x 体重（kg）的0.425次方 x 身高 (cm)的0.725次方
        if (weight!=0&&height!=0){

            BSA = 0.007184 * Math.pow(weight,0.425) * Math.pow(height,0.725);
            CockcroftGaultGFR  = (140 - age) * weight * c / (72.0 * creatinine) * 0.84 * 1.73 / BSA;
        }


        Map<String,String> map = new HashMap<>();

        map.put("CKDEPIeGFR",String.format("%."+fixed+"f",CKDEPIeGFR));
        map.put("MDRDeGFR",String.format("%."+fixed+"f",MDRDeGFR));
        if (CockcroftGaultGFR == 0){
            map.put("CockcroftGaultGFR","0"); //没有体重身高时，传0
        }else{
            map.put("CockcroftGaultGFR",String.format("%."+fixed+"f",CockcroftGaultGFR));
        }
        return map;

    }
}
