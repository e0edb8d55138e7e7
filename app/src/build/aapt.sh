#!/usr/bin/env bash
# Compiles the app's resources together with those of its AARs with Debian's aapt (v1) against
# Debian's framework-res.apk (API 29), the way the old Ant build did for library projects:
#   target/aapt/resources.ap_             manifest + resources.arsc + res/  (Robolectric's android_resource_apk)
#   target/generated-sources/r/**/R.java  R of the app and one for each library package (--extra-packages)
# Usage: aapt.sh <the app's src/main> <build dir> <dir of unpacked AARs>...
# Needs: apt-get install -y aapt android-framework-res
set -euo pipefail
main=$1; target=$2; shift 2
out=$target/aapt
gen=$target/generated-sources/r
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

command -v aapt >/dev/null || { echo "aapt.sh: no aapt on PATH: run apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "aapt.sh: no $framework: run apt-get install -y android-framework-res" >&2; exit 1; }

rm -rf "$out" "$gen"
mkdir -p "$out/lib-res" "$out/assets" "$gen"

# 1. the libraries' res/ folders, copied (in a stable order) so that they can be fixed up for aapt v1
res=(-S "$main/res")   # the first -S wins: the app's own resources override the libraries'
pkgs=()
manifests=()
n=0
for root in "$@"; do
  [ -d "$root" ] || continue
  while IFS= read -r -d '' manifest; do            # one AndroidManifest.xml at the top of each unpacked AAR
    d=$(dirname "$manifest")
    manifests+=("$manifest")
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      n=$((n + 1)); copy=$(printf '%s/lib-res/%03d' "$out" "$n")
      cp -r "$d/res" "$copy"; res+=(-S "$copy")
    fi
    if [ -d "$d/assets" ] && [ -n "$(ls -A "$d/assets")" ]; then cp -r "$d/assets/." "$out/assets/"; fi
    if [ -s "$d/R.txt" ]; then                     # its classes use its R: generate one
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -n1)
      [ -n "$pkg" ] && pkgs+=("$pkg")
    fi
  done < <(find "$root" -name AndroidManifest.xml -not -path '*/res/*' -print0 | sort -z)
done
[ -d "$main/assets" ] && cp -r "$main/assets/." "$out/assets/"

# 2. a small manifest merge (AGP's merger is not at hand): the app's AndroidManifest.xml plus the
#    <activity> elements of the libraries (e.g. ComponentActivity of ui-test-manifest, which
#    createComposeRule() starts); ${applicationId} = the app's package, tools:* attributes dropped.
#    Providers are not merged: Robolectric does not start manifest providers anyway (androidx.startup)
perl -0e '
  local $/; open(my $f, "<", shift @ARGV) or die; my $app = <$f>; close $f;
  my ($pkg) = $app =~ /package="([^"]+)"/;
  my (@act, %seen);
  for my $m (@ARGV) {
    open(my $h, "<", $m) or die; my $x = <$h>; close $h;
    push @act, $1 while $x =~ /(<activity\b[^>]*\/>|<activity\b[^>]*[^\/]>.*?<\/activity>)/gs;
  }
  my $add = join("\n", grep { !$seen{$_}++ } @act);
  $add =~ s/\s+tools:\w+="[^"]*"//g;
  $add =~ s/\$\{applicationId\}/$pkg/g;
  $app =~ s{</application>}{<!-- merged from the libraries by aapt.sh -->\n$add\n</application>};
  print $app;
' "$main/AndroidManifest.xml" "${manifests[@]}" > "$out/AndroidManifest.xml"

# 3. fix-ups: aapt v1 predates two things that AARs built with aapt2 contain
#  a) <id name="x"/>, written <item type="id" name="x"/> for aapt v1
#  b) android: attributes newer than API 29 (android:lStar, android:windowSplashScreen*, ...):
#     dropped from styleables, style items and XML attributes; see step 5
#  c) enum values newer than API 29 for attributes it knows: the style item is dropped
#     (windowLayoutInDisplayCutoutMode="always" is API 30)
known=$(aapt dump resources "$framework" 2>/dev/null | grep -oE 'android:attr/[A-Za-z0-9_]+' | sed 's#android:attr/##' | sort -u)
used=$(grep -rhoE '(name="android:[A-Za-z0-9_]+"|android:[A-Za-z0-9_]+=")' "$out/lib-res" 2>/dev/null \
       | sed -E 's/^name="android:([A-Za-z0-9_]+)"$/\1/; s/^android:([A-Za-z0-9_]+)="$/\1/' | sort -u || true)
unknown=$(comm -13 <(echo "$known") <(echo "$used") | paste -sd'|' -)
[ -n "$unknown" ] && echo "aapt.sh: dropping android: attributes unknown to $framework: $unknown"
find "$out/lib-res" -name '*.xml' -print0 | UNKNOWN="$unknown" xargs -0 perl -0pi -e '
  s{<id\s+name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
  s{<id\s+name="([^"]+)"\s*>\s*</id>}{<item type="id" name="$1"/>}g;
  s{[ \t]*<item\s+name="android:windowLayoutInDisplayCutoutMode"\s*>\s*always\s*</item>[ \t]*\n?}{}g;
  if ($ENV{UNKNOWN} ne "") {
    my $u = $ENV{UNKNOWN};
    s{[ \t]*<attr\s+name="android:(?:$u)"[^>]*/>[ \t]*\n?}{}g;
    s{[ \t]*<item\s+name="android:(?:$u)"\s*>.*?</item>[ \t]*\n?}{}gs;
    s{\s+android:(?:$u)="[^"]*"}{}g;
  }'

# 4. aapt
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M "$out/AndroidManifest.xml" \
  -I "$framework" \
  "${res[@]}" \
  -A "$out/assets" \
  --extra-packages "$extra" \
  -J "$gen" \
  -F "$out/resources.ap_"

# 5. R fix-up for 3b: a library reading R.styleable.X_android_attr (from its R.txt) gets the index of
#    its own-namespace twin X_attr (e.g. ColorStateListItem_android_lStar -> ColorStateListItem_lStar)
if [ -n "$unknown" ]; then
  find "$gen" -name R.java -print0 | UNKNOWN="$unknown" xargs -0 perl -pi -e '
    my $u = $ENV{UNKNOWN};
    if (/^(\s*)public static (?:final )?int (\w+?)_((?:$u))\s*=\s*(\d+);/) {
      $_ .= "$1public static final int $2_android_$3 = $4;\n" unless $2 =~ /_android$/;
    }'
fi
echo "aapt.sh: $(( ${#res[@]} / 2 )) res folders, R for $(echo "$extra" | tr ':' '\n' | wc -l) library packages + app"
