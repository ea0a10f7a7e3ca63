#!/usr/bin/env bash
# Builds the stand-in native libraries of stubs/native into <outdir>: libmedia_jni.so (YuvImage,
# the frame grabbers, FrameRecorder, AudioDecoder) and libimage_blur.so (ImageBlur), with gcc
# against FFmpeg's dev packages (pkg-config) and the JDK's JNI headers.
set -euo pipefail
cd "$(dirname "$0")"
out=${1:?usage: build.sh <outdir>}
mkdir -p "$out"
jdk=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
cc=(gcc -shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux" $(pkg-config --cflags libavformat libavcodec libswscale libswresample libavutil))
"${cc[@]}" -o "$out/libimage_blur.so" image_blur.c
"${cc[@]}" -o "$out/libmedia_jni.so" yuv_image.c frame_grabber.c frame_recorder.c audio_decoder.c \
  $(pkg-config --libs libavformat libavcodec libswscale libswresample libavutil) -lm
