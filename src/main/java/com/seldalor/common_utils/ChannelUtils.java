/*
 * Finds the app's distribution channel by scanning the installed package archive, at the path in
 * ApplicationInfo.sourceDir, for a marker entry under META-INF, and caches the name in a static
 * field. The first call opens the archive and later calls return the cached value.
 */
package com.seldalor.common_utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelUtils {
    /**
     * Cached result. Once it is set, including to the default, the archive is never read again.
     */
    private static String channel = null;
    private static final String CHANNEL_START_FLAG = "META-INF/dalan_channel_";
    private static final String UNKNOWN_CHANNEL = "dalan_default";

    public static String getChannal(Context context){
        if(channel != null){
            return channel;
        } else {
            final ApplicationInfo ai = context.getApplicationInfo();
            final String source = ai.sourceDir;
            ZipFile zipfile = null;
            try {
                zipfile = new ZipFile(source);
                for (Enumeration<?> entries = zipfile.entries(); entries
                        .hasMoreElements(); ) {
                    ZipEntry entry = ((ZipEntry) entries.nextElement());
                    String entryName = entry.getName();
                    if (entryName.contains(CHANNEL_START_FLAG)) {
                        // Example: the entry META-INF/dalan_channel_abc gives abc. Because the
                        // code uses contains and replace, the flag may sit anywhere in the name
                        // and every copy of it is removed.
                        channel = entryName.replace(CHANNEL_START_FLAG, "");
                        break;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (zipfile != null) {
                    try {
                        zipfile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // An archive that cannot be opened, no matching entry, or an entry that is just the
            // flag all end here with the default name.
            if (channel == null || channel.length() <= 0) {
                channel = UNKNOWN_CHANNEL;
            }
            return channel;
        }
    }

}
