package com.obrinia.statistiques.objects;

import com.obrinia.statistiquesete.objects.StatsDetailE;

import java.util.List;

/**
 * One winter ski day: the summer model StatsDetailE, whose constructor takes the same values in
 * the same order, with its pistes as Stats. The pages written for StatsDetailE therefore show the
 * winter days too.
 */
public class StatsDetail extends StatsDetailE {

    @SuppressWarnings("unchecked")
    public StatsDetail(String date, List<Stats> statsList, String advancedDistance, String advancedDuree,
                       String advancedPourcentage, String easyDistance, String easyDuree, String easyPourcentage,
                       String intermediateDistance, String intermediateDuree, String intermediatePourcentage,
                       String noviceDistance, String noviceDuree, String novicePourcentage, String decouverte,
                       String distanceTotale, String dureeTotale, String profil, String vitesseMax, String vitesseMaxPiste,
                       String vitesseMaxTimestamp, String aerialDistance, String aerialDuree, String aerialPourcentage,
                       String autreDistance, String autreDuree, String autrePourcentage,
                       String downhillDistance, String downhillDuree, String downhillPourcentage,
                       String snowparkDistance, String snowparkDuree, String snowparkPourcentage,
                       String denivelePos, String deniveleNeg, String distancePisteFavKm, String distancePisteFavName,
                       String distancePisteFavDifficulty, String dureePisteFavTps, String dureePisteFavName,
                       String dureePisteFavDifficulty, String aerialFav, String domainePourcent, String urlGpx) {
        // A Stats is a StatsE, and the list is only read, so it is handed on as it is.
        super(date, (List) statsList, advancedDistance, advancedDuree, advancedPourcentage, easyDistance, easyDuree,
                easyPourcentage, intermediateDistance, intermediateDuree, intermediatePourcentage, noviceDistance,
                noviceDuree, novicePourcentage, decouverte, distanceTotale, dureeTotale, profil, vitesseMax,
                vitesseMaxPiste, vitesseMaxTimestamp, aerialDistance, aerialDuree, aerialPourcentage, autreDistance,
                autreDuree, autrePourcentage, downhillDistance, downhillDuree, downhillPourcentage, snowparkDistance,
                snowparkDuree, snowparkPourcentage, denivelePos, deniveleNeg, distancePisteFavKm, distancePisteFavName,
                distancePisteFavDifficulty, dureePisteFavTps, dureePisteFavName, dureePisteFavDifficulty, aerialFav,
                domainePourcent, urlGpx);
    }
}
