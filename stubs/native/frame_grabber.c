/* Stand-in for the native half of com.android.jni.FrameGrabber, FrameBitmapGrabber and
 * FrameYuvGrabber (libmedia_jni): FFmpeg opens a file or /proc/<pid>/fd path, reports the format
 * and the video or audio stream through the on*Parsed callbacks, and decodes frame by frame into
 * the target Bitmap (scaled, alpha kept) or YuvImage (cropped, turned by quarter turns). */
#include "media.h"
#include <math.h>
#include <libavutil/display.h>

typedef struct {
    char *path;
    int type, si, eof;
    AVFormatContext *fc;
    AVCodecContext *dec;
    AVPacket *pkt;
    AVFrame *frm, *tmp, *yuv; /* decoded frame, the same as 4:2:0, the YuvImage target */
    jobject bmp;              /* the Bitmap target (global ref) */
    int bw, bh, o, cx, cy;    /* Bitmap size; quarter turns and crop origin for the YuvImage */
    int64_t target;           /* after a seek, frames that end before this time (us) are skipped */
} Grab;

int open_decoder(AVCodecContext **c, AVStream *st) {
    const AVCodec *codec = avcodec_find_decoder(st->codecpar->codec_id);
    if (!codec) return AVERROR_DECODER_NOT_FOUND;
    *c = avcodec_alloc_context3(codec);
    int r = avcodec_parameters_to_context(*c, st->codecpar);
    return r < 0 ? r : avcodec_open2(*c, codec, NULL);
}

int next_frame(AVFormatContext *fc, AVCodecContext *dec, int si, AVPacket *pkt, AVFrame *f) {
    for (;;) {
        int r = avcodec_receive_frame(dec, f);
        if (r != AVERROR(EAGAIN)) return r;
        if ((r = av_read_frame(fc, pkt)) < 0) {
            if (r != AVERROR_EOF) return r;
            avcodec_send_packet(dec, NULL);
            continue;
        }
        if (pkt->stream_index == si) avcodec_send_packet(dec, pkt); /* a broken packet is skipped */
        av_packet_unref(pkt);
    }
}

static void close_input(Grab *g) {
    avcodec_free_context(&g->dec);
    avformat_close_input(&g->fc);
}

/* Opens (again) the path and the decoder of its first video or audio stream; 0 or it throws. */
static int reopen(JNIEnv *env, Grab *g) {
    close_input(g);
    const char *op = "avformat_open_input";
    int r = avformat_open_input(&g->fc, g->path, NULL, NULL);
    if (r >= 0 && (r = avformat_find_stream_info(g->fc, NULL)) < 0) op = "avformat_find_stream_info";
    if (r >= 0 && (r = g->si = av_find_best_stream(g->fc, g->type == 2 ? AVMEDIA_TYPE_AUDIO : AVMEDIA_TYPE_VIDEO, -1, -1, NULL, 0)) < 0)
        op = "av_find_best_stream";
    if (r >= 0 && (r = open_decoder(&g->dec, g->fc->streams[g->si])) < 0) op = "avcodec_open2";
    g->target = INT64_MIN;
    if (r < 0) throwf(env, "%s failed:%d (%s) %s", op, r, av_err2str(r), g->path);
    return r;
}

static void setup(JNIEnv *env, jobject thiz) {
    Grab *g = calloc(1, sizeof(Grab));
    g->pkt = av_packet_alloc();
    g->frm = av_frame_alloc();
    set_ctx(env, thiz, g);
}

JNIEXPORT void JNICALL Java_com_android_jni_FrameGrabber_nativeSetup(JNIEnv *env, jobject thiz) { setup(env, thiz); }
JNIEXPORT void JNICALL Java_com_android_jni_FrameBitmapGrabber_nativeSetup(JNIEnv *env, jobject thiz) { setup(env, thiz); }
JNIEXPORT void JNICALL Java_com_android_jni_FrameYuvGrabber_nativeSetup(JNIEnv *env, jobject thiz) { setup(env, thiz); }

static void callback(JNIEnv *env, jobject thiz, const char *name, const char *sig, ...) {
    jmethodID m = (*env)->GetMethodID(env, (*env)->FindClass(env, "com/android/jni/FrameGrabber"), name, sig);
    va_list a;
    va_start(a, sig);
    (*env)->CallVoidMethodV(env, thiz, m, a);
    va_end(a);
}

/* type: 1 video, 2 audio (MediaKind). */
JNIEXPORT void JNICALL Java_com_android_jni_FrameGrabber_nativeStart(JNIEnv *env, jobject thiz, jstring path, jint type) {
    Grab *g = get_ctx(env, thiz);
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    free(g->path);
    g->path = strdup(p);
    g->type = type;
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (reopen(env, g) < 0) return;
    AVStream *st = g->fc->streams[g->si];
    AVCodecParameters *cp = st->codecpar;
    int64_t dur = g->fc->duration != AV_NOPTS_VALUE ? g->fc->duration : av_rescale_q(st->duration, st->time_base, AV_TIME_BASE_Q);
    jstring codec = (*env)->NewStringUTF(env, avcodec_get_name(cp->codec_id));
    callback(env, thiz, "onFormatParsed", "(Ljava/lang/String;)V", (*env)->NewStringUTF(env, g->fc->iformat->name));
    if (type == 2) {
        char mime[64];
        snprintf(mime, sizeof mime, "audio/%s", avcodec_get_name(cp->codec_id));
        callback(env, thiz, "onAudioParsed", "(IIIJLjava/lang/String;Ljava/lang/String;)V", cp->sample_rate, cp->ch_layout.nb_channels,
                 cp->format, (jlong)dur, (*env)->NewStringUTF(env, mime), codec);
    } else {
        /* The display matrix turns counter-clockwise; the callers want clockwise degrees 0..359. */
        int32_t *m = (int32_t *)av_stream_get_side_data(st, AV_PKT_DATA_DISPLAYMATRIX, NULL);
        double rot = m ? fmod(360 - av_display_rotation_get(m), 360) : 0;
        jboolean audio = av_find_best_stream(g->fc, AVMEDIA_TYPE_AUDIO, -1, -1, NULL, 0) >= 0;
        callback(env, thiz, "onVideoParsed", "(ZIIDJFLjava/lang/String;)V", audio, cp->width, cp->height,
                 av_q2d(av_guess_frame_rate(g->fc, st, NULL)), (jlong)dur, isnan(rot) ? 0.0 : rot, codec);
    }
}

JNIEXPORT void JNICALL Java_com_android_jni_FrameGrabber_nativeRestart(JNIEnv *env, jobject thiz) { reopen(env, get_ctx(env, thiz)); }

/* Decodes the next frame into the target; returns its time in us from the stream's start, or -1. */
JNIEXPORT jlong JNICALL Java_com_android_jni_FrameGrabber_nativeNext(JNIEnv *env, jobject thiz) {
    Grab *g = get_ctx(env, thiz);
    AVStream *st = g->fc->streams[g->si];
    int64_t start = st->start_time != AV_NOPTS_VALUE ? st->start_time : 0, t;
    double fps = av_q2d(av_guess_frame_rate(g->fc, st, NULL));
    AVFrame *f = g->frm;
    int r;
    do {
        if ((r = next_frame(g->fc, g->dec, g->si, g->pkt, f)) == AVERROR_EOF) return -1;
        if (r < 0) return throw_av(env, "avcodec_receive_frame", r), -1;
        t = av_rescale_q((f->best_effort_timestamp != AV_NOPTS_VALUE ? f->best_effort_timestamp : 0) - start, st->time_base, AV_TIME_BASE_Q);
    } while (fps > 0 && t + 1e6 / fps <= g->target);
    g->target = INT64_MIN;
    int full = f->color_range == AVCOL_RANGE_JPEG;
    if (g->bmp) {
        AVFrame *b = frame_new(AV_PIX_FMT_BGRA, g->bw, g->bh);
        if ((r = sws(f, f->colorspace, full, b, 0)) >= 0) frame_bmp(env, b, g->bmp);
        av_frame_free(&b);
    } else if (g->yuv) {
        if (!g->tmp || g->tmp->width != f->width || g->tmp->height != f->height) {
            av_frame_free(&g->tmp);
            g->tmp = frame_new(AV_PIX_FMT_YUV420P, f->width, f->height);
        }
        if ((r = sws(f, f->colorspace, full, g->tmp, 1)) < 0) return throw_av(env, "sws_scale", r), -1;
        /* Each target pixel (x, y) takes the crop's (u, v), turned clockwise o quarter turns. */
        for (int p = 0; p < 3; p++) {
            AVFrame *s = g->tmp, *d = g->yuv;
            int k = p > 0, W = AV_CEIL_RSHIFT(d->width, k), H = AV_CEIL_RSHIFT(d->height, k), cw = g->o & 1 ? H : W, ch = g->o & 1 ? W : H;
            for (int y = 0; y < H; y++)
                for (int x = 0; x < W; x++) {
                    int u = g->o == 0 ? x : g->o == 1 ? y : g->o == 2 ? cw - 1 - x : cw - 1 - y;
                    int v = g->o == 0 ? y : g->o == 1 ? ch - 1 - x : g->o == 2 ? ch - 1 - y : x;
                    u = av_clip((g->cx >> k) + u, 0, AV_CEIL_RSHIFT(s->width, k) - 1);
                    v = av_clip((g->cy >> k) + v, 0, AV_CEIL_RSHIFT(s->height, k) - 1);
                    d->data[p][y * d->linesize[p] + x] = s->data[p][v * s->linesize[p] + u];
                }
        }
    }
    if (r < 0) throw_av(env, "sws_scale", r);
    return t;
}

/* Seeks to the key frame at or before us; the frames before us are then skipped. A stream that
 * can't seek (e.g. a GIF) is opened again from the start. */
JNIEXPORT void JNICALL Java_com_android_jni_FrameGrabber_nativeSeek(JNIEnv *env, jobject thiz, jlong us) {
    Grab *g = get_ctx(env, thiz);
    AVStream *st = g->fc->streams[g->si];
    int64_t ts = av_rescale_q(us, AV_TIME_BASE_Q, st->time_base) + (st->start_time != AV_NOPTS_VALUE ? st->start_time : 0);
    if (av_seek_frame(g->fc, g->si, ts, AVSEEK_FLAG_BACKWARD) < 0 && reopen(env, g) < 0) return;
    avcodec_flush_buffers(g->dec);
    g->target = us;
}

JNIEXPORT void JNICALL Java_com_android_jni_FrameGrabber_nativeRelease(JNIEnv *env, jobject thiz) {
    Grab *g = get_ctx(env, thiz);
    if (!g) return;
    close_input(g);
    av_packet_free(&g->pkt);
    av_frame_free(&g->frm);
    av_frame_free(&g->tmp);
    if (g->bmp) (*env)->DeleteGlobalRef(env, g->bmp);
    free(g->path);
    free(g);
    set_ctx(env, thiz, NULL);
}

JNIEXPORT void JNICALL Java_com_android_jni_FrameBitmapGrabber_nativeSetupBitmap(JNIEnv *env, jobject thiz, jobject bmp) {
    Grab *g = get_ctx(env, thiz);
    if (g->bmp) (*env)->DeleteGlobalRef(env, g->bmp);
    g->bmp = (*env)->NewGlobalRef(env, bmp);
}

JNIEXPORT void JNICALL Java_com_android_jni_FrameBitmapGrabber_nativeSetupFilters(JNIEnv *env, jobject thiz, jint w, jint h) {
    Grab *g = get_ctx(env, thiz);
    g->bw = w, g->bh = h;
}

JNIEXPORT void JNICALL Java_com_android_jni_FrameYuvGrabber_nativeSetupYuvImage(JNIEnv *env, jobject thiz, jobject to) {
    ((Grab *)get_ctx(env, thiz))->yuv = get_ctx(env, to);
}

/* Crop (x, y, w, h) in the unrotated source, turned o quarter turns clockwise (Orientation); the
 * YuvImage is w x h, or h x w for a quarter turn, so only the origin is kept. */
JNIEXPORT void JNICALL Java_com_android_jni_FrameYuvGrabber_nativeSetupFilters(JNIEnv *env, jobject thiz, jint o, jint x, jint y, jint w, jint h) {
    Grab *g = get_ctx(env, thiz);
    g->o = o, g->cx = x, g->cy = y;
}
