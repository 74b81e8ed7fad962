package datachannel;

/**
 * What a DataSocket reports received data and connection loss to: the OafDataChannel.
 */
public interface DataSocketListener {
}
