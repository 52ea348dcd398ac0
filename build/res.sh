# Unpacks each AAR's classes into target/classes and runs aapt over the app's and the AARs' resources.
set -e
t=${1:-target}; mkdir -p $t/classes $t/aar-res $t/generated-sources/r
pkgs=com.streetcar.partner:com.paypal.paypalretailsdk; args=()
for a in $t/aars/*.aar; do
  n=$(basename $a .aar); d=$t/aar-res/$n; rm -rf $d; mkdir -p $d
  unzip -q -o $a -d $d
  if [ -f $d/classes.jar ]; then unzip -qq -o $d/classes.jar -d $t/classes -x 'META-INF/*' || [ $? = 11 ]; fi
  if [ -d $d/res ] && [ -n "$(ls $d/res)" ]; then
    args+=(-S $d/res)
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1); pkgs=$pkgs:$p
  fi
done
aapt package -f -m --auto-add-overlay --extra-packages $pkgs -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_
# Kotlin reads the AAR classes from a jar.
jar cf $t/aar-classes.jar -C $t/classes .
