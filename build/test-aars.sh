# Puts the classes of the test-only AARs (androidx.test) on the test class path.
set -e
t=${1:-target}; mkdir -p $t/test-classes
for a in $t/test-aars/*.aar; do
  [ -f "$a" ] || continue
  unzip -p $a classes.jar > $t/test-aar.jar
  unzip -qq -o $t/test-aar.jar -d $t/test-classes -x 'META-INF/*' || [ $? = 11 ]
done
rm -f $t/test-aar.jar
