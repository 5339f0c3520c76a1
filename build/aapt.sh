#!/usr/bin/env bash
# Unpacks the AARs Maven copied (target/aar), puts their classes on the class paths and builds R
# and the resources apk with Debian's aapt. Usage: build/aapt.sh <framework-res.apk>
set -euo pipefail
fw="$1"; t=target
mkdir -p $t/classes $t/test-classes $t/generated-sources/r $t/aapt $t/unpacked
res=(); pkgs=()
for scope in main test; do
  out=$t/classes; [ $scope = test ] && out=$t/test-classes
  [ -d $t/aar/$scope ] || continue
  while read -r aar; do
    d=$t/unpacked/$(basename "$aar" .aar)-$(echo "$aar" | md5sum | cut -c1-6)
    if [ ! -d "$d" ]; then
      mkdir -p "$d"; (cd "$d" && jar xf "$OLDPWD/$aar")
    fi
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && (cd $out && jar xf "$OLDPWD/$j")
    done
    if [ $scope = main ]; then
      [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
      p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
      [ -n "$p" ] && pkgs+=("$p")
    fi
  done < <(find $t/aar/$scope -name '*.aar' | sort)
  rm -rf $out/META-INF
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$fw" \
  -S src/main/res "${res[@]}" --extra-packages "$extra" \
  -J $t/generated-sources/r -F $t/aapt/resources.ap_
