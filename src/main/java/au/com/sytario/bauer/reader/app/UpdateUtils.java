/*
 * Static helpers around the private "bauer-preferences" store, whose LAST_UPDATED key holds a
 * millisecond timestamp with 0 meaning never updated. Both setters write the same key the same
 * way, one taking an Activity and one any Context. isOnline reports whether ConnectivityManager
 * has a connected active network.
 */
package au.com.sytario.bauer.reader.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Date;

public class UpdateUtils {

    public static Date getLastUpdated(Activity activity) {
        if (activity == null) return null;

        SharedPreferences pref = activity.getSharedPreferences("bauer-preferences", Activity.MODE_PRIVATE);
        long timestamp = pref.getLong("LAST_UPDATED", 0);
        // 0 is the missing-key default and also what a null date is saved as, so either case reads
        // back as null.
        if (timestamp == 0) return null;
        return new Date(timestamp);
    }

    public static void setLastUpdated(Activity activity, Date lastUpdated){
        if (activity == null) return;
        SharedPreferences pref = activity.getSharedPreferences("bauer-preferences", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // A null date is saved as 0, which getLastUpdated turns back into null.
        editor.putLong("LAST_UPDATED", lastUpdated != null ? lastUpdated.getTime() : 0);
        // commit writes synchronously, so a read right after this call sees the new value.
        editor.commit();
    }

    public static void saveLastUpdated(Context ctx, Date lastUpdated){
        if (ctx == null) return;
        SharedPreferences pref = ctx.getSharedPreferences("bauer-preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong("LAST_UPDATED", lastUpdated != null ? lastUpdated.getTime() : 0);
        editor.commit();
    }

    public static boolean isOnline(Context ctx) {
        if (ctx == null) return false;
        ConnectivityManager connectivityManager = (ConnectivityManager)
                ctx.getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null and therefore false; a network that exists but is not
        // connected also gives false.
        return networkInfo != null && networkInfo.isConnected();
    }
}
