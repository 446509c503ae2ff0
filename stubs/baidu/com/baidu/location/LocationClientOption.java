// Stand-in for the Baidu location SDK (not served): the settings a client is asked to use.
package com.baidu.location;

public class LocationClientOption {

    public static final int GpsFirst = 1;

    private boolean openGps;
    private String coorType = "gcj02";
    private int scanSpan;
    private int priority;
    private String serviceName;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public String getCoorType() {
        return coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }
}
