/*
 * Checks that ChannelUtils.getChannal reads the channel from the APK file itself: a temporary zip
 * with a META-INF/dalan_channel_abc entry becomes the app's source, and the text after that
 * prefix, abc, is returned.
 */
package com.seldalor.common_utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ChannelUtilsTest {

    @Test
    public void channelComesFromTheMarkerEntryOfTheApk() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File apk = File.createTempFile("channel", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.closeEntry();
            zip.putNextEntry(new ZipEntry("META-INF/dalan_channel_abc"));
            zip.closeEntry();
        }
        // getChannal finds the APK through sourceDir, so pointing it at the temporary zip is
        // enough.
        context.getApplicationInfo().sourceDir = apk.getPath();
        assertEquals("abc", ChannelUtils.getChannal(context));
    }
}
