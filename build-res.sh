cd target
mkdir -p classes r
S=;P=
for a in dependency/*.aar
do d=${a%.aar};mkdir -p $d;(cd $d;jar xf ../../$a);(cd classes;jar xf ../$d/classes.jar)
if [ -d $d/res ];then S="$S -S $d/res";P=$P:$(sed -n 's/.*package="\([^"]*\).*/\1/p' $d/AndroidManifest.xml);fi
done
find dependency -name 'values*.xml' -exec sed -i 's/<id /<item type="id" /' {} +
aapt p -f -m --auto-add-overlay --extra-packages ${P#:} -M ../src/main/AndroidManifest.xml -S ../src/main/res $S -I /usr/share/android-framework-res/framework-res.apk -J r -F app.ap_
javac -d classes $(find r -name R.java)
