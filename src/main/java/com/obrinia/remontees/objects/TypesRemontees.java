package com.obrinia.remontees.objects;

import java.io.Serializable;

/**
 * One entry of the GET_AERIAL_SYNTHESE reply: a lift type's name and the number of its lifts that
 * are open.
 */
public class TypesRemontees implements Serializable {

    private String typeRemontee;
    private int nbRMopen;

    public TypesRemontees(String typeRemontee, int nbRMopen) {
        this.typeRemontee = typeRemontee;
        this.nbRMopen = nbRMopen;
    }

    public String getTypeRemontee() {
        return typeRemontee;
    }

    public int getNbRMopen() {
        return nbRMopen;
    }
}
