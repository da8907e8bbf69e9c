#!/usr/bin/env bash
# Builds the MIDlet and starts it in MicroEmulator's window, invoked as the contacts application does.
# Usage: ./run.sh 'aupoto:NUMBER|NAME|ICON'   (ICON: a URL-encoded file URL, e.g. file%3A%2F%2F%2Fc%3A%2Fcontact.png)
# Environment: CAMERA_IMAGE (the picture the camera sees), HEADLESS=1 (org.microemu.app.Headless, no window).
set -eu
cd "$(dirname "$0")"
url=${1:-'aupoto:5551234|Home|file%3A%2F%2F%2Fc%3A%2Fcontact.png'}
mvn -q -B -DskipTests compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
phone=$PWD/target/phone
storage=$phone/.microemulator/filesystem
mkdir -p "$storage/c:/pictures" "$storage/tpa:/preset/system/sound" "$PWD/target/outbox"
cp stubs/phone/tpa/preset/system/sound/cameratimer.3gp "$storage/tpa:/preset/system/sound/cameratimer.3gp"
classes=$PWD/target/classes
main=org.microemu.app.Main
[ "${HEADLESS:-}" = 1 ] && main="-Djava.awt.headless=true org.microemu.app.Headless"
exec java -Duser.home="$phone" \
  -Dsupports.audio.capture=true -Daudio.encodings=encoding=amr \
  -Dsupports.video.capture=true -Dvideo.snapshot.encodings=encoding=jpeg \
  -Dcamera.image="${CAMERA_IMAGE:-$PWD/stubs/camera/scene.png}" \
  -Dmms.outbox="$PWD/target/outbox" \
  -Dinvocation.url="$url" \
  -cp "$classes:$(cat target/classpath.txt)" $main \
  --appclasspath "$classes" --rms file --device org/microemu/device/large/device.xml \
  --impl org.microemu.cldc.file.FileSystem --quiet com.sonyericsson.audiopostcard.application.AudioPostcard
