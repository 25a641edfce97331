// Plain stand-in for iFlytek's speaking listener.
package com.iflytek.cloud;

public interface SynthesizerListener {
    void onCompleted(SpeechError error);
}
