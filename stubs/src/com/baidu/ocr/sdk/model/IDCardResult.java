// Plain stand-in for Baidu OCR's ID-card result.
package com.baidu.ocr.sdk.model;

public class IDCardResult {
    private String idNumber;
    private String name;

    public String getIdNumber() {
        return idNumber;
    }

    public String getName() {
        return name;
    }
}
