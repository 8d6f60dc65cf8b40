package com.obrinia.statistiquesete.objects;

import java.io.Serializable;

/**
 * One piste (or lift) of a day, as the detail request's "DetailPiste" lists it: its difficulty
 * (novice, easy, intermediate, advanced, or "none"), the distance in km, the time spent on it, its
 * name and its type ("aerial" for a lift). It travels inside a StatsDetailE, so it is Serializable.
 */
public class StatsE implements Serializable {

    private String difficulte;
    private String distance;
    private String duree;
    private String nom;
    private String type;

    public StatsE(String difficulte, String distance, String duree, String nom, String type) {
        this.difficulte = difficulte;
        this.distance = distance;
        this.duree = duree;
        this.nom = nom;
        this.type = type;
    }

    public String getDifficulte() {
        return difficulte;
    }

    public String getDistance() {
        return distance;
    }

    public String getDuree() {
        return duree;
    }

    public String getNom() {
        return nom;
    }

    public String getType() {
        return type;
    }
}
