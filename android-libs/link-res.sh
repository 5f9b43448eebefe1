#!/usr/bin/env bash
# Puts each unpacked AAR's classes on this module's class path and links every library's res with the
# app's res (Debian's aapt 1) into one resource table: target/resources.ap_, read by Robolectric, and one
# R.java per library package. The app's own R.java is committed with fixed ids (src/main/res/values/public.xml).
# Usage: link-res.sh <target dir> [<app src/main> <framework-res.apk>]; with only a target dir, classes only.
set -euo pipefail
target=$1; app=${2:-}; framework=${3:-}
aars=$target/aars; res=$target/aar-res; gen=$target/generated-sources/r
rm -rf "$res" "$gen" "$aars/unpacked"; mkdir -p "$res" "$gen" "$aars/unpacked" "$target/classes"
dirs=(); packages=()
classes() { unzip -qqo "$1" -d "$target/classes" -x 'META-INF/MANIFEST.MF' || [ $? -eq 11 ]; }  # 11: only a manifest
for file in "$aars"/*.aar; do
  name=$(basename "$file" .aar); aar=$aars/unpacked/$name
  unzip -qo "$file" -d "$aar"
  if [ -f "$aar/classes.jar" ]; then classes "$aar/classes.jar"; fi
  for jar in "$aar"/libs/*.jar; do if [ -f "$jar" ]; then classes "$jar"; fi; done
  if [ -f "$aar/AndroidManifest.xml" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    cp -r "$aar/res" "$res/$name"
    dirs+=(-S "$res/$name")
  fi
done
[ -n "$app" ] || exit 0
# aapt 1 knows neither the <id name="x"/> short form nor attributes newer than its framework.
find "$res" -name '*.xml' -print0 | xargs -0 sed -i -E \
  -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#[[:space:]]android:lStar="[^"]*"##g' -e '/<attr name="android:lStar"[[:space:]]*\/>/d'
aapt package -f -M "$app/AndroidManifest.xml" -I "$framework" -S "$app/res" "${dirs[@]}" --auto-add-overlay \
  -F "$target/resources.ap_" -J "$gen" --non-constant-id
# This aapt writes R.java flat into -J (and every --extra-packages copy to that same path): give each
# library package its own copy.
for pkg in $(printf '%s\n' "${packages[@]}" | sort -u | grep -vx 'com.welvavo'); do
  mkdir -p "$gen/${pkg//.//}"
  sed "s/^package com\.welvavo;/package $pkg;/" "$gen/R.java" > "$gen/${pkg//.//}/R.java"
done
rm -f "$gen/R.java"
