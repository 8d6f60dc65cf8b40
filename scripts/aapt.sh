#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that Maven copied to target/aar-files, puts their
# classes in target/classes, then links the app's resources with every AAR's res/ in one aapt call,
# writing the same R into each package the code imports and the resource package Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r"
# R packages the code imports, besides the manifest's own.
pkgs=(com.obrinia.core com.obrinia.meteoliste com.obrinia.remontees com.obrinia.pistes com.obrinia.tempsattentehisto
  com.obrinia.statistiques com.obrinia.statistiquesete com.obrinia.itineraire com.obrinia.plan com.obrinia.parcoursliste
  com.example.coupsdecoeur com.obrinia.skimovie com.obrinia.myvideos com.obrinia.gestionforfait com.obrinia.connexion
  com.obrinia.profil com.obrinia.notifications com.obrinia.notation com.obrinia.webcams com.obrinia.tutopass com.rd)
res=()
for f in "$T"/aar-files/*.aar; do
  n=$(basename "$f" .aar)
  d="$T/aar/$n"
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -qo "$f" -d "$d"
    # androidx.test:monitor is for the tests alone: surefire puts its classes.jar on their class path.
    if [ -f "$d/classes.jar" ] && [ "$n" != monitor ]; then unzip -qo "$d/classes.jar" -d "$T/classes" -x 'META-INF/*'; fi
  fi
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && pkgs+=("$p")
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res[@]}" "${assets[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
