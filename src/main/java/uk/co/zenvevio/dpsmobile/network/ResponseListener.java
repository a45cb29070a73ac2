package uk.co.zenvevio.dpsmobile.network;

import uk.co.zenvevio.dpsmobile.helper.ErrorParser;

/**
 * Receives either a parsed error message or the typed success payload.
 */
public interface ResponseListener<T> {
    // Called when there is an error response
    void onErrorResponse(ErrorParser.ErrorMessage errorMessage);
    // Called when there is a successful response from the WAR.
    void onSuccessResponse(T response);
}
