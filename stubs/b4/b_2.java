// Stand-in for the vendor animation library (com.oplus.anim, a Lottie fork that is not in this
// tree; this is one of its obfuscated classes): only the members this app uses. A shape content model: what a shape layer's items parse into.
package b4;

public interface b_2 {
}
