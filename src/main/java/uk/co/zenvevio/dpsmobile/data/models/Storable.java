/*
 * Lets model objects persist themselves given an Android Context.
 */
package uk.co.zenvevio.dpsmobile.data.models;

import android.content.Context;

public interface Storable {
    void save(Context context) throws Exception;
}
