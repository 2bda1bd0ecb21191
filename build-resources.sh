#!/bin/sh
# Unpacks the AARs that Maven copied into target/aar, puts their classes on the class path and
# makes R for the app and every library package with Debian's aapt.
set -e
T=target
RES=""
PKGS=""
mkdir -p $T/aar/exploded $T/classes $T/test-classes $T/generated-sources/r
for kind in main test; do
  dest=$T/classes
  [ $kind = test ] && dest=$T/test-classes
  for aar in $T/aar/$kind/*.aar; do
    [ -f "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir=$T/aar/exploded/$name
    rm -rf "$dir"
    unzip -qq -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] || continue
      unzip -qq -o "$jar" -x 'META-INF/*' -d $dest || [ $? -eq 11 ]
    done
    [ $kind = main ] || continue
    [ -d "$dir/res" ] && RES="$RES -S $dir/res"
    if [ -s "$dir/R.txt" ]; then
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
      PKGS="${PKGS:+$PKGS:}$pkg"
    fi
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets $RES \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$PKGS" \
  -J $T/generated-sources/r -F $T/resources.ap_
