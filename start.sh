#!/usr/bin/env bash
# Builds what is missing and boots the Eclipse IDE workbench with com.ti.dvt.ui and the stand-ins under stubs/.
# Arguments pass through to the workbench: a data file (CSV) or a saved view model (<name>.vmd) opens the DVT views.
# DVT_EXTRA_BUNDLES (jar paths, space separated) adds bundles, as the test run does; DVT_RUN names the run folder.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
bundles="$here/host/target/bundles"
if [ ! -d "$bundles" ] || [ -n "${DVT_REBUILD:-}" ]; then
  mvn -B -q -f "$here/pom.xml" install -DskipTests
fi
run=${DVT_RUN:-$here/run}
mkdir -p "$run/configuration"
entries=()
for jar in "$bundles"/*.jar; do
  case "$(basename "$jar")" in
    org.eclipse.osgi-*|org.eclipse.equinox.launcher-*|com.ti.dvt.ui.tests-*) continue ;;
  esac
  manifest=$(unzip -p "$jar" META-INF/MANIFEST.MF 2>/dev/null || true)
  [[ "$manifest" == *Bundle-SymbolicName* ]] || continue
  case "$(basename "$jar")" in
    org.apache.felix.scr-*|org.eclipse.equinox.common-*|org.eclipse.equinox.event-*) entries+=("reference:file:$jar@2:start") ;;
    org.eclipse.core.runtime-*) entries+=("reference:file:$jar@4:start") ;;
    *) entries+=("reference:file:$jar") ;;
  esac
done
for extra in ${DVT_EXTRA_BUNDLES:-}; do
  entries+=("reference:file:$extra")
done
{
  echo "osgi.bundles=$(IFS=,; echo "${entries[*]}")"
  echo "osgi.bundles.defaultStartLevel=4"
  echo "eclipse.application=org.eclipse.ui.ide.workbench"
} > "$run/configuration/config.ini"
echo "org.eclipse.ui/defaultPerspectiveId=org.eclipse.ui.resourcePerspective" > "$run/customization.ini"
exec java -Ddvt.dir="$here/stubs/dvt" -Dosgi.framework="file:$(ls "$bundles"/org.eclipse.osgi-*.jar)" \
  -jar "$(ls "$bundles"/org.eclipse.equinox.launcher-*.jar)" -nosplash \
  -configuration "$run/configuration" -data "$run/workspace" -clean -consoleLog \
  -pluginCustomization "$run/customization.ini" "$@"
