/** Stand-in for the Baidu location SDK's LocationClientOption: the settings LocationService gives LocationClient (replacement written for this project). */
package com.baidu.location;

public class LocationClientOption {

    String coorType = "gcj02";
    boolean isNeedAddress;
    boolean openGps;

    /** Kept only: the stand-in hands on the host's coordinates unconverted. */
    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }
}
