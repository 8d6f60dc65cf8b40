package com.example.coupsdecoeur.object;

import java.io.Serializable;

/**
 * A favourite place of the resort. Serializable, since it travels in the intent that opens its
 * detail and in the arguments of the list and map fragments.
 */
public class CoupDeCoeur implements Serializable {

    private String nom;
    private String description;
    private String paysage;
    private String portrait;
    private double latitude;
    private double longitude;

    /**
     * @param photo address of the landscape photo
     * @param photo2 address of the portrait photo
     */
    public CoupDeCoeur(String nom, String description, String photo, String photo2, double latitude, double longitude) {
        this.nom = nom;
        this.description = description;
        this.paysage = photo;
        this.portrait = photo2;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getNom() {
        return nom;
    }

    public String getDescription() {
        return description;
    }

    public String getPaysage() {
        return paysage;
    }

    public String getPortrait() {
        return portrait;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
