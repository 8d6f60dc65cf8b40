/*
 * Holds one detailed statistics record as a plain serializable value object: a date, a list of
 * StatsE entries, and many text fields. Most of the text fields come in Distance, Duree and
 * Pourcentage triplets for advanced, easy, intermediate, novice, aerial, autre, downhill and
 * snowpark, with totals, vitesseMax, denivele, PisteFav and GPX fields alongside. The 44-argument
 * constructor is the only code that fills every field. Fields declared before it also have
 * setters, while fields declared after it expose getters only. Nothing is parsed, validated or
 * computed, and every getter returns exactly what was stored.
 */
package com.obrinia.statistiquesete.objects;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("ALL")
public class StatsDetailE implements Serializable {

    /**
     * The date is kept as text rather than a date type, so no format or ordering is enforced here,
     * and setDate may replace it after construction.
     */
    private String date;
    /**
     * This holds the caller's list object itself, not a copy, because both the constructor and
     * setStatsList assign the reference directly.
     */
    private List<StatsE> statsList;
    /**
     * Each category follows the same Distance, Duree, Pourcentage order, which is also the order
     * of its constructor arguments. Since all of them are Strings, swapping two arguments still
     * compiles and silently stores values in the wrong fields.
     */
    private String advancedDistance, advancedDuree, advancedPourcentage ;
    private String easyDistance, easyDuree, easyPourcentage;
    private String intermediateDistance, intermediateDuree, intermediatePourcentage;
    private String noviceDistance, noviceDuree, novicePourcentage;
    /**
     * These four standalone values sit between the novice group and the vitesseMax group in the
     * constructor's argument order.
     */
    private String decouverte, distanceTotale, dureeTotale, profil;
    /**
     * vitesseMax, vitesseMaxPiste and vitesseMaxTimestamp are separate strings, and each setter
     * changes only its own field, so updating one leaves the other two as they were.
     */
    private String vitesseMax, vitesseMaxPiste, vitesseMaxTimestamp;
    private String aerialDistance, aerialDuree, aerialPourcentage;
    private String autreDistance, autreDuree, autrePourcentage;
    private String downhillDistance, downhillDuree, downhillPourcentage;
    private String snowparkDistance, snowparkDuree, snowparkPourcentage;


    /**
     * All 44 arguments are assigned by position with no null check, trimming or copying, so a null
     * argument becomes a null getter result. For example, arguments 3, 4 and 5 land in
     * advancedDistance, advancedDuree and advancedPourcentage, while aerialFav, domainePourcent
     * and urlGpx are arguments 42, 43 and 44. A new field needs a parameter, an assignment and a
     * change at every call site.
     */
    public StatsDetailE(String date, List<StatsE> statsList, String advancedDistance, String advancedDuree,
                        String advancedPourcentage, String easyDistance, String easyDuree, String easyPourcentage,
                        String intermediateDistance, String intermediateDuree, String intermediatePourcentage,
                        String noviceDistance, String noviceDuree, String novicePourcentage, String decouverte,
                        String distanceTotale, String dureeTotale, String profil, String vitesseMax, String vitesseMaxPiste,
                        String vitesseMaxTimestamp, String aerialDistance, String aerialDuree, String aerialPourcentage,
                        String autreDistance, String autreDuree, String autrePourcentage,
                        String downhillDistance, String downhillDuree, String downhillPourcentage,
                        String snowparkDistance, String snowparkDuree, String snowparkPourcentage,
                        String denivelePos, String deniveleNeg, String distancePisteFavKm,String distancePisteFavName,
                        String distancePisteFavDifficulty,String dureePisteFavTps,String dureePisteFavName,
                        String dureePisteFavDifficulty,String aerialFav, String domainePourcent, String urlGpx) {

        this.date = date;
        // The list is shared with the caller, so later changes made through the caller's reference
        // appear in getStatsList, and the reverse also holds.
        this.statsList = statsList;
        this.advancedDistance = advancedDistance;
        this.advancedDuree = advancedDuree;
        this.advancedPourcentage = advancedPourcentage;
        this.easyDistance = easyDistance;
        this.easyDuree = easyDuree;
        this.easyPourcentage = easyPourcentage;
        this.intermediateDistance = intermediateDistance;
        this.intermediateDuree = intermediateDuree;
        this.intermediatePourcentage = intermediatePourcentage;
        this.noviceDistance = noviceDistance;
        this.noviceDuree = noviceDuree;
        this.novicePourcentage = novicePourcentage;
        this.decouverte = decouverte;
        this.distanceTotale = distanceTotale;
        this.dureeTotale = dureeTotale;
        this.profil = profil;
        this.vitesseMax = vitesseMax;
        this.vitesseMaxPiste = vitesseMaxPiste;
        this.vitesseMaxTimestamp = vitesseMaxTimestamp;
        this.aerialDistance = aerialDistance;
        this.aerialDuree = aerialDuree;
        this.aerialPourcentage = aerialPourcentage;
        this.autreDistance = autreDistance;
        this.autreDuree = autreDuree;
        this.autrePourcentage = autrePourcentage;
        this.downhillDistance = downhillDistance;
        this.downhillDuree = downhillDuree;
        this.downhillPourcentage = downhillPourcentage;
        this.snowparkDistance = snowparkDistance;
        this.snowparkDuree = snowparkDuree;
        this.snowparkPourcentage = snowparkPourcentage;
        // These assignments fill the fields declared below the constructor. Declaration order does
        // not matter, because every instance field exists with its default value before the
        // constructor body runs.
        this.denivelePos = denivelePos;
        this.deniveleNeg = deniveleNeg;
        this.distancePisteFavKm = distancePisteFavKm;
        this.distancePisteFavName = distancePisteFavName;
        this.distancePisteFavDifficulty = distancePisteFavDifficulty;
        this.dureePisteFavTps = dureePisteFavTps;
        this.dureePisteFavName = dureePisteFavName;
        this.dureePisteFavDifficulty = dureePisteFavDifficulty;
        this.aerialFav = aerialFav;
        this.domainePourcent = domainePourcent;
        this.urlGpx = urlGpx;
    }

    /**
     * These are ordinary instance fields despite appearing after the constructor. Unlike the
     * fields above, none of them has a setter, so the constructor is the only code here that
     * assigns them.
     */
    private String denivelePos, deniveleNeg;
    private String distancePisteFavKm, distancePisteFavName, distancePisteFavDifficulty;
    private String dureePisteFavTps, dureePisteFavName, dureePisteFavDifficulty;
    private String aerialFav;
    private String domainePourcent, urlGpx;

    /**
     * Returns domainePourcent exactly as given as the 43rd constructor argument. With no setter,
     * it keeps that value after construction.
     */
    public String getDomainePourcent() {
        return domainePourcent;
    }

    public String getDate() {
        return date;
    }

    /**
     * Only date is replaced, and no other field, statsList included, is adjusted to match.
     */
    public void setDate(String date){
        this.date = date;
    }

    /**
     * Returns the stored reference itself, so a caller that adds or removes entries alters this
     * object's list. The result is null if null was passed in.
     */
    public List<StatsE> getStatsList() {
        return statsList;
    }

    /**
     * The new list is stored by reference. The previous list is simply no longer referenced from
     * this object and is not cleared.
     */
    public void setStatsList(List<StatsE> statsList) {
        this.statsList = statsList;
    }

    public String getAdvancedDistance() {
        return advancedDistance;
    }

    public void setAdvancedDistance(String advancedDistance) {
        this.advancedDistance = advancedDistance;
    }

    public String getAdvancedDuree() {
        return advancedDuree;
    }

    public void setAdvancedDuree(String advancedDuree) {
        this.advancedDuree = advancedDuree;
    }

    public String getAdvancedPourcentage() {
        return advancedPourcentage;
    }

    public void setAdvancedPourcentage(String advancedPourcentage) {
        this.advancedPourcentage = advancedPourcentage;
    }

    public String getEasyDistance() {
        return easyDistance;
    }

    public void setEasyDistance(String easyDistance) {
        this.easyDistance = easyDistance;
    }

    public String getEasyDuree() {
        return easyDuree;
    }

    public void setEasyDuree(String easyDuree) {
        this.easyDuree = easyDuree;
    }

    public String getEasyPourcentage() {
        return easyPourcentage;
    }

    public void setEasyPourcentage(String easyPourcentage) {
        this.easyPourcentage = easyPourcentage;
    }

    public String getIntermediateDistance() {
        return intermediateDistance;
    }

    public void setIntermediateDistance(String intermediateDistance) {
        this.intermediateDistance = intermediateDistance;
    }

    public String getIntermediateDuree() {
        return intermediateDuree;
    }

    public void setIntermediateDuree(String intermediateDuree) {
        this.intermediateDuree = intermediateDuree;
    }

    public String getIntermediatePourcentage() {
        return intermediatePourcentage;
    }

    public void setIntermediatePourcentage(String intermediatePourcentage) {
        this.intermediatePourcentage = intermediatePourcentage;
    }

    public String getNoviceDistance() {
        return noviceDistance;
    }

    public void setNoviceDistance(String noviceDistance) {
        this.noviceDistance = noviceDistance;
    }

    public String getNoviceDuree() {
        return noviceDuree;
    }

    public void setNoviceDuree(String noviceDuree) {
        this.noviceDuree = noviceDuree;
    }

    public String getNovicePourcentage() {
        return novicePourcentage;
    }

    public void setNovicePourcentage(String novicePourcentage) {
        this.novicePourcentage = novicePourcentage;
    }

    public String getDecouverte() {
        return decouverte;
    }

    public void setDecouverte(String decouverte) {
        this.decouverte = decouverte;
    }

    /**
     * distanceTotale is stored independently of the per-category distances. It is not recomputed
     * when a category setter runs, so keeping the total consistent with the categories falls to
     * the caller.
     */
    public String getDistanceTotale() {
        return distanceTotale;
    }

    public void setDistanceTotale(String distanceTotale) {
        this.distanceTotale = distanceTotale;
    }

    public String getDureeTotale() {
        return dureeTotale;
    }

    public void setDureeTotale(String dureeTotale) {
        this.dureeTotale = dureeTotale;
    }

    public String getProfil() {
        return profil;
    }

    public void setProfil(String profil) {
        this.profil = profil;
    }

    public String getVitesseMax() {
        return vitesseMax;
    }

    public void setVitesseMax(String vitesseMax) {
        this.vitesseMax = vitesseMax;
    }

    public String getVitesseMaxPiste() {
        return vitesseMaxPiste;
    }

    public void setVitesseMaxPiste(String vitesseMaxPiste) {
        this.vitesseMaxPiste = vitesseMaxPiste;
    }

    public String getVitesseMaxTimestamp() {
        return vitesseMaxTimestamp;
    }

    public void setVitesseMaxTimestamp(String vitesseMaxTimestamp) {
        this.vitesseMaxTimestamp = vitesseMaxTimestamp;
    }

    public String getAerialDistance() {
        return aerialDistance;
    }

    public void setAerialDistance(String aerialDistance) {
        this.aerialDistance = aerialDistance;
    }

    public String getAerialDuree() {
        return aerialDuree;
    }

    public void setAerialDuree(String aerialDuree) {
        this.aerialDuree = aerialDuree;
    }

    public String getAerialPourcentage() {
        return aerialPourcentage;
    }

    public void setAerialPourcentage(String aerialPourcentage) {
        this.aerialPourcentage = aerialPourcentage;
    }

    public String getAutreDistance() {
        return autreDistance;
    }

    public void setAutreDistance(String autreDistance) {
        this.autreDistance = autreDistance;
    }

    public String getAutreDuree() {
        return autreDuree;
    }

    public void setAutreDuree(String autreDuree) {
        this.autreDuree = autreDuree;
    }

    public String getAutrePourcentage() {
        return autrePourcentage;
    }

    public void setAutrePourcentage(String autrePourcentage) {
        this.autrePourcentage = autrePourcentage;
    }

    public String getDownhillDistance() {
        return downhillDistance;
    }

    public void setDownhillDistance(String downhillDistance) {
        this.downhillDistance = downhillDistance;
    }

    public String getDownhillDuree() {
        return downhillDuree;
    }

    public void setDownhillDuree(String downhillDuree) {
        this.downhillDuree = downhillDuree;
    }

    public String getDownhillPourcentage() {
        return downhillPourcentage;
    }

    public void setDownhillPourcentage(String downhillPourcentage) {
        this.downhillPourcentage = downhillPourcentage;
    }

    public String getSnowparkDistance() {
        return snowparkDistance;
    }

    public void setSnowparkDistance(String snowparkDistance) {
        this.snowparkDistance = snowparkDistance;
    }

    public String getSnowparkDuree() {
        return snowparkDuree;
    }

    public void setSnowparkDuree(String snowparkDuree) {
        this.snowparkDuree = snowparkDuree;
    }

    public String getSnowparkPourcentage() {
        return snowparkPourcentage;
    }

    public void setSnowparkPourcentage(String snowparkPourcentage) {
        this.snowparkPourcentage = snowparkPourcentage;
    }

    /**
     * This getter and the ones after it read fields that only the constructor sets, so their
     * values stay fixed from construction, unlike the setter-backed fields above.
     */
    public String getDenivelePos() {
        return denivelePos;
    }

    public String getDeniveleNeg() {
        return deniveleNeg;
    }


    public String getDistancePisteFavKm() {
        return distancePisteFavKm;
    }

    public String getDistancePisteFavName() {
        return distancePisteFavName;
    }

    public String getDistancePisteFavDifficulty() {
        return distancePisteFavDifficulty;
    }

    public String getDureePisteFavTps() {
        return dureePisteFavTps;
    }

    public String getDureePisteFavName() {
        return dureePisteFavName;
    }

    public String getDureePisteFavDifficulty() {
        return dureePisteFavDifficulty;
    }

    public String getAerialFav() {
        return aerialFav;
    }

    /**
     * Returns urlGpx, the final constructor argument, unchanged; the class never opens or checks
     * it.
     */
    public String getUrlGpx() {
        return urlGpx;
    }
}
