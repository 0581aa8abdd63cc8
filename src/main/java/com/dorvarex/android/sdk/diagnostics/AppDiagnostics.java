/*
 * Collects a diagnostics snapshot of the running app and sends it to a backend. get() builds a
 * JsonObject from identifiers, versions, operator, terminal and card reader state, the shared
 * screenshot field and a dump of this package's logcat output. The operator, terminal and card
 * reader entries are JSON text stored as plain string values. takeScreenshot stores a Base64 JPEG
 * in the static screenshot field, so it must run before get or submit for an image to be included,
 * and the value stays for later snapshots. submit routes the snapshot to CloudAPI or DorvaRex
 * depending on a terminal setting.
 */
package com.dorvarex.android.sdk.diagnostics;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.dorvarex.android.sdk.Logger;
import com.dorvarex.android.sdk.MeaningfulError;
import com.dorvarex.android.sdk.RequestListener;
import com.dorvarex.android.sdk.SDKManager;
import com.dorvarex.android.sdk.Terminal;
import com.dorvarex.android.sdk.devices.CardReader;
import com.dorvarex.android.sdk.devices.CardReaderController;
import com.dorvarex.android.sdk.endpoints.dorvarex.DorvaRex;
import com.dorvarex.android.sdk.endpoints.dorvarex.CloudAPI;
import com.dorvarex.android.sdk.util.Base64;
import com.dorvarex.android.sdk.util.DateUtils;
import com.bbpos.bbdevice.BBDeviceController;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.UUID;

public class AppDiagnostics {

    /**
     * Base64 JPEG written by takeScreenshot; it stays null until the first successful capture and
     * is never cleared here.
     */
    private static String screenshot;

    private AppDiagnostics() {
    }

    public static String getScreenshot() {
        return screenshot;
    }

    /**
     * Each call creates a fresh random id and timestamp. If any step throws, the exception is
     * logged and the properties added before the failure are still returned.
     */
    public static JsonObject get() {
        JsonObject object = new JsonObject();

        try {
            object.addProperty("date", DateUtils.getCurrentDateWithTimezone());
            object.addProperty("id", UUID.randomUUID().toString());
            object.addProperty("installationId", SDKManager.getInstallationId());
            object.addProperty("host", SDKManager.getHostInfo());
            object.addProperty("appName", SDKManager.getAppName());
            object.addProperty("appVersion", SDKManager.getAppVersion());
            object.addProperty("bbposSdkVersion", BBDeviceController.getApiVersion());
            object.addProperty("anypaySdkVersion", SDKManager.getSdkVersion());
            // Operator, terminal and card reader are added as JSON text in string properties, not
            // as nested JSON objects.
            object.addProperty("operator", getUserJsonObject());
            object.addProperty("terminal", getTerminalJsonObject());
            object.addProperty("cardReader", getCardReaderJsonObject());

            object.addProperty("transaction", getTransactionJsonObject());

            // Holds the image from the most recent successful takeScreenshot, even if that capture
            // was for an earlier snapshot.
            object.addProperty("screenshot", screenshot);
            object.addProperty("logcat", readLogcat());
        } catch (Exception e) {
            Logger.logException(e);
        }
        return object;
    }

    private static String getTransactionJsonObject() {
        return "";
    }

    /**
     * An empty string stands for "no operator", so consumers cannot tell it apart from an operator
     * serialized to nothing.
     */
    private static String getUserJsonObject() {
        return Terminal.getInstance().getOperator() != null
                ? new Gson().toJson(Terminal.getInstance().getOperator())
                : "";
    }

    private static String getCardReaderJsonObject() {
        CardReader reader = CardReaderController.getConnectedReader();
        // Reports the literal text "not connected" instead of null when no reader is attached.
        return reader != null ? new Gson().toJson(reader) : "not connected";
    }

    private static String getTerminalJsonObject() {
        try {
            // Serialization failures become a readable message instead of aborting the whole
            // snapshot.
            return Terminal.getInstance().toJson();
        } catch (Exception e) {
            return "Terminal cannot be serialized via GSON: " + e.getMessage();
        }
    }

    private static String readLogcat() {
        try {
            // The -d flag dumps the current buffer and exits, so readLine reaches end of stream.
            // The package name plus ":v" is passed as a filter spec at verbose level.
            String command = "logcat " + SDKManager.getAppContext().getPackageName() + ":v -d";
            Process process = Runtime.getRuntime().exec(command);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            StringBuilder log = new StringBuilder();
            String line = "";
            while ((line = reader.readLine()) != null) {
                // Blank lines are dropped; each kept line is terminated with the platform line
                // separator.
                if (!TextUtils.isEmpty(line)) {
                    log.append(line + System.lineSeparator());
                }
            }
            reader.close();

            return log.toString();
        } catch (IOException e) {
            // Read failures are embedded in the report as text rather than thrown to get().
            return "Error reading logs: " + e.getMessage();
        }
    }

    private static void clearLogcat() {
        try {
            // "logcat -c" clears the log buffer so the next report does not repeat these lines.
            // Start failures are ignored and the process result is not awaited.
            new ProcessBuilder().command("logcat", "-c").redirectErrorStream(true).start();
        } catch (IOException e) { } // do nothing
    }

    public static void takeScreenshot(Activity activity) {
        Logger.logError("Taking screenshot...");
        try {
            // A random name keeps concurrent or repeated captures from sharing a temporary file.
            String filename = UUID.randomUUID().toString();

            // create bitmap screen capture
            View v1 = activity.getWindow().getDecorView().getRootView();
            v1.setDrawingCacheEnabled(true);
            // The drawing cache is copied into a new Bitmap before caching is turned off, so the
            // capture survives after the cache is released.
            Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
            v1.setDrawingCacheEnabled(false);

            // write the bitmap as JPEG to a private temporary file
            FileOutputStream fos = activity.openFileOutput(filename, Context.MODE_PRIVATE);

            File file = activity.getFileStreamPath(filename);
            // JPEG at quality 95 is written to the app-private file opened above.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fos);
            fos.close();

            // read the file back into an array, chunk by chunk
            InputStream fis = new FileInputStream(file);
            long flen = file.length();
            byte[] inbuf = new byte[(int) flen];

            int byteCounter = 0;
            // read may return fewer bytes than asked, so the offset advances until the whole file
            // is in the buffer. For example, a 10000-byte file read first as 8192 bytes then asks
            // for the remaining 1808.
            while (byteCounter < (int) flen) {
                int bytecount = fis.read(inbuf, byteCounter, (int) flen - byteCounter);
                if (bytecount < 0) {
                    // we have reached end of file before flen bytes could be read.
                    break;
                }
                byteCounter += bytecount;
            }
            fis.close();

            // If we have not read the file into the buffer then throw an IOException
            if (byteCounter < (int) flen)
                throw new IOException("Could not completely read file " + file.getName());

            // Remove the file
            activity.deleteFile(filename);

            // Set only after the file was fully read and deleted; any Throwable earlier leaves the
            // previous screenshot in place.
            screenshot = Base64.encodeBytes(inbuf);

        } catch (Throwable e) {
            // Several error may come out with file handling or whatever
            e.printStackTrace();
        }
    }

    public static void submit() { submit(null); }
    public static void submit(final RequestListener listener) {
        Logger.i("Submitting diagnostics...");
        // Terminal.gacBool with key cloudSyncEnabled, defaulting to false, picks the route. The
        // cloud route passes the caller's listener straight through, with no log clearing here.
        if (Terminal.gacBool("cloudSyncEnabled", false)) {
            CloudAPI.submitDiagnostics(Terminal.getInstance(), get(), listener);

        } else {
            // The snapshot, including the logcat dump, is built now, before the request is sent.
            DorvaRex.submitDiagnostics(get(), new RequestListener() {
                @Override
                public void onRequestComplete(Object response) {
                    // On success, logcat is cleared and the result forwarded only when a listener
                    // was supplied.
                    if (listener != null) {
                        clearLogcat();
                        listener.onRequestComplete(response);
                    }
                }

                @Override
                public void onRequestFailed(MeaningfulError error) {
                    // On failure, logcat is cleared whether or not a listener was supplied.
                    clearLogcat();
                    if (listener != null) {
                        listener.onRequestFailed(error);
                    }
                }
            });
        }
    }
}
