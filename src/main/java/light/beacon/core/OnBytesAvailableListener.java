package light.beacon.core;

/**
 * Interface definition of a callback to be invoked when new bytes are available
 */
public interface OnBytesAvailableListener {

    /**
     * Called when new bytes are available
     *
     * @param numberOfBytes the new number of available bytes
     */
    void onBytesAvailable(int numberOfBytes);
}
