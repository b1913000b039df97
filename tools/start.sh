#!/bin/bash
# Starts the program: builds, starts the trainer server stand-in on 127.0.0.1, launches MainActivity under
# Robolectric (native graphics), prints the screen shown and its visible texts, saves target/screenshot.png.
# Settings go as -D options, e.g.: tools/start.sh -Dcamera.frames=/path/to/images -Dtrainer.port=8089
set -euo pipefail
cd "$(dirname "$0")/.."
exec mvn -B -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false "$@"
