#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, generate-sources) after maven-dependency-plugin has copied
# the AARs to target/aars/main (compile scope) and target/aars/test (test scope).
# 1. unzips each AAR; its classes.jar (and libs/*.jar) go into target/classes or target/test-classes
# 2. compiles every AAR's res/ and the app's res/ with aapt2, links them against framework-res.apk
#    into target/res.apk and writes R.java for the app's R package and every library package
# 3. writes com/android/tools/test_config.properties for Robolectric (binary resources)
set -euo pipefail
cd "$(dirname "$0")/.."
R_PACKAGE=com.fennotro.edigital_pe
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
T=target
rm -rf $T/aar $T/flat $T/generated-sources/r
mkdir -p $T/aar $T/flat $T/classes $T/test-classes/com/android/tools $T/generated-sources/r

overlays=() ; packages=()
for scope in main test; do
  out=$T/classes; [ $scope = test ] && out=$T/test-classes
  for aar in $T/aars/$scope/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar); dir=$T/aar/$name
    unzip -q -o "$aar" -d "$dir"
    # framework-res.apk is API 29: a library's values-v31 etc. name android:color/system_* and cannot link
    rm -rf "$dir"/res/*-v3[1-9]*
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out"
    for j in "$dir"/libs/*.jar; do [ -e "$j" ] && unzip -q -o "$j" -d "$out"; done
    # a library whose R.txt is non-empty has code that reads its own R class
    if [ -s "$dir/R.txt" ]; then
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)=$dir/R.txt")
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      aapt2 compile --dir "$dir/res" -o $T/flat/$name.zip
      overlays+=(-R $T/flat/$name.zip)
    fi
  done
done
aapt2 compile --dir src/main/res -o $T/flat/app.zip
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
# libraries first, app last: a later -R overlay overrides an earlier one
link() {
  aapt2 link -o $T/res.apk -I "$FRAMEWORK" --manifest src/main/AndroidManifest.xml \
    --custom-package $R_PACKAGE --java $T/generated-sources/r --output-text-symbols $T/R.txt \
    --auto-add-overlay "${overlays[@]}" "$@" -R $T/flat/app.zip "${assets[@]}"
}
link
# a library's R.txt also lists the resources of the AARs it was built with; the ids and strings
# among them that no AAR here defines are declared (a string reads as its name) and linked again
rm -rf $T/missing; mkdir -p $T/missing/values
awk 'NR == FNR { have[$2 " " $3]; next }
  ($2 == "id" || $2 == "string") && !(($2 " " $3) in have) && !seen[$2 " " $3]++ {
    if ($2 == "id") items = items "  <item type=\"id\" name=\"" $3 "\"/>\n"
    else { text = $3; gsub(/_/, " ", text); items = items "  <string name=\"" $3 "\">" text "</string>\n" } }
  END { printf "<resources>\n%s</resources>\n", items }' $T/R.txt "${packages[@]#*=}" > $T/missing/values/values.xml
aapt2 compile --dir $T/missing -o $T/flat/missing.zip
link -R $T/flat/missing.zip
# each library's R class: every symbol its own R.txt lists, with the ids just assigned (as AGP
# does); one that no resource here has keeps its R.txt value
for p in "${packages[@]}"; do
  pkg=${p%%=*}; out=$T/generated-sources/r/${pkg//.//}; mkdir -p "$out"
  awk -v pkg="$pkg" 'NR == FNR { k = $2 " " $3; $1 = $2 = $3 = ""; val[k] = substr($0, 4); next }
    { k = $2 " " $3; t = $2; if (!(k in val)) { v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[k] = v }
      body[t] = body[t] "    public static final " $1 " " $3 " = " val[k] ";\n" }
    END { print "package " pkg ";\npublic final class R {"
          for (t in body) printf "  public static final class %s {\n%s  }\n", t, body[t]
          print "}" }' $T/R.txt "${p#*=}" > "$out/R.java"
done
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/res.apk
android_custom_package=$R_PACKAGE
PROPS
