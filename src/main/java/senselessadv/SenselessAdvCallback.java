package senselessadv;

/**
 * Told how a senseless advert went: started, stopped or failed.
 */
public interface SenselessAdvCallback {
    void onAdvertiseFailure();

    void onAdvertiseStopped();

    void onAdvertiseSuccess();
}
