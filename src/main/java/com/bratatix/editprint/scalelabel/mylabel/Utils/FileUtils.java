/*
 * Reads and writes UTF-8 text with a byte order mark and deletes files or whole directory trees.
 * Writers always put the mark first. Readers drop at most one leading mark, so text with or
 * without it reads the same, and asset text goes through the same reader. Failures come back as
 * false or null with the stack trace printed, never as a thrown exception.
 */
package com.bratatix.editprint.scalelabel.mylabel.Utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class FileUtils {

    /**
     * The UTF-8 encoding of U+FEFF, the byte order mark.
     */
    private static final byte[] Utf8Bom = {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF};

    // Writes the text as UTF-8 with a BOM; the directory is created if needed
    public static boolean SaveTextToFileInUtf8WithBoom(String dir, String file, String text) {
        File directory = new File(dir);
        // The exists check comes first because mkdirs returns false for a directory that already
        // exists.
        if (!directory.exists() && !directory.mkdirs()) {
            return false;
        }
        try {
            // An existing file of that name is truncated and overwritten.
            FileOutputStream os = new FileOutputStream(new File(directory, file));
            try {
                os.write(Utf8Bom);
                os.write(text.getBytes(StandardCharsets.UTF_8));
            } finally {
                os.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    // Returns null when the file cannot be read
    public static String ReadTextFromFileInUtf8WithBoom(String dir, String file) {
        try {
            // A missing file raises FileNotFoundException, an IOException, so it also yields null.
            return readTextInUtf8WithBoom(new FileInputStream(new File(dir, file)));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    // Returns null when the asset cannot be read
    public static String ReadTextFromAssetsInUtf8WithBoom(Context context, String path) {
        try {
            return readTextInUtf8WithBoom(context.getAssets().open(path));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String readTextInUtf8WithBoom(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            byte[] buf = new byte[4096];
            int len;
            // read returns -1 at end of stream, which ends the loop.
            while ((len = is.read(buf)) > 0) {
                bos.write(buf, 0, len);
            }
        } finally {
            is.close();
        }
        // Decoding the whole byte array at once keeps a multi-byte character that straddles two
        // 4096-byte reads intact.
        String text = new String(bos.toByteArray(), StandardCharsets.UTF_8);
        // The mark decodes to U+FEFF as the first character; only one is removed.
        if (text.startsWith("\uFEFF")) {
            text = text.substring(1);
        }
        return text;
    }

    // Deletes a file or a directory with everything in it
    public static boolean delete(String path) {
        return deleteRecursive(new File(path));
    }

    public static boolean deleteDirectory(String path) {
        return deleteRecursive(new File(path));
    }

    private static boolean deleteRecursive(File file) {
        // listFiles returns null for a plain file or an unreadable directory, so those go straight
        // to delete.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Child results are ignored; if any child remains, the parent's delete fails and
                // false comes back. A missing path also returns false.
                deleteRecursive(child);
            }
        }
        return file.delete();
    }
}
