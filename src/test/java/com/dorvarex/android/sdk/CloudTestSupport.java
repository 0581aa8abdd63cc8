package com.dorvarex.android.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorvarex.android.sdk.endpoints.dorvarex.CloudAPI;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import standin.cloud.CloudStandIn;

/**
 * Test support: starts the SDK against the local cloud stand-in, and waits for results that
 * arrive on other threads while running the main looper.
 */
public final class CloudTestSupport {

    private CloudTestSupport() {
    }

    /** A started cloud stand-in that CloudAPI points at. */
    public static CloudStandIn startCloud() throws Exception {
        SDKManager.initialize(RuntimeEnvironment.getApplication());
        CloudStandIn cloud = new CloudStandIn();
        cloud.start();
        CloudAPI.gatewayFlavors.put("standin", cloud.apiUrl());
        CloudAPI.loggingServerFlavors.put("standin", cloud.logUrl());
        CloudAPI.setFlavor("standin");
        return cloud;
    }

    /** Runs the main looper until the condition holds, for at most 5 seconds. */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out waiting for " + what);
    }
}
