#!/usr/bin/env bash
# Run by Maven in generate-sources: puts the AARs' classes on the class path (main ones in
# target/classes, test-only ones in target/test-classes), makes R and the resource apk with aapt,
# compiles R, and tells Robolectric where they are.
set -e
cd "$(dirname "$0")"
mkdir -p target/aar target/r target/test-classes/com/android/tools
main=$(cat target/aars.txt)
res=()
packages=
for aar in $(tr ':' ' ' < target/test-aars.txt); do
  dir=target/aar/$(basename "$aar" .aar)
  rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
  case ":$main:" in *":$aar:"*) out=target/classes ;; *) out=target/test-classes ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d $out; done
  if [ -d "$dir/res" ]; then
    # aapt v1 reads neither <id name="x"/> nor a format on an android: attr in a styleable.
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i \
      -e 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' \
      -e '/<attr[^>]*name="android:/s/ format="[^"]*"//' {} +
    res+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages=$packages:$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  -J target/r --extra-packages "${packages#:}" -F target/app.ap_
javac -nowarn -d target/classes $(find target/r -name '*.java')
cat > target/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/target/app.ap_
android_custom_package=com.jalvonia.app
EOF
