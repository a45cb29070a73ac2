/*
 * Provides Retrofit clients for the V3 web API that decode with Gson and add a bearer token,
 * keep-alive and traceparent header to every call. getRetrofitInstance caches one client for the
 * user's stored base URL until clearInstance is called. getRetrofitInstanceWithBaseURL builds a
 * new, uncached client for a base URL the caller gives. The cached client here is separate from
 * the one in DynamicAPIV3RetrofitInstance, so clearing one leaves the other in place.
 */
package uk.co.zenvevio.dpsmobile.network.retrofit.instance;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import uk.co.zenvevio.dpsmobile.network.Traceparent;
import uk.co.zenvevio.dpsmobile.userinfo.UserInfoManager;

public class WebAPIV3RetrofitInstance
{
    /**
     * Built from the base URL read on first use and unchanged by later user changes until
     * clearInstance.
     */
    private static Retrofit retrofit;

    public static Retrofit getRetrofitInstance(Context context)
    {
        if (retrofit == null)
        {
            String baseURL = UserInfoManager.getInstance(context).getUser().getV3WebAPIBaseURL();
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .addInterceptor(chain -> {
                        // The token is read when each request is sent, so the cached client picks
                        // up a renewed token.
                        Request newRequest = chain.request().newBuilder()
                                .addHeader("Authorization", "Bearer " + UserInfoManager.getInstance(context).getUser().getTokenInfo().getToken())
                                .addHeader("Connection", "keep-alive")
                                .addHeader("traceparent", Traceparent.getInstance(context).getTraceparentString())
                                .build();
                        return chain.proceed(newRequest);
                    })
                    .readTimeout(60, TimeUnit.SECONDS)
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .build();
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseURL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(okHttpClient)
                    .build();
        }
        return retrofit;
    }

    /**
     * Nothing is cached here: each call builds a new OkHttpClient and Retrofit pair.
     */
    public static Retrofit getRetrofitInstanceWithBaseURL(Context context, String baseUrl)
    {
        // The returned user is not used; the interceptor reads the user again on each request.
        UserInfoManager.getInstance(context).getUser();

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    Request newRequest = chain.request().newBuilder()
                            .addHeader("Authorization", "Bearer " + UserInfoManager.getInstance(context).getUser().getTokenInfo().getToken())
                            .addHeader("Connection", "keep-alive")
                            .addHeader("traceparent", Traceparent.getInstance(context).getTraceparentString())
                            .build();
                    return chain.proceed(newRequest);
                })
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .build();
        // Retrofit's builder throws if a base URL with path segments does not end in "/".
        Retrofit localretrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();

        return localretrofit;
    }

    public static void clearInstance()
    {
        // The next getRetrofitInstance call rebuilds the client with the then-current user's base
        // URL.
        retrofit = null;
    }
}
