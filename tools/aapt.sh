#!/usr/bin/env bash
# Makes R.java (app and library packages) and the binary resource package that Robolectric loads,
# with Debian's aapt, from src/main/res and the res folders of the exploded AARs.
set -euo pipefail
cd "$(dirname "$0")/.."
fw=/usr/share/android-framework-res/framework-res.apk
t=${1:-target}
out=$t/generated-sources/r
rm -rf "$out"; mkdir -p "$out"
# aapt v1 rejects some AAR resource forms as shipped
find "$t"/aars -path '*/res/values*/*.xml' -print0 | xargs -0 -r sed -i -E \
 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g;
  s#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g;
  s#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g;
  /<attr name="android:lStar"\s*\/>/d; /<item name="android:lStar">/d'
res=(); pkgs=()
for d in "$t"/aars/*/; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
  [ -n "$p" ] && pkgs+=("$p")
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
# framework-res (API 29) knows no foregroundServiceType "shortService" (API 34); Robolectric reads
# the source manifest, so aapt gets a copy without it
mkdir -p "$t"/aapt-manifest
sed 's/ android:foregroundServiceType="shortService"//' src/main/AndroidManifest.xml > "$t"/aapt-manifest/AndroidManifest.xml
aapt package -f -m --auto-add-overlay --non-constant-id -M "$t"/aapt-manifest/AndroidManifest.xml -I "$fw" \
  -S src/main/res "${res[@]}" "${assets[@]}" -J "$out" -F "$t"/app.ap_ --extra-packages "$extra"
