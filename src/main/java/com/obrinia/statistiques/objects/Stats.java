package com.obrinia.statistiques.objects;

import com.obrinia.statistiquesete.objects.StatsE;

/**
 * One piste of a winter ski day: the summer model StatsE, so that the pages written for the
 * summer data show it as well.
 */
public class Stats extends StatsE {

    public Stats(String difficulte, String distance, String duree, String nom, String type) {
        super(difficulte, distance, duree, nom, type);
    }
}
