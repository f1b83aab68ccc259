#!/usr/bin/env bash
# Run by Maven in generate-sources, after the AARs are copied to target/aar: puts their classes in
# target/classes and links the app's resources with theirs by Debian's aapt into target/syravo.ap_.
# The ids of the hand-written R.java are pinned as <public> entries; the libraries' R classes are
# generated and compiled, the app's own R.java stays the one source.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target; G=$T/generated-sources/r
rm -rf $T/aar/x $T/res $G
mkdir -p $T/aar/x $T/classes $G
cp -r src/main/res $T/res
res=(); pkgs=()
for aar in $T/aar/*.aar; do
  d=$T/aar/x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
  [ -d "$d/res" ] || continue
  # aapt v1 refuses a few newer forms in the libraries' resources.
  rm -rf "$d"/res/*-v31
  find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g
    s#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g
    s#<dimen name="([^"]*)">([^<]*%)</dimen>#<item name="\1" type="dimen">\2</item>#g' {} +
  find "$d/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
  res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
awk '/class [a-z]+ /{ for (i = 1; i <= NF; i++) if ($i == "class") type = $(i + 1) }
  /public static int/{ name = $4; if (type == "style") gsub("_", ".", name); v = $6; sub(";", "", v)
    printf "<public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", type, name, v
    if (type == "id") printf "<item type=\"id\" name=\"%s\"/>\n", name }' \
  src/main/java/com/syravo/app/R.java | { echo '<resources>'; cat; echo '</resources>'; } > $T/res/values/public.xml
aapt package -f -m -M src/main/AndroidManifest.xml -S $T/res "${res[@]}" -A src/main/assets \
  --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/syravo.ap_ -J $G
rm $G/com/syravo/app/R.java
javac -nowarn -d $T/classes $(find $G -name R.java)
