#!/usr/bin/env bash
# Build step run by Maven in generate-sources: puts the AARs' classes on the class path, links the
# app's res with the AARs' res through Debian's aapt, writes the libraries' R classes, keeps the ids
# of the given R.java files through a public.xml made from them, and tells Robolectric where the
# resource table is.
set -euo pipefail
ROOT=$(cd "$(dirname "$0")/.." && pwd)
T=$ROOT/target
FW=/usr/share/android-framework-res/framework-res.apk
GEN=$T/generated-sources/r
rm -rf "$GEN" "$T/res-public" "$T/symbols"
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$GEN" "$T/res-public/values" "$T/symbols"

mkdir -p "$T/aar"
for a in "$T"/aar-files/*.aar; do
  d=$T/aar/$(basename "$a" .aar)
  [ -d "$d" ] && continue
  unzip -qo "$a" -d "$d"
  [ -d "$d/res" ] && find "$d/res" -name '*.xml' -print0 | xargs -0r python3 "$ROOT/scripts/aar_res.py"
done

# The app's assets merged with the AARs' assets, as Android's build merges them.
rm -rf "$T/assets"
cp -r "$ROOT/src/main/assets" "$T/assets"
res=(-S "$ROOT/src/main/res")
pkgs=()
for d in "$T"/aar/*/; do
  [ -d "$d/assets" ] && cp -r "$d/assets/." "$T/assets/"
  for j in "$d"classes.jar "$d"libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"
  done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
extra=$(IFS=:; echo "${pkgs[*]}")

link() {
  aapt package -f -m --auto-add-overlay --non-constant-id --no-version-vectors \
    -M "$ROOT/src/main/AndroidManifest.xml" -I "$FW" -A "$T/assets" \
    "$@" "${res[@]}" --extra-packages "$extra" -J "$GEN" -F "$T/resources.ap_" \
    --output-text-symbols "$T/symbols"
}

# First pass: which resources exist. Second pass: the same, with the given ids fixed.
link
python3 - "$T/symbols/R.txt" "$T/res-public/values/public.xml" \
  "$ROOT/src/main/java/com/prisabex/tahlil/R.java" \
  "$ROOT/src/main/java/androidx/lifecycle/extensions/R.java" <<'PY'
import re, sys
have = {tuple(l.split()[1:3]) for l in open(sys.argv[1]) if l.split()[0] == "int"}
ids = {}
for path in sys.argv[3:]:
    kind = None
    for line in open(path):
        m = re.search(r"class (\w+)", line)
        if m:
            kind = m.group(1)
        m = re.search(r"int (\w+) = (\d+);", line)
        if m and kind not in ("styleable", "anim", "attr") and (kind, m.group(1)) in have:
            ids[(kind, m.group(1))] = int(m.group(2))
with open(sys.argv[2], "w") as out:
    out.write("<resources>\n")
    for (kind, name), value in sorted(ids.items(), key=lambda e: e[1]):
        out.write(f'  <public type="{kind}" name="{name}" id="0x{value:08x}"/>\n')
        if kind == "id":
            out.write(f'  <item type="id" name="{name}"/>\n')
    out.write("</resources>\n")
PY
# A resource that has no value in the default configuration can't be made public: leave it out.
if ! link -S "$T/res-public" 2>"$T/symbols/errors"; then
  grep -o 'Public symbol [a-z]*/[A-Za-z0-9_]* declared here is not defined' "$T/symbols/errors" \
    | awk '{print $3}' | while IFS=/ read -r kind name; do
      sed -i "/<public type=\"$kind\" name=\"$name\"/d" "$T/res-public/values/public.xml"
    done
  link -S "$T/res-public"
fi
# The given R.java files stay the app's R classes.
rm -f "$GEN/com/prisabex/tahlil/R.java" "$GEN/androidx/lifecycle/extensions/R.java"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$T/resources.ap_
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_merged_assets=$T/assets
android_custom_package=com.prisabex.tahlil
P
