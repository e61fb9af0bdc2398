#!/bin/sh
# Unpacks the AARs that maven-dependency-plugin copied to target/aars (their classes into
# target/classes), then makes R.java and the resource table (target/wallpapers.ap_) with Debian's aapt.
set -e
cd target
rm -rf aar r && mkdir -p r classes
res= pkgs=
for a in aars/*.aar; do
  d=aar/$(basename "$a" .aar)
  mkdir -p "$d" && unzip -qo "$a" -d "$d"
  [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d classes
  if [ -d "$d/res" ]; then
    res="$res -S $d/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
  fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
  --extra-packages "${pkgs#:}" -I /usr/share/android-framework-res/framework-res.apk -J r -F wallpapers.ap_
