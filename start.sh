#!/bin/bash
# The app's start (README, "Start"): the stub server, then the app in Robolectric from its Application
# through MainActivity, playing the user steps of FILE, or of standard input when no FILE is given.
set -euo pipefail
cd "$(dirname "$0")"
if [ $# -ge 1 ]; then steps=$(realpath "$1"); else steps=$(mktemp); cat > "$steps"; fi
# Only the default test execution: -Dtest would also run StartApp in the chat tests' own execution.
exec mvn -B -ntp -q process-test-classes surefire:test@default-test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dsteps="$steps"
