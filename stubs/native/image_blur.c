/* Stand-in for libimage_blur, the native half of com.android.jni.ImageBlur: blurBitMap blurs a
 * Bitmap in place with a box blur of the given radius, across the rows and then the columns. */
#include "media.h"

/* One pass over lines of n pixels (step apart; lines stride apart), the window clamped at the edges. */
static void box(const uint32_t *s, uint32_t *d, int n, int lines, int step, int stride, int r) {
    for (int l = 0; l < lines; l++) {
        const uint32_t *a = s + l * stride;
        uint32_t *b = d + l * stride;
        for (int c = 0; c < 32; c += 8) {
            int sum = 0;
            for (int k = -r; k <= r; k++) sum += a[FFMIN(FFMAX(k, 0), n - 1) * step] >> c & 255;
            for (int i = 0; i < n; i++) {
                b[i * step] = (c ? b[i * step] : 0) | (uint32_t)(sum / (2 * r + 1)) << c;
                sum += (a[FFMIN(i + r + 1, n - 1) * step] >> c & 255) - (a[FFMAX(i - r, 0) * step] >> c & 255);
            }
        }
    }
}

JNIEXPORT void JNICALL Java_com_android_jni_ImageBlur_blurBitMap(JNIEnv *env, jclass cls, jobject bmp, jint radius) {
    int w, h;
    bmp_size(env, bmp, &w, &h);
    if (radius < 1 || w <= 0 || h <= 0) return;
    jintArray a = bmp_get(env, bmp, 0, 0, w, h);
    uint32_t *p = (uint32_t *)(*env)->GetIntArrayElements(env, a, NULL), *t = malloc(sizeof *t * w * h);
    box(p, t, w, h, 1, w, radius);
    box(t, p, h, w, w, 1, radius);
    free(t);
    (*env)->ReleaseIntArrayElements(env, a, (jint *)p, 0);
    bmp_set(env, bmp, a, w, h);
}
