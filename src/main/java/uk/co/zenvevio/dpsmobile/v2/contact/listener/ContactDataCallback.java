/*
 * Generic single-method callback that passes a value of type T to its implementer.
 */
package uk.co.zenvevio.dpsmobile.v2.contact.listener;

public interface ContactDataCallback<T> {
    void onDataReceived(T data);
}
