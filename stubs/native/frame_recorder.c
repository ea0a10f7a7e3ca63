/* Stand-in for the native half of com.android.jni.FrameRecorder (libmedia_jni): encodes YuvImage
 * frames to an MP4 with FFmpeg, as H.264 where this libavcodec has an encoder for it (EncoderType
 * 1) and as MPEG-4 part 2 otherwise (EncoderType 0), then a whole audio file as AAC, reporting
 * onAudioProgress from 0 to 1. */
#include "media.h"
#include <math.h>
#include <libavutil/audio_fifo.h>
#include <libavutil/opt.h>

typedef struct {
    AVFormatContext *oc;
    AVCodecContext *enc[2]; /* video, audio */
    AVStream *st[2];
    AVFrame *frame[2];
    AVAudioFifo *fifo;
    int64_t samples;
    int open; /* the header is written and the trailer not yet */
    JNIEnv *env;
    jobject thiz;
} Rec;

/* Sends f (NULL drains) to encoder i and writes what comes out; 0 or an AVERROR, its step in op. */
static int encode(Rec *c, int i, AVFrame *f, const char **op) {
    AVPacket *p = av_packet_alloc();
    int r = avcodec_send_frame(c->enc[i], f);
    *op = "avcodec_send_frame";
    while (r >= 0 && (r = avcodec_receive_packet(c->enc[i], p)) >= 0) {
        if (!p->duration && !i) p->duration = c->enc[0]->time_base.den / c->enc[0]->framerate.num; /* else MP4 drops the last frame */
        av_packet_rescale_ts(p, c->enc[i]->time_base, c->st[i]->time_base);
        p->stream_index = i;
        if ((r = av_interleaved_write_frame(c->oc, p)) < 0) *op = "av_interleaved_write_frame";
    }
    av_packet_free(&p);
    return r == AVERROR(EAGAIN) || r == AVERROR_EOF ? 0 : r;
}

static int add_stream(Rec *c, int i, const AVCodec *codec, const char **op) {
    AVCodecContext *e = c->enc[i];
    if (c->oc->oformat->flags & AVFMT_GLOBALHEADER) e->flags |= AV_CODEC_FLAG_GLOBAL_HEADER;
    *op = "avcodec_open2";
    int r = avcodec_open2(e, codec, NULL);
    if (r < 0) return r;
    c->st[i] = avformat_new_stream(c->oc, NULL);
    c->st[i]->time_base = e->time_base;
    c->frame[i] = av_frame_alloc();
    c->frame[i]->format = i ? e->sample_fmt : e->pix_fmt;
    c->frame[i]->width = e->width, c->frame[i]->height = e->height, c->frame[i]->nb_samples = e->frame_size;
    av_channel_layout_copy(&c->frame[i]->ch_layout, &e->ch_layout);
    *op = "avcodec_parameters_from_context";
    return (r = avcodec_parameters_from_context(c->st[i]->codecpar, e)) < 0 ? r : (*op = "av_frame_get_buffer", av_frame_get_buffer(c->frame[i], 0));
}

JNIEXPORT void JNICALL Java_com_android_jni_FrameRecorder_nativeSetup(JNIEnv *env, jobject thiz) { set_ctx(env, thiz, calloc(1, sizeof(Rec))); }

/* bitRate is in bits per second (VideoUtils.estimateBitRate). */
JNIEXPORT void JNICALL Java_com_android_jni_FrameRecorder_nativeStart(JNIEnv *env, jobject thiz, jstring path, jboolean hasAudio,
                                                                      jint w, jint h, jint fps, jint type, jlong bitRate) {
    Rec *c = get_ctx(env, thiz);
    const char *p = (*env)->GetStringUTFChars(env, path, NULL), *op = "avformat_alloc_output_context2";
    const AVCodec *vc = type == 1 ? avcodec_find_encoder(AV_CODEC_ID_H264) : NULL, *ac = avcodec_find_encoder(AV_CODEC_ID_AAC);
    if (!vc) vc = avcodec_find_encoder(AV_CODEC_ID_MPEG4);
    int r = avformat_alloc_output_context2(&c->oc, NULL, "mp4", p);
    if (r >= 0) {
        AVCodecContext *e = c->enc[0] = avcodec_alloc_context3(vc);
        e->width = w, e->height = h, e->pix_fmt = AV_PIX_FMT_YUV420P, e->bit_rate = bitRate, e->gop_size = fps;
        e->time_base = (AVRational){1, fps * 100}, e->framerate = (AVRational){fps, 1};
        e->colorspace = AVCOL_SPC_SMPTE170M, e->color_range = AVCOL_RANGE_MPEG;
        av_opt_set(e->priv_data, "preset", "veryfast", 0);
        r = add_stream(c, 0, vc, &op);
    }
    if (r >= 0 && hasAudio) {
        AVCodecContext *e = c->enc[1] = avcodec_alloc_context3(ac);
        e->sample_fmt = AV_SAMPLE_FMT_FLTP, e->sample_rate = 44100, e->bit_rate = 128000, e->time_base = (AVRational){1, 44100};
        av_channel_layout_default(&e->ch_layout, 2);
        c->fifo = av_audio_fifo_alloc(AV_SAMPLE_FMT_FLTP, 2, 4096);
        r = add_stream(c, 1, ac, &op);
    }
    if (r >= 0 && (r = avio_open(&c->oc->pb, p, AVIO_FLAG_WRITE)) < 0) op = "avio_open";
    if (r >= 0 && (r = avformat_write_header(c->oc, NULL)) < 0) op = "avformat_write_header";
    c->open = r >= 0;
    if (r < 0) throwf(env, "%s failed:%d (%s) %s", op, r, av_err2str(r), p);
    (*env)->ReleaseStringUTFChars(env, path, p);
}

/* The image is converted to the encoder's limited range, and scaled if its size differs. */
JNIEXPORT void JNICALL Java_com_android_jni_FrameRecorder_nativeRecord(JNIEnv *env, jobject thiz, jdouble sec, jobject image) {
    Rec *c = get_ctx(env, thiz);
    AVFrame *f = c->frame[0];
    const char *op = "sws_scale";
    int r = av_frame_make_writable(f);
    if (r >= 0 && (r = sws(get_ctx(env, image), SWS_CS_ITU601, 1, f, 0)) >= 0) {
        f->pts = llround(sec / av_q2d(c->enc[0]->time_base));
        r = encode(c, 0, f, &op);
    }
    if (r < 0) throw_av(env, op, r);
}

/* Encodes whole frames of the FIFO, and at the end (all) the part left. */
static int drain(Rec *c, int all, const char **op) {
    AVFrame *f = c->frame[1];
    int r = 0;
    while (r >= 0 && av_audio_fifo_size(c->fifo) >= (all ? 1 : c->enc[1]->frame_size)) {
        if ((r = av_frame_make_writable(f)) < 0) break;
        f->nb_samples = av_audio_fifo_read(c->fifo, (void **)f->data, c->enc[1]->frame_size);
        f->pts = c->samples;
        c->samples += f->nb_samples;
        r = encode(c, 1, f, op);
    }
    return r;
}

static int put_aac(void *o, uint8_t **d, int n, double progress, const char **op) {
    Rec *c = o;
    if (n > 0) av_audio_fifo_write(c->fifo, (void **)d, n); /* an empty file ends with no buffer */
    jmethodID m = (*c->env)->GetMethodID(c->env, (*c->env)->GetObjectClass(c->env, c->thiz), "onAudioProgress", "(D)V");
    (*c->env)->CallVoidMethod(c->env, c->thiz, m, progress);
    return drain(c, 0, op);
}

JNIEXPORT void JNICALL Java_com_android_jni_FrameRecorder_nativeRecordAudio(JNIEnv *env, jobject thiz, jstring path) {
    Rec *c = get_ctx(env, thiz);
    if (!c->enc[1]) return;
    const char *p = (*env)->GetStringUTFChars(env, path, NULL), *op;
    c->env = env, c->thiz = thiz;
    int r = decode_audio(p, AV_SAMPLE_FMT_FLTP, put_aac, c, &op);
    if (r >= 0) r = drain(c, 1, &op);
    if (r < 0) throwf(env, "%s failed:%d (%s) %s", op, r, av_err2str(r), p);
    (*env)->ReleaseStringUTFChars(env, path, p);
}

/* Drains the encoders and finishes the file. */
JNIEXPORT void JNICALL Java_com_android_jni_FrameRecorder_nativeFlush(JNIEnv *env, jobject thiz) {
    Rec *c = get_ctx(env, thiz);
    const char *op = "av_write_trailer";
    int r = 0;
    if (!c || !c->open) return;
    c->open = 0;
    for (int i = 0; i < 2 && r >= 0; i++)
        if (c->enc[i]) r = encode(c, i, NULL, &op);
    if (r >= 0) r = av_write_trailer(c->oc);
    avio_closep(&c->oc->pb);
    if (r < 0) throw_av(env, op, r);
}

JNIEXPORT void JNICALL Java_com_android_jni_FrameRecorder_nativeRelease(JNIEnv *env, jobject thiz) {
    Rec *c = get_ctx(env, thiz);
    if (!c) return;
    for (int i = 0; i < 2; i++) avcodec_free_context(&c->enc[i]), av_frame_free(&c->frame[i]);
    if (c->fifo) av_audio_fifo_free(c->fifo);
    if (c->oc) avio_closep(&c->oc->pb), avformat_free_context(c->oc);
    free(c);
    set_ctx(env, thiz, NULL);
}
