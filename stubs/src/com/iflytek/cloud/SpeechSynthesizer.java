// Plain stand-in for iFlytek's speech synthesizer (no audio): keeps the speaking state for the time a text takes to say.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechSynthesizer {
    private static final long MILLIS_PER_CHAR = 200;
    private static SpeechSynthesizer synthesizer;
    private boolean speaking;
    private int utterance;

    public static synchronized SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        if (synthesizer == null) synthesizer = new SpeechSynthesizer();
        if (listener != null) new Handler(Looper.getMainLooper()).post(() -> listener.onInit(0));
        return synthesizer;
    }

    public int startSpeaking(String text, SynthesizerListener listener) {
        int current = ++utterance;
        speaking = true;
        // No audio is played: speaking just ends after 200 ms per character, for example 3 seconds
        // for 15 characters.
        long duration = text == null ? 0 : text.length() * MILLIS_PER_CHAR;
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (current != utterance || !speaking) return;
            speaking = false;
            if (listener != null) listener.onCompleted(null);
        }, duration);
        return 0;
    }

    public boolean isSpeaking() {
        return speaking;
    }

    public void stopSpeaking() {
        speaking = false;
        utterance++;
    }
}
