// Plain stand-in for Baidu OCR's bank-card request parameters.
package com.baidu.ocr.sdk.model;

import java.io.File;

public class BankCardParams {
    private File imageFile;

    public File getImageFile() {
        return imageFile;
    }

    public void setImageFile(File imageFile) {
        this.imageFile = imageFile;
    }
}
