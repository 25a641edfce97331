// Small working replacement of MPAndroidChart's Easing: the easing curves chart animations use.
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

public class Easing {
    public interface EasingFunction extends TimeInterpolator {
    }

    public static final EasingFunction EaseInElastic = t -> {
        if (t <= 0f) return 0f;
        if (t >= 1f) return 1f;
        float period = 0.3f;
        double shifted = t - 1f;
        return (float) (-Math.pow(2, 10 * shifted) * Math.sin((shifted - period / 4) * (2 * Math.PI) / period));
    };
}
