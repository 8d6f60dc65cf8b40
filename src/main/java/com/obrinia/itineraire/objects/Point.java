package com.obrinia.itineraire.objects;

import org.osmdroid.util.GeoPoint;

import java.io.Serializable;

/**
 * A point a route can start or end at: a slope or lift of the resort (its name, position, icon and
 * type), or a position the user gave. Serializable, as it travels in intents and fragment
 * arguments.
 */
public class Point implements Serializable {

    private String nom;
    private GeoPoint coord;
    private int icon;
    private String type;
    /** True for the resort's slopes and lifts, false for a position the user gave. */
    private boolean listed;

    public Point(String nom, GeoPoint coord) {
        this.nom = nom;
        this.coord = coord;
    }

    public Point(String nom, GeoPoint coord, int icon, String type, boolean listed) {
        this.nom = nom;
        this.coord = coord;
        this.icon = icon;
        this.type = type;
        this.listed = listed;
    }

    public String getNom() {
        return nom;
    }

    public GeoPoint getCoord() {
        return coord;
    }

    public int getIcon() {
        return icon;
    }

    /** The name, which the fields show once a point is picked. */
    @Override
    public String toString() {
        return nom;
    }
}
