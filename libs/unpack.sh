#!/bin/bash
# Unzips each AAR: its classes (and Kotlin module files, needed for top-level functions) onto this module's output,
# its res, R.txt and manifest into target/aar-x/NAME.
set -e
cd target; mkdir -p classes aar-x
for a in aar/*.aar; do
  n=$(basename "$a" .aar); rm -rf "aar-x/$n"; mkdir -p "aar-x/$n"
  (cd "aar-x/$n" && unzip -qo "../../$a")
  if [ -f "aar-x/$n/classes.jar" ]; then
    (cd classes && unzip -qo "../aar-x/$n/classes.jar" -x 'META-INF/*' || true)
    (cd classes && unzip -qo "../aar-x/$n/classes.jar" 'META-INF/*.kotlin_module' 2>/dev/null || true)
  fi
done
