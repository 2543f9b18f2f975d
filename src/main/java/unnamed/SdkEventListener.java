package unnamed;

/**
 * Event Listener
 * 
 */
public interface SdkEventListener {
    /**
     * On Event
     * 
     * @param eventType
     *            Event Type
     */
    void onSdkEvent(com.noqoush.adfalcon.android.sdk.j eventType);
}
