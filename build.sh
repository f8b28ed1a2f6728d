#!/bin/bash
set -e
B=build C=node_modules/@capacitor/android/capacitor/src/main
npm ci
mvn -q dependency:copy -Dartifact=org.apache.ivy:ivy:2.5.3 -DoutputDirectory=$B
java -jar $B/ivy-2.5.3.jar -warn -ivy ivy.xml -retrieve "$B/lib/[artifact]-[revision].[ext]" -types jar aar bundle
mkdir -p $B/aar $B/gen $B/classes/com/android/tools
S="-S src/main/res -S $C/res" P=
for a in $B/lib/*.aar; do
  d=$B/aar/$(basename $a .aar)
  rm -rf $d; unzip -qo $a -d $d; cp $d/classes.jar $d.jar
  [ -d $d/res ] && S="$S -S $d/res"
  P=$P:$(grep -o 'package="[^"]*' $d/AndroidManifest.xml | cut -d'"' -f2)
done
find $B/aar -name values.xml -exec sed -i 's/<id name=/<item type="id" name=/' {} +
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $S -A src/main/assets -A $C/assets \
  -I $B/lib/android-all-*.jar -F $B/app.apk -J $B/gen --custom-package com.getcapacitor.android --extra-packages ${P:1}
echo android_resource_apk=$B/app.apk > $B/classes/com/android/tools/test_config.properties
javac -nowarn -d $B/classes -cp "$B/lib/*:$B/aar/*" $(find src $C/java $B/gen -name '*.java')
java -cp "$B/classes:$B/lib/*:$B/aar/*" org.junit.runner.JUnitCore net.cyviro.elshrouk.MainActivityTest
