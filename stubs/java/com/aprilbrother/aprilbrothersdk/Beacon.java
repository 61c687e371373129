// Stand-in for the AprilBrother beacon SDK: one beacon as seen by the simulated
// radio of the stand-in BeaconManager; distance from the log-distance path-loss model.
package com.aprilbrother.aprilbrothersdk;

public class Beacon {
    public enum Proximity { IMMEDIATE, NEAR, FAR, UNKNOWN }

    private final String name;
    private final String macAddress;
    private final String proximityUUID;
    private final int major;
    private final int minor;
    private final int measuredPower;
    private final int rssi;
    private final int power;

    public Beacon(String name, String macAddress, String proximityUUID, int major, int minor,
            int measuredPower, int rssi, int power) {
        this.name = name;
        this.macAddress = macAddress;
        this.proximityUUID = proximityUUID;
        this.major = major;
        this.minor = minor;
        this.measuredPower = measuredPower;
        this.rssi = rssi;
        this.power = power;
    }

    public String getName() {
        return name;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getProximityUUID() {
        return proximityUUID;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getMeasuredPower() {
        return measuredPower;
    }

    public int getRssi() {
        return rssi;
    }

    public int getPower() {
        return power;
    }

    public double getDistance() {
        return Math.pow(10, (measuredPower - rssi) / (10 * 2.0));
    }

    public Proximity getProximity() {
        if (rssi == 0) {
            return Proximity.UNKNOWN;
        }
        double distance = getDistance();
        if (distance < 0.5) {
            return Proximity.IMMEDIATE;
        }
        return distance < 3 ? Proximity.NEAR : Proximity.FAR;
    }
}
