/*
 * Checks whether the device has an active network that is connected or connecting, using the
 * system connectivity service, and shows a long toast to the user when it has none.
 */
package com.talvavo.live.Helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class ConnectionHelper
{
    private Context context;

    public ConnectionHelper(Context context)
    {
        this.context = context;
    }

    public boolean isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();

        // A null NetworkInfo means there is no active network at all, so it takes the same path as
        // a disconnected one.
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            return true;
        } else {
            Toast.makeText(context, "Oops ! Connect your Internet", Toast.LENGTH_LONG).show();
            return false;
        }
    }
}
