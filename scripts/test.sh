#!/usr/bin/env bash
# Builds the app and runs every test under Robolectric; installs aapt and the framework resources first.
set -e
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
    apt-get update -qq && apt-get install -y -qq aapt android-framework-res unzip
fi
mvn -B -ntp test "$@"
