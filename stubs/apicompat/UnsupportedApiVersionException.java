// Stand-in for the vendor OS compat library's exception (apicompat.UnsupportedApiVersionException): thrown when a
// compat call is not available on the running platform level.
package apicompat;

public class UnsupportedApiVersionException extends Exception {
    public UnsupportedApiVersionException(String message) {
        super(message);
    }
}
