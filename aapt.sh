#!/usr/bin/env bash
# Build step, run by Maven: Maven puts no AAR on a class path, so this unpacks each AAR that Maven
# copied, adds its classes to CLASSES, and, given the rest, links the app's res with every AAR's res
# in one step with Debian's aapt: one resource APK, and R sources for the app and each AAR's package.
# Usage: aapt.sh AARS CLASSES [R_SOURCES APK MANIFEST RES FRAMEWORK_RES]  (absolute paths)
set -eu
aars=$1 classes=$2
mkdir -p "$classes"
cd "$aars"
for a in *.aar; do
  d=${a%.aar}
  mkdir -p "$d"
  (cd "$d" && jar xf "../$a")
  (cd "$classes" && jar xf "$aars/$d/classes.jar")
done
[ $# -gt 2 ] || exit 0
packages=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' */AndroidManifest.xml | paste -sd:)
mkdir -p "$3"
aapt package -f -m --auto-add-overlay -M "$5" -S "$6" $(printf -- '-S %s ' */res) \
  --extra-packages "$packages" -I "$7" -J "$3" -F "$4"
