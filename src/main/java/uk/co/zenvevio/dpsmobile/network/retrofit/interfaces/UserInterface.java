/*
 * Declares one call that validates the current token against the tenant; only the response status
 * is used.
 */
package uk.co.zenvevio.dpsmobile.network.retrofit.interfaces;

import retrofit2.Call;
import retrofit2.http.GET;

public interface UserInterface
{
    @GET("discovery/v1/token-auth/validate/tenant")
    Call<Void> checkUser();
}
