// Stand-in for the AprilBrother beacon SDK: the region passed to ranging and
// handed back with each scan result.
package com.aprilbrother.aprilbrothersdk;

public class Region {
    private final String identifier;
    private final String proximityUUID;
    private final Integer major;
    private final Integer minor;

    public Region(String identifier, String proximityUUID, Integer major, Integer minor) {
        this.identifier = identifier;
        this.proximityUUID = proximityUUID;
        this.major = major;
        this.minor = minor;
    }
}
