/*
 * Reads a whole asset into memory and returns it as a UTF-8 string, through one lazily created
 * shared instance.
 */
package com.prirotor.nsdk.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a whole asset as UTF-8 text.
 */
public final class AssetReader {
    private static AssetReader instance = null;

    private AssetReader() {
    }

    public static AssetReader getInstance() {
        if (instance == null) instance = new AssetReader();
        return instance;
    }

    public String read(Context context, String path) throws IOException {
        // Opening a missing asset throws IOException to the caller before the try, so there is no
        // stream to close.
        InputStream in = context.getAssets().open(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } finally {
            // The stream is closed even when a read fails, and that IOException still reaches the
            // caller.
            in.close();
        }
    }
}
