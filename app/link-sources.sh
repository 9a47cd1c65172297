#!/bin/bash
# Lays the files of src/main/java that app/sources.txt lists (one path a line) into
# target/sources as links, so that the build compiles those and no others.
set -e
root="$1"
target="$2"
out="$target/sources"
rm -rf "$out"
grep -v '^\s*\(#\|$\)' "$root/app/sources.txt" | while read -r path; do
    mkdir -p "$out/$(dirname "$path")"
    ln -s "$root/src/main/java/$path" "$out/$path"
done
