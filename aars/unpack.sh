#!/bin/bash
# Unpacks each AAR copied to target/aar: its classes (and libs/*.jar) into target/classes for this
# module's jar, its res/ into target/res/<name> for aapt, and its package into target/packages.txt.
set -e
cd "$(dirname "$0")/target"
rm -rf res packages.txt && mkdir -p classes res
for aar in aar/*.aar; do
  name=$(basename "$aar" .aar); tmp=x/$name
  rm -rf "$tmp" && mkdir -p "$tmp" && unzip -qo "$aar" -d "$tmp"
  for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d classes
  done
  sed -n 's/.*package="\([^"]*\)".*/\1/p' "$tmp/AndroidManifest.xml" | head -1 >> packages.txt
  if [ -d "$tmp/res" ] && [ -n "$(ls -A "$tmp/res")" ]; then
    cp -r "$tmp/res" "res/$name"
    # aapt v1 reads neither <id name="x"/> items nor a format on android: attrs
    find "res/$name" -name '*.xml' -path '*values*' -exec sed -i \
      -e 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' \
      -e 's/\(<attr name="android:[^"]*"\) format="[^"]*"/\1/g' {} +
  fi
done
sort -u -o packages.txt packages.txt
