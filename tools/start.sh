#!/usr/bin/env bash
# Starts the app under Robolectric the way Android does (see StartApp) and writes
# target/screen.png. Real drawing needs Robolectric's native graphics, which its
# native runtime ships for x86_64 Linux; elsewhere the screen's texts are still printed.
set -euo pipefail
cd "$(dirname "$0")/.."
bash tools/setup-android.sh
mode=LEGACY
[ "$(uname -m)" = x86_64 ] && mode=NATIVE
mvn -B test -Dtest=StartApp -Drobolectric.graphicsMode=$mode
