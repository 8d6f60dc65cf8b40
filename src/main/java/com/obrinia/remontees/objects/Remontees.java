package com.obrinia.remontees.objects;

import java.io.Serializable;

/**
 * One lift of the GET_AERIALS reply: its name, state ("O" open, "F" closed, "P" planned), type,
 * sector, position on the plan image (-100 when it has none) and opening hours ("0" when none).
 */
public class Remontees implements Serializable {

    private String nom;
    private String etat;
    private String type;
    private String secteur;
    private int planX;
    private int planY;
    private String heureDebut;
    private String heureFin;

    public Remontees(String nom, String etat, String type, String secteur, int planX, int planY, String heureDebut, String heureFin) {
        this.nom = nom;
        this.etat = etat;
        this.type = type;
        this.secteur = secteur;
        this.planX = planX;
        this.planY = planY;
        this.heureDebut = heureDebut;
        this.heureFin = heureFin;
    }

    public String getNom() {
        return nom;
    }

    public String getEtat() {
        return etat;
    }

    public String getType() {
        return type;
    }

    public String getSecteur() {
        return secteur;
    }

    public int getPlanX() {
        return planX;
    }

    public int getPlanY() {
        return planY;
    }

    public String getHeureDebut() {
        return heureDebut;
    }

    public String getHeureFin() {
        return heureFin;
    }
}
