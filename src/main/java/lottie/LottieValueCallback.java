package lottie;

/**
 * The value given to an animated property found by a key path.
 */
public class LottieValueCallback<T> {
    public T value;

    public LottieValueCallback(T value) {
        this.value = value;
    }
}
