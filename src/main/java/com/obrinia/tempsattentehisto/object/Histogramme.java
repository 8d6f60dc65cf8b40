/*
 * Immutable histogram bucket holding a start hour, an end hour and a number of waiting seconds. It
 * is serializable so it can travel inside a TempsAttente.
 */
package com.obrinia.tempsattentehisto.object;

import java.io.Serializable;

public class Histogramme implements Serializable {
    private int heureDebut;
    private int heureFin;
    private int secsAttente;

    public Histogramme(int heureDebut, int heureFin, int secsAttente){
        this.heureDebut = heureDebut;
        this.heureFin = heureFin;
        this.secsAttente = secsAttente;
    }

    public int getHeureDebut() {
        return heureDebut;
    }

    public int getHeureFin() {
        return heureFin;
    }

    public int getSecsAttente() {
        return secsAttente;
    }
}
