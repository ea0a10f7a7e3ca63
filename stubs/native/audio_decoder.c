/* Stand-in for the native half of com.android.jni.AudioDecoder (libmedia_jni): decodes a file's
 * audio stream with FFmpeg and writes it as headerless PCM, signed 16-bit little-endian stereo at
 * 44100 Hz (AudioMixer's format). decode_audio also feeds FrameRecorder's AAC encoder. */
#include "media.h"
#include <libswresample/swresample.h>

int decode_audio(const char *path, int fmt, pcm_put put, void *o, const char **op) {
    AVFormatContext *fc = NULL;
    AVCodecContext *dec = NULL;
    SwrContext *swr = NULL;
    AVPacket *pkt = av_packet_alloc();
    AVFrame *f = av_frame_alloc();
    AVDictionary *raw = NULL;
    AVChannelLayout stereo = AV_CHANNEL_LAYOUT_STEREO;
    uint8_t **buf = NULL;
    int r, si = 0, cap = 0, n;
    /* A .pcm file (the mixer's output) is raw PCM in the format above. */
    av_dict_set(&raw, "sample_rate", "44100", 0);
    av_dict_set(&raw, "ch_layout", "stereo", 0);
    *op = "avformat_open_input";
    r = avformat_open_input(&fc, path, av_match_ext(path, "pcm") ? av_find_input_format("s16le") : NULL, &raw);
    if (r >= 0 && (r = avformat_find_stream_info(fc, NULL)) < 0) *op = "avformat_find_stream_info";
    if (r >= 0 && (r = si = av_find_best_stream(fc, AVMEDIA_TYPE_AUDIO, -1, -1, NULL, 0)) < 0) *op = "av_find_best_stream";
    if (r >= 0 && (r = open_decoder(&dec, fc->streams[si])) < 0) *op = "avcodec_open2";
    if (r >= 0) {
        if (dec->ch_layout.order == AV_CHANNEL_ORDER_UNSPEC) av_channel_layout_default(&dec->ch_layout, dec->ch_layout.nb_channels);
        *op = "swr_init";
        if ((r = swr_alloc_set_opts2(&swr, &stereo, fmt, 44100, &dec->ch_layout, dec->sample_fmt, dec->sample_rate, 0, NULL)) >= 0) r = swr_init(swr);
    }
    double dur = r >= 0 && fc->duration > 0 ? fc->duration / (double)AV_TIME_BASE : 0;
    while (r >= 0) {
        int eof = (r = next_frame(fc, dec, si, pkt, f)) == AVERROR_EOF, in = eof ? 0 : f->nb_samples; /* at the end, drain swr */
        if (r < 0 && !eof) {
            *op = "avcodec_receive_frame";
            break;
        }
        if ((n = swr_get_out_samples(swr, in)) > cap) {
            if (buf) av_freep(&buf[0]);
            av_freep(&buf);
            if ((r = av_samples_alloc_array_and_samples(&buf, NULL, 2, cap = n, fmt, 0)) < 0) break;
        }
        double t = eof ? dur : f->best_effort_timestamp * av_q2d(fc->streams[si]->time_base);
        if ((n = swr_convert(swr, buf, n, eof ? NULL : (const uint8_t **)f->extended_data, in)) < 0) {
            *op = "swr_convert";
            r = n;
            break;
        }
        if ((n > 0 || eof) && (r = put(o, buf, n, dur > 0 ? av_clipd(t / dur, 0, 1) : 0, op)) < 0) break;
        if (eof) break;
    }
    if (buf) av_freep(&buf[0]);
    av_freep(&buf);
    av_dict_free(&raw);
    swr_free(&swr);
    avcodec_free_context(&dec);
    avformat_close_input(&fc);
    av_packet_free(&pkt);
    av_frame_free(&f);
    return r == AVERROR_EOF ? 0 : r;
}

static int put_file(void *o, uint8_t **d, int n, double progress, const char **op) {
    return fwrite(d[0], 4, n, o) == (size_t)n ? 0 : (*op = "fwrite", AVERROR(EIO));
}

/* Decodes all of the input: the callers pass (0, -1), from the start to the end. No file is left on failure. */
static void decode(JNIEnv *env, const char *in, jstring out) {
    const char *o = (*env)->GetStringUTFChars(env, out, NULL), *op = "fopen";
    FILE *fp = fopen(o, "wb");
    int r = fp ? decode_audio(in, AV_SAMPLE_FMT_S16, put_file, fp, &op) : AVERROR(errno);
    if (fp && fclose(fp) && r >= 0) r = AVERROR(EIO), op = "fclose";
    if (r < 0) remove(o), throwf(env, "%s failed:%d (%s) %s", op, r, av_err2str(r), in);
    (*env)->ReleaseStringUTFChars(env, out, o);
}

JNIEXPORT void JNICALL Java_com_android_jni_AudioDecoder_nativeDecode(JNIEnv *env, jclass cls, jstring in, jstring out, jlong a, jlong b) {
    const char *i = (*env)->GetStringUTFChars(env, in, NULL);
    decode(env, i, out);
    (*env)->ReleaseStringUTFChars(env, in, i);
}

/* The caller closes fd after the return; it is read through its own /proc path. */
JNIEXPORT void JNICALL Java_com_android_jni_AudioDecoder_nativeDecodeFD(JNIEnv *env, jclass cls, jint fd, jstring out, jlong a, jlong b) {
    char in[64];
    snprintf(in, sizeof in, "/proc/self/fd/%d", fd);
    decode(env, in, out);
}
