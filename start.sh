#!/usr/bin/env bash
# Starts the program under Robolectric, its host here: the backend stand-in, then BWApplication and the
# manifest's launcher activity as Android would; prints the texts of the first screen and writes
# target/start.png.
set -euo pipefail
cd "$(dirname "$0")"
waiting=0
for c in BWApplication activity/PilotPageActivity; do
  if grep -q "<exclude>com/elrivia/be/$c.java</exclude>" pom.xml; then
    echo "Not startable yet: com.elrivia.be.${c//\//.} is still left out of the build (pom.xml <excludes>)."
    echo "  It waits for: $(grep -oE '^import com\.elrivia\.be\.[A-Za-z0-9_.]+' src/main/java/com/elrivia/be/$c.java | sed 's/import //' \
      | while read -r i; do f=src/main/java/${i//.//}.java; { [ -f "$f" ] && ! grep -q "<exclude>${f#src/main/java/}</exclude>" pom.xml; } || printf '%s ' "${i#com.elrivia.be.}"; done)"
    waiting=1
  fi
done
[ $waiting = 0 ] || exit 1
mvn -B -q test -Dtest=ProgramStart -Dsurefire.failIfNoSpecifiedTests=false
