/* Stand-in header for the native media libraries behind com.android.jni (stubs/native): the JNI
 * helpers both libraries share (nativeContext fields, exceptions, android.graphics.Bitmap pixels
 * through its Java methods) and the FFmpeg helpers that libmedia_jni's files share. */
#include <jni.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <libavcodec/avcodec.h>
#include <libavformat/avformat.h>
#include <libswscale/swscale.h>

static inline void *get_ctx(JNIEnv *env, jobject o) {
    jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), "nativeContext", "J");
    return (void *)(intptr_t)(*env)->GetLongField(env, o, f);
}

static inline void set_ctx(JNIEnv *env, jobject o, void *p) {
    jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), "nativeContext", "J");
    (*env)->SetLongField(env, o, f, (jlong)(intptr_t)p);
}

static inline void throwf(JNIEnv *env, const char *fmt, ...) {
    char m[1024];
    va_list a;
    va_start(a, fmt);
    vsnprintf(m, sizeof m, fmt, a);
    va_end(a);
    (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/RuntimeException"), m);
}

/* "<op> failed:<code> (<text>)", the form the callers look for (e.g. av_interleaved_write_frame failed:-28). */
static inline void throw_av(JNIEnv *env, const char *op, int r) {
    throwf(env, "%s failed:%d (%s)", op, r, av_err2str(r));
}

static inline void bmp_size(JNIEnv *env, jobject b, int *w, int *h) {
    jclass c = (*env)->GetObjectClass(env, b);
    *w = (*env)->CallIntMethod(env, b, (*env)->GetMethodID(env, c, "getWidth", "()I"));
    *h = (*env)->CallIntMethod(env, b, (*env)->GetMethodID(env, c, "getHeight", "()I"));
}

/* Bitmap.getPixels / setPixels of the w x h region at (x, y), as non-premultiplied ARGB ints. */
static inline jintArray bmp_get(JNIEnv *env, jobject b, int x, int y, int w, int h) {
    jintArray a = (*env)->NewIntArray(env, w * h);
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, b), "getPixels", "([IIIIIII)V");
    (*env)->CallVoidMethod(env, b, m, a, 0, w, x, y, w, h);
    return a;
}

static inline void bmp_set(JNIEnv *env, jobject b, jintArray a, int w, int h) {
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, b), "setPixels", "([IIIIIII)V");
    (*env)->CallVoidMethod(env, b, m, a, 0, w, 0, 0, w, h);
}

/* yuv_image.c: images are AV_PIX_FMT_YUV420P frames, full-range BT.601 like YuvImage.toYuv. */
AVFrame *frame_new(int fmt, int w, int h);
AVFrame *bmp_frame(JNIEnv *env, jobject bmp);
void frame_bmp(JNIEnv *env, AVFrame *f, jobject bmp);
int sws(AVFrame *s, int scs, int sfull, AVFrame *d, int dfull);
/* frame_grabber.c: decodes the next frame of stream si; AVERROR_EOF at the end. */
int open_decoder(AVCodecContext **c, AVStream *st);
int next_frame(AVFormatContext *fc, AVCodecContext *dec, int si, AVPacket *pkt, AVFrame *f);
/* audio_decoder.c: decodes path's audio to 44.1 kHz stereo in fmt, piece by piece, into put. */
typedef int (*pcm_put)(void *o, uint8_t **d, int n, double progress, const char **op);
int decode_audio(const char *path, int fmt, pcm_put put, void *o, const char **op);
