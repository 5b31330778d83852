#!/usr/bin/env bash
# Compiles src/main/res with the AARs' res (Debian's aapt v1) into io.dalvimex.snappy.R, each library's R and the
# resource package Robolectric loads. Run by Maven (generate-sources) from the project root, after copy-dependencies
# put the AARs in <build dir>/aars.   Usage: build/aapt.sh <build dir>
set -euo pipefail
B=$(realpath -m "$1")
P=$(pwd)
mkdir -p "$B/aar" "$B/classes" "$B/r" "$B/aapt-ids/values" "$B/generated-sources/r" "$B/test-classes/com/android/tools"

# 1. Unzip each AAR once (kept across builds in this build dir), its jars into classes;
# 2. clean what aapt v1 rejects in its values.
for f in "$B"/aars/*.aar; do
  d="$B/aar/$(basename "$f" .aar)"
  [ -e "$d/.unpacked" ] && continue
  rm -rf "$d"
  unzip -qo "$f" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$B/classes"; fi
  done
  if [ -d "$d/res" ]; then
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*"[[:space:]]+(name="android:[^"]*")#<attr \1#g' \
      -e 's#<attr name="android:lStar"[[:space:]]*/>##g' \
      -e 's#<dimen name="([^"]*)">([-0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
  fi
  touch "$d/.unpacked"
done

# 3. Declare every id once: aapt v1 cannot resolve forward @id references.
RES=(src/main/res "$B"/aar/*/res)
{
  echo '<?xml version="1.0" encoding="utf-8"?><resources>'
  grep -rhoE '@\+?id/[A-Za-z0-9_.]+' "${RES[@]}" | sed -E 's#@\+?id/##' | sort -u | sed 's#.*#<item type="id" name="&"/>#'
  echo '</resources>'
} > "$B/aapt-ids/values/ids.xml"

# 4. The app's res first: the first -S wins on duplicates. -v30+ folders are skipped.
S=()
for r in "${RES[@]}"; do S+=(-S "$r"); done
aapt package -f -m --auto-add-overlay --max-res-version 29 -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${S[@]}" -S "$B/aapt-ids" \
  -J "$B/generated-sources/r" --output-text-symbols "$B/r" -F "$B/resources.ap_"

# 5. Each library's R (by the package of its manifest) from its R.txt, with the ids aapt gave the app.
python3 - "$B" <<'PY'
import collections, glob, os, re, sys
b = sys.argv[1]
app = {}
for line in open(b + "/r/R.txt"):
    t, c, n, v = line.rstrip("\n").split(" ", 3)
    app[(c, n)] = (t, v)
packages = collections.defaultdict(dict)
for d in glob.glob(b + "/aar/*"):
    if not os.path.isfile(d + "/R.txt") or not os.path.getsize(d + "/R.txt"):
        continue
    package = re.search(r'package="([^"]+)"', open(d + "/AndroidManifest.xml").read()).group(1)
    for line in open(d + "/R.txt"):
        t, c, n, _ = line.rstrip("\n").split(" ", 3)
        # a styleable index X_android_Y that aapt dropped (android:lStar) takes the index of X_Y
        v = app.get((c, n)) or app.get((c, n.replace("_android_", "_", 1)))
        if v:
            packages[package][(c, n)] = v
for package, entries in packages.items():
    if package == "io.dalvimex.snappy":
        continue
    classes = collections.defaultdict(list)
    for (c, n), (t, v) in sorted(entries.items()):
        classes[c].append("    public static %s %s = %s;" % (t, n, v))
    out = b + "/generated-sources/r/" + package.replace(".", "/")
    os.makedirs(out, exist_ok=True)
    with open(out + "/R.java", "w") as f:
        f.write("package %s;\n\npublic final class R {\n" % package)
        for c, fields in classes.items():
            f.write("  public static final class %s {\n%s\n  }\n" % (c, "\n".join(fields)))
        f.write("}\n")
PY

# 6. Where Robolectric finds the manifest and the resource package.
cat > "$B/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$P/src/main/AndroidManifest.xml
android_resource_apk=$B/resources.ap_
android_custom_package=io.dalvimex.snappy
PROPS
