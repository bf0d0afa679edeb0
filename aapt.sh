#!/usr/bin/env bash
# Run by Maven in generate-sources: puts the AARs' classes on the class paths and makes R with Debian's aapt.
set -e
cd "$(dirname "$0")"
t=target
mkdir -p $t/classes $t/generated-sources/r
res=()
pkgs=()
for aar in $t/aars/*.aar; do
  d=$t/aar/$(basename "$aar" .aar)
  rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
  [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d $t/classes
  case $(basename "$aar") in androidx.*) ;; *) [ ! -d "$d/res" ] || res+=(-S "$d/res") ;; esac
  pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"))
done
rm -f $t/classes/META-INF/MANIFEST.MF
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $t/generated-sources/r -F $t/resources.ap_
