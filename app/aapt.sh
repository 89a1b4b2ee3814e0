#!/bin/bash
# R for the app and for every library with resources, and target/resources.ap_ (res + assets) for Robolectric.
set -e
X=../libs/target/aar-x; T=target; S=../src/main
mkdir -p $T/generated-sources/r
res=""; pk=""
for d in $X/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res="$res -S $d/res"; fi
  [ -s "$d/R.txt" ] && pk="$pk:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
own=""; [ -d $S/res ] && own="-S $S/res"
assets=""; [ -d $S/assets ] && assets="-A $S/assets"
aapt package -f -m --auto-add-overlay -M $S/AndroidManifest.xml $own $res $assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --extra-packages "${pk#:}" -F $T/resources.ap_
