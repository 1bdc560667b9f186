package light.beacon.core;

/**
 * Interface definition of an abstract source for outgoing Streams
 */
public interface OutgoingSource {

    /**
     * Gets the next outgoing bit
     *
     * @return the next outgoing bit
     */
    boolean getNextBit();

}
