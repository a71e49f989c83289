#!/usr/bin/env bash
# Starts the program under Robolectric, its host here: the backend stand-in, then BWApplication and the
# manifest's launcher activity as Android would, and the user's first steps (see ProgramStart). Prints
# the texts of each screen and writes a picture of it to target/.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q test -Dtest=ProgramStart -Dsurefire.failIfNoSpecifiedTests=false
