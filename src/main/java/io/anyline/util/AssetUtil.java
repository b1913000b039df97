package io.anyline.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * File helpers for the SDK's assets and asset directories.
 */
public class AssetUtil {

    /**
     * Copies the directory with everything in it into target, replacing files of the same name.
     */
    public static void copyDirectory(File source, File target) throws IOException {
        if (source.isDirectory()) {
            // A target that exists as a plain file makes mkdirs fail, so the copy stops there.
            if (!target.isDirectory() && !target.mkdirs()) {
                throw new IOException("Cannot create directory " + target);
            }
            String[] children = source.list();
            // list returns null on an I/O error, not an empty array; an empty directory still
            // copies as an empty one.
            if (children == null) {
                throw new IOException("Cannot list " + source);
            }
            for (String child : children) {
                copyDirectory(new File(source, child), new File(target, child));
            }
        } else {
            // The target's parent exists here because the recursion created it first.
            try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
                copy(in, out);
            }
        }
    }

    /**
     * Deletes the directory with everything in it.
     *
     * @return true if it is gone
     */
    public static boolean deleteDirectory(File directory) {
        File[] children = directory.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children go first because File.delete fails on a non-empty directory; a child
                // that cannot be deleted makes the final delete fail.
                deleteDirectory(child);
            }
        }
        // A directory that is already gone also counts as deleted; a plain file works too, since
        // listFiles returns null for it.
        return directory.delete() || !directory.exists();
    }

    /**
     * Reads a JSON object from the app's assets.
     */
    public static JSONObject getAnylineAssetsJson(Context context, String assetName) throws IOException, JSONException {
        try (InputStream in = context.getAssets().open(assetName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            // The bytes are decoded as UTF-8 whatever the device default is.
            return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        }
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        // The loop ends only at end of stream; the caller opens and closes both streams.
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
