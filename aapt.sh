# Unpacks the AARs that Maven copied (their classes onto the class path), then makes R and the
# resource apk with Debian's aapt, and points Robolectric at them.
# Arguments: AAR folder, classes folder, test classes folder, build folder.
aars=$1 classes=$2 test_classes=$3 build=$4
res='' packages=''
mkdir -p "$classes" "$test_classes/com/android/tools" "$build/generated-sources/r"
for aar in "$aars"/*.aar; do
    dir=${aar%.aar}
    mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
    case $(basename "$dir") in
        androidx.*) (cd "$test_classes" && jar xf "$dir/classes.jar") ;;
        *) (cd "$classes" && jar xf "$dir/classes.jar")
           [ -d "$dir/res" ] && res="$res -S $dir/res"
           package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
           packages="$packages${packages:+:}$package" ;;
    esac
done
aapt package -f -m --auto-add-overlay -J "$build/generated-sources/r" -M src/main/AndroidManifest.xml \
    -S src/main/res $res -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$packages" -F "$build/resources.ap_"
cat > "$test_classes/com/android/tools/test_config.properties" <<PROPERTIES
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$build/resources.ap_
android_custom_package=it.obridex.FertiSystem
PROPERTIES
