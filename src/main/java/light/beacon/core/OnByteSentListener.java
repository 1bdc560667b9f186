package light.beacon.core;

/**
 * Interface definition of a callback to be invoked when a byte is sent
 */
public interface OnByteSentListener {

    /**
     * Called when a byte is sent
     */
    void onByteSent();

}
