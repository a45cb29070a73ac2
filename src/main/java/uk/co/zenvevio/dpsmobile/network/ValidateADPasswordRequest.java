/*
 * Stores a context, a tag and a ResponseListener given at construction; all three are final, so
 * they stay fixed for the object's lifetime.
 */
package uk.co.zenvevio.dpsmobile.network;

import android.content.Context;

public class ValidateADPasswordRequest {

    private static final String TAG = ValidateADPasswordRequest.class.getSimpleName();

    private final Context context;
    private final ResponseListener callback;
    private final String contextTag;

    public ValidateADPasswordRequest(Context context, String contextTag, ResponseListener callback) {
        this.context = context;
        this.contextTag = contextTag;
        this.callback = callback;
    }


}
