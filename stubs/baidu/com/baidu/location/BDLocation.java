// Stand-in for the Baidu location SDK (not served): a fix, as the device gives it (WGS-84) or as a client reports it
// (in the coordinate type asked of it); tests build one with the setters.
package com.baidu.location;

public class BDLocation {

    private double latitude;
    private double longitude;
    private float radius;
    private float speed;
    private float direction;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getDerect() {
        return direction;
    }

    public void setDirection(float direction) {
        this.direction = direction;
    }
}
