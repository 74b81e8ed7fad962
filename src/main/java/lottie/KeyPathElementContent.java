/*
 * Contract for content that a KeyPath can address, covering path resolution and attaching value
 * callbacks.
 */
package lottie;

import java.util.List;

public interface KeyPathElementContent {
    <T> void setValueCallback(T property, LottieValueCallback<T> callback);

    void resolveKeyPath(KeyPath keyPath, int depth, List<KeyPath> accumulator, KeyPath currentPartialKeyPath);
}
