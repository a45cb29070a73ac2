/*
 * Wraps a crime-rate response body of an inner type that has no fields and, being non-static, can
 * only be created through an existing outer instance.
 */
package uk.co.zenvevio.dpsmobile.network.retrofit.responses;

public class CrimeRateResponse {
    private CrimeRateResponseBody body;

    public CrimeRateResponse(CrimeRateResponseBody body) {
        this.body = body;
    }

    public CrimeRateResponseBody getBody() {
        return body;
    }

    public void setBody(CrimeRateResponseBody body) {
        this.body = body;
    }

    public class CrimeRateResponseBody {

    }
}
