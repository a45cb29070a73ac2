package uk.co.zenvevio.dpsmobile.v2.filehistory.listener;

/**
 * Single-method callback that hands a file-history result of type T back to the caller.
 */
public interface FHDataCallback<T> {
    void onDataReceived(T data);
}
