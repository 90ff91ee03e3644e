#!/bin/sh
# Links the app's res with every unzipped AAR's res (Debian's aapt v1), writing R.java for the
# app (under both of its package names) and for each AAR package, and the resources apk.
# Usage: aapt.sh MANIFEST FRAMEWORK_RES APP_RES AARS_DIR R_OUT APK_OUT
set -e
manifest=$1 framework=$2 appres=$3 aars=$4 rout=$5 apk=$6
res_args="-S $appres"
for d in "$aars"/*/res; do [ -d "$d" ] && res_args="$res_args -S $d"; done
packages=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aars"/*/AndroidManifest.xml | sort -u | tr '\n' ':')
exec aapt package -f -m --auto-add-overlay -M "$manifest" -I "$framework" $res_args \
  -J "$rout" --extra-packages "${packages}com.lorvalia.user.app" -F "$apk"
