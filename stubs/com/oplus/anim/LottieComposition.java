// Stand-in for the vendor animation library (com.oplus.anim, a Lottie fork): a composition's frame range, the only
// part the app's keyframe and cache code reads, and what a shape parse notes on it: its warnings (each logged once) and
// whether a dash pattern was seen.
package com.oplus.anim;

import java.util.LinkedHashSet;
import java.util.Set;

public class LottieComposition {
    public float startFrame;
    public float endFrame;
    public final Set<String> warnings = new LinkedHashSet<>();
    public boolean hasDashPattern;

    public LottieComposition(float startFrame, float endFrame) {
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    public void addWarning(String warning) {
        q_2.b(warning);
        warnings.add(warning);
    }
}
