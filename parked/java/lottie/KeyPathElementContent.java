package lottie;

import value.AuthState;

import java.util.List;

public interface KeyPathElementContent {
    <T> void setValueCallback(T property, AuthState callback);

    /**
     * Adds to accumulator every path at or below this element that matches keyPath from depth.
     */
    void resolveKeyPath(KeyPath keyPath, int depth, List<KeyPath> accumulator, KeyPath currentPartialKeyPath);
}
