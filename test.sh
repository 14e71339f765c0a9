#!/usr/bin/env bash
# Builds everything and runs the tests: JUnit under Surefire (outside OSGi, needs DISPLAY), then the workbench
# started the README's way with the sample data and the test bundle, which prints "N passed, N failed".
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
mvn -B -ntp -f "$here/pom.xml" install
log="$here/host/target/workbench-tests.log"
rm -rf "$here/host/target/test-run"
DVT_RUN="$here/host/target/test-run" DVT_EXTRA_BUNDLES="$(ls "$here"/src/test/workbench/target/com.ti.dvt.ui.tests-*.jar)" \
  timeout 900 "$here/start.sh" "$here/stubs/sample.csv" > "$log" 2>&1 || true
grep -E '^(PASS|FAIL) ' "$log" || true
result=$(grep -E '^[0-9]+ passed, [0-9]+ failed$' "$log" | tail -1 || true)
if [ -z "$result" ]; then
  tail -50 "$log"
  echo "The workbench tests printed no result."
  exit 1
fi
echo "$result"
[[ "$result" == *" 0 failed" ]]
