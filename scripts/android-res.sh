#!/bin/bash
# Unpacks the AARs that Maven copied to target/aar, puts their classes on the class paths and
# runs Debian's aapt over the app's res/ and the AARs' res/ to make R and the resource package.
set -e
base=$1; target=$2
cd "$target"
mkdir -p classes test-classes generated-sources/r aar-x
res=(); pkgs=()
for aar in aar/*.aar; do
  name=$(basename "$aar" .aar); dir=aar-x/$name
  if [ ! -d "$dir" ]; then mkdir -p "$dir"; (cd "$dir" && jar xf "../../$aar"); fi
  if [ "$name" = monitor ]; then out=test-classes; else out=classes; fi
  [ -f "$dir/classes.jar" ] && (cd $out && jar xf "../$dir/classes.jar" && rm -rf META-INF)
  for j in "$dir"/libs/*.jar; do [ -f "$j" ] || continue; (cd $out && jar xf "../$j" && rm -rf META-INF); done
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  # circleimageview's R is committed with the app's sources
  if [ -d "$dir/res" ] && [ "$pkg" != de.hdodenhof.circleimageview ]; then
    res+=(-S "$dir/res"); pkgs+=("$pkg")
  elif [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m -J generated-sources/r -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res[@]}" "${assets[@]}" --auto-add-overlay --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk -F fm.player.ap_
# the app's R stays beside the committed de.hdodenhof.circleimageview.R
rm -f generated-sources/r/de/hdodenhof/circleimageview/R.java
