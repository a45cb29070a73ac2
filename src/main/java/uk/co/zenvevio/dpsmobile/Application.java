/*
 * Registers a NetworkStateReceiver for connectivity-change broadcasts when the app process starts.
 * It uses the application context, so the registration does not depend on any activity.
 */
package uk.co.zenvevio.dpsmobile;

import android.content.IntentFilter;
import android.net.ConnectivityManager;

import uk.co.zenvevio.dpsmobile.network.NetworkStateReceiver;

public class Application extends android.app.Application
{
    private NetworkStateReceiver networkStateReceiver;

    @Override
    public void onCreate ()
    {
        super.onCreate();

        networkStateReceiver = new NetworkStateReceiver();
        getApplicationContext().registerReceiver(
                networkStateReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        );
    }
}
