/*
 * Declares one GET call for crime time rates of a class id, with the response body typed as a
 * String.
 */
package uk.co.zenvevio.dpsmobile.network.retrofit.interfaces;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface CrimeInterface
{
    @GET("crime/v1/CrimeTime/GetCrimeTimeRates")
    Call<String> getRates(@Query("classId") String classId);
}
