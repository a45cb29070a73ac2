package uk.co.zenvevio.dpsmobile.v2.filehistory.listener;

/**
 * Callback for the MLS send: the outcome and the message to show for it.
 */
public interface FHMLSDataCallback<T> {
    void onDataReceived(T success, String message);
}
