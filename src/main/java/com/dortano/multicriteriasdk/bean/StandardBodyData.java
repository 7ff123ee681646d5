package com.dortano.multicriteriasdk.bean;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The query of a standard body data lookup: sex (1 male, 2 female), age in years and height in
 * cm. toString gives it in key=value form.
 */
public class StandardBodyData {
    private int sex;
    private int age;
    private String height;

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    @Override
    public String toString() {
        try {
            return "sex=" + sex + "&age=" + age + "&height=" + URLEncoder.encode(height == null ? "" : height, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
