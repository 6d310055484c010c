#!/usr/bin/env bash
# Installs the Debian packages the build needs when they are missing:
# aapt (resources and R) and the Android framework resources it links against.
set -euo pipefail
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
    apt-get update
    apt-get install -y aapt android-framework-res
fi
