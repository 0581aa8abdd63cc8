// Stand-in for the Landi reader SDK (com.landicorp.emv.comm.api); not part of the library.
package com.landicorp.emv.comm.api;

public class DeviceInfo {
    private final String name;
    private final String identifier;

    DeviceInfo(String name, String identifier) {
        this.name = name;
        this.identifier = identifier;
    }

    public String getName() {
        return name;
    }

    public String getIdentifier() {
        return identifier;
    }
}
