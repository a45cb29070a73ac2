/*
 * Maps environment codes to identity provider and service addresses through a lazily created
 * singleton. The first getInstance call builds the instance with the application context, and its
 * constructor fills the two static maps; later calls return the same instance. Lookups are plain
 * map reads, so an unknown code yields null.
 */
package uk.co.zenvevio.dpsmobile.authentication;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class AuthenticationAddressManager {

    private static final String TAG = AuthenticationAddressManager.class.getSimpleName();

    private static AuthenticationAddressManager instance;
    private Context context;

    private static Map<String, String> identityProviders = new HashMap<String, String>();
    private static Map<String, String> serviceAddress = new HashMap<String, String>();

    public static AuthenticationAddressManager getInstance(Context context){
        if (instance == null){
            // Holding the application context instead of the caller's keeps no activity alive
            // through the static instance.
            instance = new AuthenticationAddressManager(context.getApplicationContext());
        }

        return instance;
    }

    private AuthenticationAddressManager(Context context){

        this.context = context;

        // identity provider addresses
        identityProviders.put("F1", "https://login-f1.alpha.example");
        identityProviders.put("F2", "https://login-f2.alpha.example");
        identityProviders.put("F3", "https://login-f3.alpha.example");
        // Codes S1 to S3 share one identity provider; only their service addresses differ.
        identityProviders.put("S1", "sts.beta.example");
        identityProviders.put("S2", "sts.beta.example");
        identityProviders.put("S3", "sts.beta.example");


        // service address
        serviceAddress.put("F1", "https://service-f1.alpha.example");
        serviceAddress.put("F2", "https://service-f2.alpha.example");
        serviceAddress.put("F3", "https://service-f3.alpha.example");
        serviceAddress.put("S1", "adfs.beta.example/App");
        serviceAddress.put("S2", "adfs.beta.example/AppDev");
        serviceAddress.put("S3", "test.beta.example");
    }

    public String getIdentityProvider(String environment){

        return identityProviders.get(environment);
    }

    public String getServiceAddress(String environment){

        return serviceAddress.get(environment);
    }
}
