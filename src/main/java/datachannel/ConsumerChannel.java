package datachannel;

/**
 * What the OAF data agents report to: the OafDataChannel that asked for them.
 */
public interface ConsumerChannel {
}
