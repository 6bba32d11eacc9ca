/*
 * Supplies configuration values by reading an asset whose path is built from the runtime class
 * name, so each subclass reads its own file. getValues loads once and caches the array in values.
 * loadValues opens the asset, and readAll drains and closes the stream, after which the bytes are
 * split on commas. A failed open or read is logged and yields an empty array, and that empty array
 * is cached as well, so there is no retry.
 */
package cm.android.atmodule.module;

import android.content.Context;

import cm.android.atmodule.core.ServiceManager;
import cm.android.atmodule.util.AtLog;
import cm.android.atmodule.util.CommonUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Module configuration; its values are read as a comma-separated list
 * from the asset "atmodule/&lt;class name&gt;".
 */
public class ModuleConfig {
    private String[] values;
    /**
     * Hook that receives the ServiceManager; empty here, and subclasses such as ModuleApp override
     * it.
     */
    public void configure(ServiceManager host){

    }

    public String[] getValues(Context context) {
        if (values == null) {
            values = loadValues(context);
        }
        return values;
    }


    private String[] loadValues(Context context) {
        //noinspection StringBufferReplaceableByString
        String assetPath = new StringBuilder()
                .append("atmodule")
                .append(File.separator)
                .append(getClass().getName())
                .toString();

        try {
            InputStream inputStream = context.getAssets().open(assetPath);
            byte[] data = readAll(inputStream);

            if (data == null || data.length == 0) {
                return new String[]{};
            }

            // Decoded with the platform default charset and split without trimming, e.g. "a, b"
            // gives ["a", " b"]; trailing empty pieces are dropped by split.
            String names = new String(data);
            return names.split(",");
        } catch (IOException exception) {
            AtLog.getLogger().error(exception.getMessage());
            return new String[]{};
        }
    }

    private static byte[] readAll(InputStream inputStream) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            int nRead;
            while ((nRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, nRead);
            }

            return outputStream.toByteArray();
        } catch (IOException exception) {
            AtLog.getLogger().error(exception.getMessage());
        } finally {
            CommonUtils.closeQuietly(inputStream);
            CommonUtils.closeQuietly(outputStream);
        }

        return null;

    }
}
