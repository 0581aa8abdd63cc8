/*
 * Confirms that the compiled string and raw resources can be reached at run time through the test
 * Application, and that the raw terminal JSON parses with its App terminal mode.
 */
package com.dorvarex.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.Scanner;

/** The resources that aapt compiles from src/main/res are the ones the app sees at run time. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void stringsAndRawTerminalComeFromRes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Only the scheme is checked, not the full address.
        assertTrue(context.getString(R.string.gatewayLiveUrl).startsWith("https://"));
        try (InputStream in = context.getResources().openRawResource(R.raw.terminal)) {
            // The \A delimiter makes Scanner return the whole stream as one token, so the entire
            // raw file is parsed as one JSON object.
            JSONObject terminal = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            assertEquals("App", terminal.getJSONObject("configuration").getString("terminalMode"));
        }
    }
}
