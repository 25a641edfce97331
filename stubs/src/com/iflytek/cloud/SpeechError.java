// Plain stand-in for iFlytek's speech error.
package com.iflytek.cloud;

public class SpeechError extends Exception {
}
