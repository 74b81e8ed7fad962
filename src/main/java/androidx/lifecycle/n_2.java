package androidx.lifecycle;

/**
 * What a stream transfer request carries to StreamTransferListener.onStreamTransferRequested:
 * {@code a} holds the stream id (a String). kind says what the request describes; the data
 * channel builds it with 4.
 */
public final class n_2 {
    public final int kind;
    public Object a;

    public n_2(int kind) {
        this.kind = kind;
    }

    @Override
    public String toString() {
        return "StreamInfo{kind=" + kind + ", streamId=" + a + '}';
    }
}
