// Plain stand-in for Baidu OCR's access token.
package com.baidu.ocr.sdk.model;

public class AccessToken {
}
