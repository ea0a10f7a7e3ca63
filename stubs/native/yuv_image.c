/* Stand-in for the native half of com.android.jni.YuvImage (libmedia_jni): a YUV 4:2:0 image,
 * full-range BT.601 as YuvImage.toYuv computes it, held as one AVFrame in nativeContext; fill,
 * copy, resize, masked blend, Bitmap conversions and alpha extraction, clipped to the images. */
#include "media.h"

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    av_log_set_level(AV_LOG_ERROR); /* FFmpeg's notes only on errors */
    return JNI_VERSION_1_6;
}

AVFrame *frame_new(int fmt, int w, int h) {
    AVFrame *f = av_frame_alloc();
    f->format = fmt;
    f->width = w;
    f->height = h;
    if (av_frame_get_buffer(f, 0) < 0) av_frame_free(&f);
    return f;
}

/* A Bitmap's pixels as a BGRA frame: in memory that is Android's ARGB int, little-endian. */
AVFrame *bmp_frame(JNIEnv *env, jobject bmp) {
    int w, h;
    bmp_size(env, bmp, &w, &h);
    AVFrame *f = frame_new(AV_PIX_FMT_BGRA, w, h);
    jintArray a = bmp_get(env, bmp, 0, 0, w, h);
    for (int y = 0; f && y < h; y++) (*env)->GetIntArrayRegion(env, a, y * w, w, (jint *)(f->data[0] + y * f->linesize[0]));
    (*env)->DeleteLocalRef(env, a);
    return f;
}

void frame_bmp(JNIEnv *env, AVFrame *f, jobject bmp) {
    jintArray a = (*env)->NewIntArray(env, f->width * f->height);
    for (int y = 0; y < f->height; y++) (*env)->SetIntArrayRegion(env, a, y * f->width, f->width, (jint *)(f->data[0] + y * f->linesize[0]));
    bmp_set(env, bmp, a, f->width, f->height);
    (*env)->DeleteLocalRef(env, a);
}

/* Converts and scales all of s into all of d; scs is s's colour space (AVCOL_SPC_*), the full
 * flags say which YUV side is full-range; d is always BT.601. */
int sws(AVFrame *s, int scs, int sfull, AVFrame *d, int dfull) {
    struct SwsContext *c = sws_getContext(s->width, s->height, s->format, d->width, d->height, d->format, SWS_BILINEAR, NULL, NULL, NULL);
    if (!c) return AVERROR(EINVAL);
    sws_setColorspaceDetails(c, sws_getCoefficients(scs), sfull, sws_getCoefficients(SWS_CS_ITU601), dfull, 0, 1 << 16, 1 << 16);
    int r = sws_scale(c, (const uint8_t *const *)s->data, s->linesize, 0, s->height, d->data, d->linesize);
    sws_freeContext(c);
    return r;
}

/* Clips a w x h region that sits at (x[i], y[i]) in each of n images of W[i] x H[i]. */
static int clip(int n, int *x, int *y, const int *W, const int *H, int *w, int *h) {
    for (int i = 0; i < n; i++) {
        int dx = x[i] < 0 ? -x[i] : 0, dy = y[i] < 0 ? -y[i] : 0;
        for (int j = 0; j < n; j++) x[j] += dx, y[j] += dy;
        *w -= dx, *h -= dy;
    }
    for (int i = 0; i < n; i++) *w = FFMIN(*w, W[i] - x[i]), *h = FFMIN(*h, H[i] - y[i]);
    return *w > 0 && *h > 0;
}

/* Puts the clipped w x h region of s at (sx, sy) onto d at (dx, dy): a copy, or with mask m (w x h
 * ARGB ints) out = a * s + (1 - a) * d. */
static void put(AVFrame *s, int sx, int sy, AVFrame *d, int dx, int dy, int w, int h, const jint *m) {
    for (int p = 0; p < 3; p++) {
        int k = p > 0, ps = sx >> k, qs = sy >> k, pd = dx >> k, qd = dy >> k;
        int pw = FFMIN((w + k) >> k, FFMIN(AV_CEIL_RSHIFT(s->width, k) - ps, AV_CEIL_RSHIFT(d->width, k) - pd));
        int ph = FFMIN((h + k) >> k, FFMIN(AV_CEIL_RSHIFT(s->height, k) - qs, AV_CEIL_RSHIFT(d->height, k) - qd));
        for (int j = 0; j < ph; j++) {
            const uint8_t *a = s->data[p] + (qs + j) * s->linesize[p] + ps;
            uint8_t *b = d->data[p] + (qd + j) * d->linesize[p] + pd;
            if (!m) {
                memcpy(b, a, FFMAX(pw, 0));
                continue;
            }
            for (int i = 0; i < pw; i++) {
                int al = (uint32_t)m[FFMIN(j << k, h - 1) * w + FFMIN(i << k, w - 1)] >> 24;
                b[i] = (a[i] * al + b[i] * (255 - al) + 127) / 255;
            }
        }
    }
}

JNIEXPORT void JNICALL Java_com_android_jni_YuvImage_nativeSetup(JNIEnv *env, jobject thiz, jint w, jint h) {
    AVFrame *f = frame_new(AV_PIX_FMT_YUV420P, w, h);
    if (!f) throwf(env, "Invalid size %dx%d", w, h);
    set_ctx(env, thiz, f);
}

JNIEXPORT void JNICALL Java_com_android_jni_YuvImage_nativeRelease(JNIEnv *env, jobject thiz) {
    AVFrame *f = get_ctx(env, thiz);
    av_frame_free(&f);
    set_ctx(env, thiz, NULL);
}

JNIEXPORT void JNICALL Java_com_android_jni_YuvImage_nativeFillColor(JNIEnv *env, jobject thiz, jint y, jint u, jint v) {
    AVFrame *f = get_ctx(env, thiz);
    int c[3] = {av_clip_uint8(y), av_clip_uint8(u), av_clip_uint8(v)};
    for (int p = 0; p < 3; p++)
        for (int j = 0; j < AV_CEIL_RSHIFT(f->height, p > 0); j++) memset(f->data[p] + j * f->linesize[p], c[p], AV_CEIL_RSHIFT(f->width, p > 0));
}

JNIEXPORT void JNICALL Java_com_android_jni_YuvImage_nativeFromBitmap(JNIEnv *env, jobject thiz, jobject bmp) {
    AVFrame *b = bmp_frame(env, bmp);
    int r = b ? sws(b, SWS_CS_ITU601, 0, get_ctx(env, thiz), 1) : AVERROR(EINVAL);
    av_frame_free(&b);
    if (r < 0) throw_av(env, "sws_scale", r);
}

JNIEXPORT void JNICALL Java_com_android_jni_YuvImage_nativeToBitmap(JNIEnv *env, jobject thiz, jobject bmp) {
    int w, h;
    bmp_size(env, bmp, &w, &h);
    AVFrame *b = frame_new(AV_PIX_FMT_BGRA, w, h);
    int r = b ? sws(get_ctx(env, thiz), SWS_CS_ITU601, 1, b, 0) : AVERROR(EINVAL);
    if (r >= 0) frame_bmp(env, b, bmp);
    av_frame_free(&b);
    if (r < 0) throw_av(env, "sws_scale", r);
}

/* The alpha of an ARGB_8888 Bitmap into an ALPHA_8 one, as colours with only their alpha set. */
JNIEXPORT void JNICALL Java_com_android_jni_YuvImage_nativeExtractAlpha(JNIEnv *env, jclass cls, jobject image, jobject mask) {
    int w, h, mw, mh;
    bmp_size(env, image, &w, &h);
    bmp_size(env, mask, &mw, &mh);
    w = FFMIN(w, mw), h = FFMIN(h, mh);
    if (w <= 0 || h <= 0) return;
    jintArray a = bmp_get(env, image, 0, 0, w, h);
    jint *p = (*env)->GetIntArrayElements(env, a, NULL);
    for (int i = 0; i < w * h; i++) p[i] &= 0xff000000;
    (*env)->ReleaseIntArrayElements(env, a, p, 0);
    bmp_set(env, mask, a, w, h);
}

JNIEXPORT void JNICALL Java_com_android_jni_YuvImage_nativeCopyTo(JNIEnv *env, jclass cls, jobject from, jobject to, jint rX, jint rY) {
    AVFrame *s = get_ctx(env, from), *d = get_ctx(env, to);
    int x[2] = {0, rX}, y[2] = {0, rY}, W[2] = {s->width, d->width}, H[2] = {s->height, d->height}, w = s->width, h = s->height;
    if (clip(2, x, y, W, H, &w, &h)) put(s, x[0], y[0], d, x[1], y[1], w, h, NULL);
}

/* Scales the source rectangle into the destination one; the part outside the destination is cut. */
JNIEXPORT void JNICALL Java_com_android_jni_YuvImage_nativeResizeTo(JNIEnv *env, jclass cls, jobject from, jint iX, jint iY, jint iW, jint iH,
                                                                    jobject to, jint rX, jint rY, jint rW, jint rH) {
    AVFrame *s = get_ctx(env, from), *d = get_ctx(env, to), v = *s, *t;
    int x[1] = {iX}, y[1] = {iY};
    if (rW <= 0 || rH <= 0 || !clip(1, x, y, &s->width, &s->height, &iW, &iH) || !(t = frame_new(AV_PIX_FMT_YUV420P, rW, rH))) return;
    for (int p = 0; p < 3; p++) v.data[p] += (x[0] >> (p > 0)) + (y[0] >> (p > 0)) * v.linesize[p];
    v.width = iW, v.height = iH;
    int r = sws(&v, SWS_CS_ITU601, 1, t, 1);
    int tx[2] = {0, rX}, ty[2] = {0, rY}, W[2] = {rW, d->width}, H[2] = {rH, d->height};
    if (r >= 0 && clip(2, tx, ty, W, H, &rW, &rH)) put(t, tx[0], ty[0], d, tx[1], ty[1], rW, rH, NULL);
    av_frame_free(&t);
    if (r < 0) throw_av(env, "sws_scale", r);
}

/* Blends from (read at iX, iY) onto to at (rX, rY) through the alpha of mask read at (mX, mY);
 * no size is given, so it is what fits in all three. */
JNIEXPORT void JNICALL Java_com_android_jni_YuvImage_nativeBlendTo(JNIEnv *env, jclass cls, jobject from, jint iX, jint iY, jobject to,
                                                                   jint rX, jint rY, jobject mask, jint mX, jint mY) {
    AVFrame *s = get_ctx(env, from), *d = get_ctx(env, to);
    int mw, mh;
    bmp_size(env, mask, &mw, &mh);
    int x[3] = {iX, rX, mX}, y[3] = {iY, rY, mY}, W[3] = {s->width, d->width, mw}, H[3] = {s->height, d->height, mh};
    int w = s->width, h = s->height;
    if (!clip(3, x, y, W, H, &w, &h)) return;
    jintArray a = bmp_get(env, mask, x[2], y[2], w, h);
    jint *m = (*env)->GetIntArrayElements(env, a, NULL);
    put(s, x[0], y[0], d, x[1], y[1], w, h, m);
    (*env)->ReleaseIntArrayElements(env, a, m, JNI_ABORT);
}
