// Stand-in for VasDolly's channel reader (com.leon.channel.helper, not served here): reads the
// channel from the manifest's <meta-data android:name="CHANNEL">.
package com.leon.channel.helper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public final class ChannelReaderUtil {
    private ChannelReaderUtil() {
    }

    /** The channel, or null when the manifest names none. */
    public static String getChannel(Context context) {
        try {
            // Reads manifest meta-data in this stub; VasDolly reads the channel written into the
            // APK file itself.
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object channel = metaData == null ? null : metaData.get("CHANNEL");
            return channel == null ? null : String.valueOf(channel);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
