package com.obrinia.parcoursliste.object;

import java.io.Serializable;

/**
 * A discovery route as the server sends it. Serializable, since it travels in the intent that
 * opens the route and in the arguments of its description and map fragments.
 */
public class Parcours implements Serializable {

    private String nom;
    private String description;
    private String sport;
    private String type;
    private String duree;
    private String distance;
    private String denivele;
    private String niveau;
    private String img;
    private String gpx;
    private int nbEtapes;

    /**
     * @param distance in km, shown followed by "km"
     * @param denivele in m, "" when the route has none
     * @param niveau "Facile", "Moyen" or "Difficile"
     * @param img address of the route's image
     * @param gpx address of the route's GPX track
     */
    public Parcours(String nom, String description, String sport, String type, String duree, String distance,
                    String denivele, String niveau, String img, String gpx, int nbEtapes) {
        this.nom = nom;
        this.description = description;
        this.sport = sport;
        this.type = type;
        this.duree = duree;
        this.distance = distance;
        this.denivele = denivele;
        this.niveau = niveau;
        this.img = img;
        this.gpx = gpx;
        this.nbEtapes = nbEtapes;
    }

    public String getNom() {
        return nom;
    }

    public String getDescription() {
        return description;
    }

    public String getSport() {
        return sport;
    }

    public String getType() {
        return type;
    }

    public String getDuree() {
        return duree;
    }

    public String getDistance() {
        return distance;
    }

    public String getDenivele() {
        return denivele;
    }

    public String getNiveau() {
        return niveau;
    }

    public String getImg() {
        return img;
    }

    public String getGpx() {
        return gpx;
    }

    public int getNbEtapes() {
        return nbEtapes;
    }
}
