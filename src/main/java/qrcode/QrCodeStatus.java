package qrcode;

/**
 * Whether the last QR-code content request to the accessory framework succeeded
 * (ONetAccessoryManager.getQrCodeMessage marks it on success).
 */
public final class QrCodeStatus {
    public static volatile boolean success;

    private QrCodeStatus() {
    }

    public static void markSuccess(boolean succeeded) {
        success = succeeded;
    }
}
