/*
 * Keeps a lazily loaded, file-backed map from a reader's key identifier to the server base URLs it
 * was registered for, stored as Gson JSON. Identifiers go through Ksn.parse, so identifiers with
 * the same key identifier share one entry. Each registration rewrites the whole file, and lookups
 * compare URLs ignoring case. It also supplies the serial prefixes that CardReader.isTestDevice
 * checks.
 */
package com.dorvarex.android.sdk.devices;

import com.dorvarex.android.sdk.RequestListener;
import com.dorvarex.android.sdk.models.Ksn;
import com.dorvarex.android.sdk.util.FileUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

public class DeviceRegistry {
    private static final String filename = FileUtils.getSafeFilename("deviceRegistry.xml");
    /**
     * Returned as this same array, so a caller that changes an element changes what isTestDevice
     * matches.
     */
    private static String[] testDeviceSerialRanges = { "888888" };

    // Maps Key Identifiers to lists of urls
    HashMap<String, ArrayList<String>> mappings = new HashMap<String, ArrayList<String>>();
    private DeviceRegistry() {}

    private static DeviceRegistry instance = null;
    private static DeviceRegistry getInstance() {
        if(instance == null) {
            // Assigned before load runs because load calls getInstance; assigning afterwards would
            // recurse without end.
            instance = new DeviceRegistry();
            DeviceRegistry.load();
        }
        return instance;
    }

    public static int getCount() {
        return getInstance().mappings.size();
    }

    public static String[] getTestDeviceSerialRanges() {
        return testDeviceSerialRanges;
    }

    public static void registerDeviceForUrl(String identifier, String baseUrl) {
        Ksn ksnObject = Ksn.parse(identifier);
        String ksn = ksnObject.getKeyIdentifier();
        ArrayList<String> registeredUrls = getInstance().mappings.get(ksn);
        if(registeredUrls == null) {
            registeredUrls = new ArrayList<>();
        }
        // Duplicates are skipped by exact, case-sensitive equals, while
        // isDeviceRegisteredForServer matches ignoring case.
        if(!registeredUrls.contains(baseUrl)) {
            registeredUrls.add(baseUrl);
        }

        getInstance().mappings.put(ksn, registeredUrls);
        persist();
    }


    public static boolean isDeviceRegisteredForServer(String identifier, String baseUrl) {
        Ksn ksnObject = Ksn.parse(identifier);
        String ksn = ksnObject.getKeyIdentifier();
        ArrayList<String> registeredUrls = getInstance().mappings.get(ksn);
        if(registeredUrls != null) {
            for(String url : registeredUrls) {
                // A null baseUrl throws NullPointerException here once the key identifier has
                // entries.
                if(baseUrl.equalsIgnoreCase(url)) {
                    return true;
                }
            }
        }
        // Didn't find it
        return false;
    }


    private static void persist() {
        String flattened = new Gson().toJson(getInstance().mappings);
        if(flattened != null) {
            FileUtils.writeToFile(filename, flattened, true);

        }
    }

    private static void load() {
        if(FileUtils.exists(filename)) {
            String flattened = FileUtils.readFromFile(filename, true);
            if(flattened != null) {
                // Gson.fromJson returns null for empty content, which the check below turns back
                // into an empty map; the target type is the runtime class HashMap, with no element
                // types.
                getInstance().mappings = new Gson().fromJson(flattened, getInstance().mappings.getClass());
            }
        }

        if(getInstance().mappings == null) {
            getInstance().mappings = new HashMap<>();
        }
    }

    public static void submitRegistrationRequest(PeripheralDevice device, RequestListener listener) {
    }

    public static boolean isRegistrationPending(PeripheralDevice device){
        return false;
    }
}
