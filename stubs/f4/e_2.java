// Stand-in for the vendor animation library (com.oplus.anim, "EffectiveAnimation", a Lottie fork that is not in this
// tree; this is one of its obfuscated classes): only the members this app uses. The parser's trace-section depth, read
// around each shape item it parses; nothing in this app opens a section, so it stays 0.
package f4;

public final class e_2 {
    public static int a;
}
