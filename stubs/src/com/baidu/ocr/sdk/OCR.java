// Plain stand-in for the Baidu OCR client (recognition): gives a local token, answers every recognition with an error.
package com.baidu.ocr.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.BankCardParams;
import com.baidu.ocr.sdk.model.BankCardResult;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;

/**
 * Keeps one shared instance until release. The contexts given to getInstance and initAccessToken
 * are ignored, and every answer is posted to the main looper.
 */
public class OCR {
    private static OCR instance;

    public static synchronized OCR getInstance(Context context) {
        if (instance == null) instance = new OCR();
        return instance;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public void initAccessToken(OnResultListener<AccessToken> listener, Context context) {
        post(() -> listener.onResult(new AccessToken()));
    }

    public String getLicense() {
        return "";
    }

    public void recognizeIDCard(IDCardParams params, OnResultListener<IDCardResult> listener) {
        post(() -> listener.onError(new OCRError("recognition unavailable")));
    }

    public void recognizeBankCard(BankCardParams params, OnResultListener<BankCardResult> listener) {
        post(() -> listener.onError(new OCRError("recognition unavailable")));
    }

    public void release() {
        synchronized (OCR.class) {
            instance = null;
        }
    }
}
