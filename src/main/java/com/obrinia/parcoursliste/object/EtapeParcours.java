package com.obrinia.parcoursliste.object;

import java.io.Serializable;

/**
 * One step of a route: a point of interest ("poi"), a slope ("piste") or a lift (its OSM aerialway
 * type). Serializable, since the steps travel in the map fragment's arguments.
 */
public class EtapeParcours implements Serializable {

    private int ordre;
    private String titre;
    private String description;
    private String type;
    private String niveau;
    private String duree;
    private String distance;
    private String img;
    private double planX;
    private double planY;

    /**
     * @param niveau OSM piste difficulty of a slope, or "null"
     * @param duree "hh:mm:ss", or "null"
     * @param distance in km, or "null"
     * @param img address of the step's image, "" when none
     * @param planX latitude of the step
     * @param planY longitude of the step
     */
    public EtapeParcours(int ordre, String titre, String description, String type, String niveau, String duree,
                         String distance, String img, double planX, double planY) {
        this.ordre = ordre;
        this.titre = titre;
        this.description = description;
        this.type = type;
        this.niveau = niveau;
        this.duree = duree;
        this.distance = distance;
        this.img = img;
        this.planX = planX;
        this.planY = planY;
    }

    public int getOrdre() {
        return ordre;
    }

    public String getTitre() {
        return titre;
    }

    public String getDescription() {
        return description;
    }

    public String getType() {
        return type;
    }

    public String getNiveau() {
        return niveau;
    }

    public String getDuree() {
        return duree;
    }

    public String getDistance() {
        return distance;
    }

    public String getImg() {
        return img;
    }

    public double getPlanX() {
        return planX;
    }

    public double getPlanY() {
        return planY;
    }
}
