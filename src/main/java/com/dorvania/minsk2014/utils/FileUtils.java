/*
 * Unpacks bundled asset content into the app's private files folder.
 */
package com.dorvania.minsk2014.utils;

import android.content.Context;
import android.content.res.AssetManager;

import com.google.common.io.ByteStreams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    private static final String CONTENT_FOLDER = "about_minsk";

    /**
     * Copies the about_minsk folder of the assets into the app's files, where AboutMinskFragment
     * loads its page.
     */
    public static void unpackContent(Context context) throws IOException {
        AssetManager assets = context.getAssets();
        File folder = new File(context.getFilesDir(), CONTENT_FOLDER);
        // If the folder cannot be made, opening the first output file throws IOException to the
        // caller.
        folder.mkdirs();
        for (String name : assets.list(CONTENT_FOLDER)) {
            // FileOutputStream truncates an existing file, so a second run overwrites the earlier
            // copies; try-with-resources closes both streams even when a copy fails midway.
            try (InputStream in = assets.open(CONTENT_FOLDER + "/" + name);
                 OutputStream out = new FileOutputStream(new File(folder, name))) {
                ByteStreams.copy(in, out);
            }
        }
    }
}
