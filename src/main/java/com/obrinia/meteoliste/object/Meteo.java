/*
 * Holds one forecast record as values set once in the constructor and read through getters. There
 * are no setters, so a record doesn't change after it is built.
 */
package com.obrinia.meteoliste.object;

/**
 * One zone's forecast for a half day. Every value is text as the server sends it, the literal
 * "null" when unknown.
 */
public class Meteo {

    private String zone;
    private String meteo;
    private String vent;
    private String ventDirection;
    private String temp;
    private String tempRessentie;
    private String isotherme;
    private String avalanche;
    /**
     * These two are the only values held as numbers rather than as the server's text.
     */
    private int planX;
    private int planY;

    /**
     * The arguments are stored in the order given. Eight of them are plain Strings, so passing two
     * of them in the wrong order raises no error.
     */
    public Meteo(String zone, String meteo, String vent, String ventDirection, String temp, String tempRessentie,
                 String isotherme, String avalanche, int planX, int planY) {
        this.zone = zone;
        this.meteo = meteo;
        this.vent = vent;
        this.ventDirection = ventDirection;
        this.temp = temp;
        this.tempRessentie = tempRessentie;
        this.isotherme = isotherme;
        this.avalanche = avalanche;
        this.planX = planX;
        this.planY = planY;
    }

    public String getZone() {
        return zone;
    }

    public String getMeteo() {
        return meteo;
    }

    public String getVent() {
        return vent;
    }

    public String getVentDirection() {
        return ventDirection;
    }

    public String getTemp() {
        return temp;
    }

    public String getTempRessentie() {
        return tempRessentie;
    }

    public String getIsotherme() {
        return isotherme;
    }

    public String getAvalanche() {
        return avalanche;
    }
}
