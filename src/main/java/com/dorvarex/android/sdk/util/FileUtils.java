package com.dorvarex.android.sdk.util;

import com.dorvarex.android.sdk.Logger;
import com.dorvarex.android.sdk.SDKManager;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads and writes the SDK's files. A relative file name is taken inside the app's private files
 * directory; an absolute path is used as it is. Objects are stored as JSON text. The
 * suppressWarning flag keeps a failure out of the log (a missing file is often expected).
 */
public class FileUtils {

    /**
     * The name with every character other than letters, digits, '.', '-' and '_' replaced by '_',
     * e.g. "My App" gives "My_App". Null gives "null".
     */
    public static String getSafeFilename(String name) {
        return String.valueOf(name).replaceAll("[^A-Za-z0-9._-]", "_");
    }

    public static File getFile(String filename) {
        File file = new File(filename);
        return file.isAbsolute() ? file : new File(SDKManager.getAppContext().getFilesDir(), filename);
    }

    public static boolean exists(String filename) {
        return getFile(filename).exists();
    }

    /**
     * The whole file as UTF-8 text, or null when it cannot be read.
     */
    public static String readFromFile(String filename, boolean suppressWarning) {
        try (InputStream in = new FileInputStream(getFile(filename))) {
            return readAll(in);
        } catch (IOException ex) {
            if (!suppressWarning) {
                Logger.logException("Could not read " + filename, ex);
            }
            return null;
        }
    }

    /**
     * Replaces the file with the text. Returns false when it cannot be written.
     */
    public static boolean writeToFile(String filename, String text, boolean suppressWarning) {
        try (FileOutputStream out = new FileOutputStream(getFile(filename))) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException ex) {
            if (!suppressWarning) {
                Logger.logException("Could not write " + filename, ex);
            }
            return false;
        }
    }

    /**
     * Stores the object as JSON (Gson: instance fields that are not transient).
     */
    public static boolean serializeToFile(String filename, Object object, boolean suppressWarning) {
        try {
            return writeToFile(filename, new Gson().toJson(object), suppressWarning);
        } catch (RuntimeException ex) {
            if (!suppressWarning) {
                Logger.logException("Could not serialize to " + filename, ex);
            }
            return false;
        }
    }

    /**
     * Reads an object stored by serializeToFile, or null when the file is missing or does not fit
     * the type.
     */
    public static Object deserializeFromFile(String filename, Class type, boolean suppressWarning) {
        String text = exists(filename) ? readFromFile(filename, suppressWarning) : null;
        if (text == null) {
            return null;
        }
        try {
            return fromJson(text, type);
        } catch (Exception ex) {
            if (!suppressWarning) {
                Logger.logException("Could not deserialize " + filename, ex);
            }
            return null;
        }
    }

    /**
     * Reads a raw resource holding JSON as the given type, or null when it does not fit.
     */
    public static Object deserializeFromFile(int rawResourceId, Class type) {
        try {
            return fromJson(readAllText(rawResourceId), type);
        } catch (Exception ex) {
            Logger.logException("Could not deserialize resource " + rawResourceId, ex);
            return null;
        }
    }

    /**
     * The whole raw resource as UTF-8 text.
     */
    public static String readAllText(int rawResourceId) {
        try (InputStream in = SDKManager.getAppResources().openRawResource(rawResourceId)) {
            return readAll(in);
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * A JSONObject type is built through its (String) constructor, which Gson cannot do; any other
     * type is read by Gson.
     */
    private static Object fromJson(String text, Class type) throws Exception {
        if (JSONObject.class.isAssignableFrom(type)) {
            return type.getConstructor(String.class).newInstance(text);
        }
        return new Gson().fromJson(text, type);
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
