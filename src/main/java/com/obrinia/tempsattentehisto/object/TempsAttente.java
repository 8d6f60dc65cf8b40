/*
 * Serializable data holder for one lift, made of its name, waiting level, reliability and type
 * strings plus a list of Histogramme buckets. The sections read the name, level and reliability
 * for list rows and the buckets for the charts.
 */
package com.obrinia.tempsattentehisto.object;

import java.io.Serializable;
import java.util.ArrayList;

public class TempsAttente implements Serializable {
    private String nomRemontee;
    private String niveauAttente;
    private String fiabilite;
    /**
     * Set only by the constructor, since no setter exists for it.
     */
    private String type;
    private ArrayList<Histogramme> histogramme;

    public TempsAttente(String nomRemontee, String niveauAttente, String fiabilite, String type, ArrayList<Histogramme> histogramme){
        this.nomRemontee = nomRemontee;
        this.niveauAttente = niveauAttente;
        this.fiabilite = fiabilite;
        this.type = type;
        this.histogramme = histogramme;
    }

    public String getNomRemontee() {
        return nomRemontee;
    }

    public void setNomRemontee(String nomRemontee) {
        this.nomRemontee = nomRemontee;
    }

    public String getNiveauAttente() {
        return niveauAttente;
    }

    public void setNiveauAttente(String niveauAttente) {
        this.niveauAttente = niveauAttente;
    }

    public String getFiabilite() {
        return fiabilite;
    }

    public void setFiabilite(String fiabilite) {
        this.fiabilite = fiabilite;
    }

    public String getType() {
        return type;
    }

    /**
     * Returns the stored list itself, so a caller that changes it changes this object's data.
     */
    public ArrayList<Histogramme> getHistogramme(){
        return histogramme;
    }
}
