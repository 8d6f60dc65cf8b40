package com.obrinia.skimovie.object;

import java.io.Serializable;

/**
 * One camera of the park, as the camera request returns it. Serializable so that the list can be
 * put in the map fragment's arguments.
 */
public class CameraSkiMovie implements Serializable {

    private String name;
    // Position on the park's plan; -100 when the camera has none.
    private int x;
    private int y;
    private double latitude;
    private double longitude;
    // "true"/"false" or "1", as the server writes IsEnable.
    private String isEnable;
    private String image;

    public CameraSkiMovie(String name, int x, int y, double lat, double lon, String isEnable, String image) {
        this.name = name;
        this.x = x;
        this.y = y;
        this.latitude = lat;
        this.longitude = lon;
        this.isEnable = isEnable;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** IsEnable as the server writes it: "true" or "1". */
    public boolean isEnabled() {
        return "true".equalsIgnoreCase(isEnable) || "1".equals(isEnable);
    }

    public String getImage() {
        return image;
    }
}
