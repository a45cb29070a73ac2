/*
 * Lazily builds one shared Retrofit client for the current user's V3 web API base URL. An
 * interceptor adds a bearer token, a keep-alive header and a traceparent header to every call. The
 * caller's converter factory only takes effect when the instance is first built; later calls
 * return the cached client whatever factory they pass. clearInstance drops the client, so the next
 * call rebuilds it with the then-current user's base URL.
 */
package uk.co.zenvevio.dpsmobile.network.retrofit.instance;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Converter;
import retrofit2.Retrofit;

import uk.co.zenvevio.dpsmobile.network.Traceparent;
import uk.co.zenvevio.dpsmobile.userinfo.UserInfoManager;

public class DynamicAPIV3RetrofitInstance
{
    private static Retrofit retrofit;

    public static Retrofit getRetrofitInstance(Context context, Converter.Factory factory)
    {
        if (retrofit == null)
        {
            String baseURL = UserInfoManager.getInstance(context).getUser().getV3WebAPIBaseURL();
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
            // A null factory gives a client with only Retrofit's built-in converters.
            if (factory != null)
            {
                retrofit = new Retrofit.Builder()
                        .baseUrl(baseURL)
                        .addConverterFactory(factory)
                        .client(okHttpClient)
                        .build();
            }
            else
            {
                retrofit = new Retrofit.Builder()
                        .baseUrl(baseURL)
                        .client(okHttpClient)
                        .build();
            }
        }
        return retrofit;
    }

    public static void clearInstance()
    {
        retrofit = null;
    }
}
