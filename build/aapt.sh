#!/bin/sh
# aapt v1 over the app's res and the unpacked AARs' res: R.java for the app and every library package,
# and target/res/resources.ap_ (the binary resources Robolectric loads). Usage: sh build/aapt.sh <target dir>
set -e
T=$1
FW=/usr/share/android-framework-res/framework-res.apk
EX=$T/aapt-extra-res
GEN=$T/generated-sources/aapt
mkdir -p "$EX/values" "$GEN" "$T/res"
# API 30+ variants refer to framework resources the API 29 framework-res.apk lacks; the lower variants serve.
find "$T"/aar/*/res -maxdepth 1 -type d -regex '.*-v[3-9][0-9]' -exec rm -rf {} +
# aapt2-only syntax in values: <id> tags, formats on android: attrs of styleables, % dimens
cat > "$T/aapt-values.sed" <<'SED'
s#<id name="\([^"]*\)"[ ]*/>#<item type="id" name="\1"/>#g
s#<attr format="[^"]*" name="\(android:[^"]*\)"#<attr name="\1"#g
s#<attr name="\(android:[^"]*\)" format="[^"]*"#<attr name="\1"#g
s#<dimen name="\([^"]*\)">\([^<]*%\)</dimen>#<item name="\1" type="dimen">\2</item>#g
SED
sed -i -f "$T/aapt-values.sed" "$T"/aar/*/res/values*/*.xml
# Framework attrs unknown to API 29 (android:lStar): local attrs android_X keep the R.styleable field names
# the library classes read; style items and XML attributes that set them are dropped.
[ -s "$T/fw-attrs.txt" ] || aapt dump resources "$FW" | sed -n 's/.*spec resource 0x0101[0-9a-f]* android:attr\/\([A-Za-z0-9_]*\).*/\1/p' | sort -u > "$T/fw-attrs.txt"
NEW=$(cat "$T"/aar/*/res/*/*.xml | grep -o 'name="android[:_][A-Za-z0-9_]*"' | sed 's/name="android[:_]\(.*\)"/\1/' | sort -u | comm -23 - "$T/fw-attrs.txt")
: > "$T/aapt-new.sed"
for a in $NEW; do
  printf 's#<attr\\(.*\\)name="android:%s"#<attr\\1name="android_%s"#\n/<item[^>]*name="android:%s"/d\ns# android:%s="[^"]*"##g\n' $a $a $a $a >> "$T/aapt-new.sed"
done
[ -s "$T/aapt-new.sed" ] && grep -l -r -E "android:($(echo $NEW | tr ' ' '|'))\\b" "$T"/aar/*/res | xargs -r sed -i -f "$T/aapt-new.sed"
# aapt v1 wants every @id/ a resource refers to declared (aapt2 takes forward references)
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  for a in $NEW; do echo "<attr name=\"android_$a\" format=\"float\"/>"; done
  cat "$T"/aar/*/res/*/*.xml src/main/res/*/*.xml | grep -o '@id/[A-Za-z0-9_]*' | sed 's#@id/\(.*\)#<item type="id" name="\1"/>#' | sort -u
  echo '</resources>'; } > "$EX/values/aapt1_ids.xml"
# -S order is priority: the app, then material, then the other libraries
M=$T/aar/com.google.android.material.material/res
S="-S $M"
PK=""
for d in "$T"/aar/*; do
  if [ -d "$d/res" ] && [ "$d/res" != "$M" ]; then S="$S -S $d/res"; fi
  if [ -s "$d/R.txt" ]; then PK="$PK $(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"; fi
done
PK=$(echo $PK | tr ' ' '\n' | sort -u | paste -sd: -)
A=""; [ -d src/main/assets ] && A="-A src/main/assets"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S -S "$EX" $A -I "$FW" \
  -J "$GEN" -F "$T/res/resources.ap_" --extra-packages "$PK"
