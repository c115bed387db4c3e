#!/bin/sh
# AAR classes -> target/classes; AAR res preprocessed for aapt v1; public.xml from the hand R.java;
# aapt -> target/res.ap_ + library R.java files in target/generated-sources/r.
set -e
T=target; G=$T/generated-sources/r; FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/pub/values $G
for f in $T/aar/*.aar; do
  d=${f%.aar}; rm -rf $d; unzip -qo $f -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ ! -f $j ] || unzip -qo $j -d $T/classes; done
  [ -d $d/res ] || continue
  rm -rf $d/res/*-v[3-9][0-9]*
  V=$d/res/values/values.xml find $d/res -name '*.xml' -exec perl -0777 -i -pe '
    BEGIN { if (open F, $ENV{V}) { $_ = <F>; $m{$1} = $2 while /<macro name="([^"]+)">(.*?)<\/macro>/g } }
    s/\s*<macro name="[^"]+">.*?<\/macro>//g;
    s/\@macro\/([\w.]+)/$m{$1}/g;
    s/<attr name="android:lStar"\/>/<attr name="android_lStar" format="float"\/>/g;
    s/<attr format="[^"]*" name="(android:[^"]+)"/<attr name="$1"/g;
    s/"\@id\//"\@+id\//g unless $ARGV =~ m{/values[^/]*/[^/]+$};
    s/<dimen name="([^"]+)">([^<]*%)<\/dimen>/<item name="$1" type="dimen">$2<\/item>/g;
    s/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;
  ' {} +
  S="$S -S $d/res"
  P="$P:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)"
done
perl -ne 'BEGIN { print "<resources>\n" } END { print "</resources>\n" } $t = $1 if /class (\w+)/;
  if (/int (\w+)\s*=\s*(0x\w+)/) { ($n, $i) = ($1, $2); $n =~ tr/_/./ if $t eq "style";
    print qq(<public type="$t" name="$n" id="$i"/>\n), $t eq "id" ? qq(<item type="id" name="$n"/>\n) : "" }' \
  src/main/java/gratis/anon/whistle/R.java > $T/pub/values/public.xml
aapt dump resources $FW | sed -n 's/.*android:attr\/\([A-Za-z_]*\):.*/\1/p' > $T/fwattrs
perl -0777 -pe 'BEGIN { open F, "target/fwattrs"; @k{split /\n/, <F>} = () }
  s/\s+android:(\w+)="[^"]*"/exists $k{$1} ? $& : ""/ge' src/main/AndroidManifest.xml > $T/AndroidManifest.xml
aapt package -f -m --auto-add-overlay -M $T/AndroidManifest.xml -S src/main/res -S $T/pub $S -I $FW \
  -J $G --extra-packages ${P#:} -F $T/res.ap_
rm $G/gratis/anon/whistle/R.java
