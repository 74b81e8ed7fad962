package animation.trace;

/**
 * Depth of the animation trace sections now open (0 when none).
 */
public final class AnimationTrace {
    public static int level;

    private AnimationTrace() {}
}
