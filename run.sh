#!/bin/bash
# Starts the program in the Eclipse runtime that `mvn -B verify` (or `mvn -B package -DskipTests`) assembles in target/runtime.
#   bash run.sh [-Dcftcard.operator=ID] [-Dcftcard.db.url=URL] [other java options]
#   bash run.sh --test   runs the tests (fragment cftcard.transaction.tests) on an in-memory database
set -e
root=$(cd "$(dirname "$0")" && pwd)
rt=$root/target/runtime
app=cftcard.transaction.application conf=$rt/configuration ws=$root/workspace cp= opts=
if [ "$1" = --test ]; then
	shift
	app=cftcard.transaction.testapplication conf=$rt/test-configuration ws=$rt/test-workspace cp=":$rt/lib/*"
	opts="-Dcftcard.db.url=jdbc:h2:mem:test;DB_CLOSE_DELAY=-1"
fi
bundles=reference:file:$root/cftcard.system/,reference:file:$root/stubs/cftcard.staff/
for jar in "$rt"/plugins/*.jar; do
	start=
	case $(basename "$jar") in
	org.eclipse.osgi-*) osgi=$jar; continue ;;
	*-tests.jar) [ "$app" = cftcard.transaction.testapplication ] || continue ;;
	org.apache.felix.scr-*|org.eclipse.equinox.common-*|org.eclipse.equinox.event-*) start=@2:start ;;
	org.eclipse.core.runtime-*) start=@start ;;
	esac
	bundles=$bundles,reference:file:$jar$start
done
[ -n "$osgi" ] || { echo "run.sh: no runtime in $rt; build it first: mvn -B package -DskipTests"; exit 1; }
rm -rf "$conf" && mkdir -p "$conf"
printf 'osgi.bundles=%s\nosgi.bundles.defaultStartLevel=4\n' "$bundles" > "$conf/config.ini"
exec java -Dosgi.framework=file:$osgi -Dosgi.parentClassloader=app -Dorg.osgi.framework.bootdelegation=org.junit,org.junit.*,junit.*,org.hamcrest,org.hamcrest.* \
	$opts "$@" -cp "$rt/launcher.jar$cp" org.eclipse.equinox.launcher.Main \
	-clean -configuration "$conf" -data "$ws" -application $app -consoleLog
