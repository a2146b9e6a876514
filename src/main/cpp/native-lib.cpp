// native-lib: the foreground filters of SelImageView. Each one changes the Bitmap it is given in
// place; the pixels are read and written through Bitmap.getPixels and Bitmap.setPixels.
#include <jni.h>
#include <vector>

#define JNI_METHOD(name) extern "C" JNIEXPORT void JNICALL Java_norrarix_appl_imagenpaint_funPhotoEraser_SelImageView_##name

namespace {

// The ARGB pixels of a Bitmap, row by row.
struct Pixels {
    JNIEnv *env;
    jobject bmap;
    int w, h;
    std::vector<jint> p;

    Pixels(JNIEnv *e, jobject b) : env(e), bmap(b) {
        jclass cls = env->GetObjectClass(bmap);
        w = env->CallIntMethod(bmap, env->GetMethodID(cls, "getWidth", "()I"));
        h = env->CallIntMethod(bmap, env->GetMethodID(cls, "getHeight", "()I"));
        p.resize((size_t) w * h);
        transfer("getPixels", false);
    }

    void save() { transfer("setPixels", true); }

    void transfer(const char *method, bool write) {
        jclass cls = env->GetObjectClass(bmap);
        jintArray arr = env->NewIntArray(w * h);
        if (write) env->SetIntArrayRegion(arr, 0, w * h, p.data());
        env->CallVoidMethod(bmap, env->GetMethodID(cls, method, "([IIIIIII)V"), arr, 0, w, 0, 0, w, h);
        if (!write) env->GetIntArrayRegion(arr, 0, w * h, p.data());
        env->DeleteLocalRef(arr);
    }
};

inline int A(jint c) { return (c >> 24) & 0xFF; }
inline int R(jint c) { return (c >> 16) & 0xFF; }
inline int G(jint c) { return (c >> 8) & 0xFF; }
inline int B(jint c) { return c & 0xFF; }
inline int clamp(int v) { return v < 0 ? 0 : (v > 255 ? 255 : v); }
inline jint argb(int a, int r, int g, int b) {
    return (jint) (((unsigned) a << 24) | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b));
}
inline int grey(jint c) { return (R(c) * 299 + G(c) * 587 + B(c) * 114) / 1000; }

// One box blur pass along a line of n pixels, step apart: each pixel takes the mean of the
// pixels within radius of it that lie on the line.
void boxLine(jint *line, int n, int step, int radius, std::vector<jint> &tmp) {
    tmp.resize(n);
    long r = 0, g = 0, b = 0;
    int count = 0, hi = 0, lo = 0;
    for (int i = 0; i < n; i++) {
        for (; hi < n && hi <= i + radius; hi++, count++) {
            jint c = line[(size_t) hi * step];
            r += R(c); g += G(c); b += B(c);
        }
        for (; lo < i - radius; lo++, count--) {
            jint c = line[(size_t) lo * step];
            r -= R(c); g -= G(c); b -= B(c);
        }
        tmp[i] = argb(A(line[(size_t) i * step]), r / count, g / count, b / count);
    }
    for (int i = 0; i < n; i++) line[(size_t) i * step] = tmp[i];
}

void boxBlur(Pixels &px, int radius) {
    if (radius < 1) return;
    std::vector<jint> tmp;
    for (int y = 0; y < px.h; y++) boxLine(&px.p[(size_t) y * px.w], px.w, 1, radius, tmp);
    for (int x = 0; x < px.w; x++) boxLine(&px.p[x], px.h, px.w, radius, tmp);
}

}  // namespace

JNI_METHOD(fastBlur)(JNIEnv *env, jobject, jobject bmap, jint radius) {
    Pixels px(env, bmap);
    boxBlur(px, radius);
    px.save();
}

JNI_METHOD(filterBW)(JNIEnv *env, jobject, jobject bmap) {
    Pixels px(env, bmap);
    for (jint &c : px.p) {
        int v = grey(c);
        c = argb(A(c), v, v, v);
    }
    px.save();
}

JNI_METHOD(invert)(JNIEnv *env, jobject, jobject bmap) {
    Pixels px(env, bmap);
    for (jint &c : px.p) c = argb(A(c), 255 - R(c), 255 - G(c), 255 - B(c));
    px.save();
}

// Blocks of pixel x pixel, each filled with its mean colour.
JNI_METHOD(dopixelate)(JNIEnv *env, jobject, jobject bmap, jint pixel) {
    Pixels px(env, bmap);
    int size = pixel < 1 ? 1 : pixel;
    for (int by = 0; by < px.h; by += size)
        for (int bx = 0; bx < px.w; bx += size) {
            int ey = by + size < px.h ? by + size : px.h, ex = bx + size < px.w ? bx + size : px.w;
            long r = 0, g = 0, b = 0, n = (long) (ey - by) * (ex - bx);
            for (int y = by; y < ey; y++)
                for (int x = bx; x < ex; x++) {
                    jint c = px.p[(size_t) y * px.w + x];
                    r += R(c); g += G(c); b += B(c);
                }
            for (int y = by; y < ey; y++)
                for (int x = bx; x < ex; x++) {
                    jint &c = px.p[(size_t) y * px.w + x];
                    c = argb(A(c), r / n, g / n, b / n);
                }
        }
    px.save();
}

// TV noise: every pixel gets the same random brightness change on its three channels.
JNI_METHOD(tvFilter)(JNIEnv *env, jobject, jobject bmap) {
    Pixels px(env, bmap);
    unsigned seed = 12345;
    for (jint &c : px.p) {
        seed = seed * 1103515245u + 12345u;
        int noise = (int) ((seed >> 16) % 129) - 64;
        c = argb(A(c), R(c) + noise, G(c) + noise, B(c) + noise);
    }
    px.save();
}

// Oil paint: the intensity of the pixels within oil_intensity of each pixel is sorted into
// levels, and the pixel takes the mean colour of the most common level. The square window slides
// along each row, so a column is added and one removed for each step.
JNI_METHOD(oilFilter)(JNIEnv *env, jobject, jobject bmap, jint oil_intensity) {
    const int levels = 20;
    Pixels px(env, bmap);
    int radius = oil_intensity < 1 ? 1 : oil_intensity;
    std::vector<int> level(px.p.size());
    for (size_t i = 0; i < px.p.size(); i++) level[i] = (R(px.p[i]) + G(px.p[i]) + B(px.p[i])) * levels / 768;
    std::vector<jint> out(px.p.size());
    for (int y = 0; y < px.h; y++) {
        int y0 = y - radius < 0 ? 0 : y - radius, y1 = y + radius >= px.h ? px.h - 1 : y + radius;
        long count[levels] = {0}, r[levels] = {0}, g[levels] = {0}, b[levels] = {0};
        auto column = [&](int x, int sign) {
            if (x < 0 || x >= px.w) return;
            for (int yy = y0; yy <= y1; yy++) {
                size_t i = (size_t) yy * px.w + x;
                int l = level[i];
                count[l] += sign; r[l] += sign * R(px.p[i]); g[l] += sign * G(px.p[i]); b[l] += sign * B(px.p[i]);
            }
        };
        for (int x = 0; x < radius && x < px.w; x++) column(x, 1);
        for (int x = 0; x < px.w; x++) {
            column(x + radius, 1);
            column(x - radius - 1, -1);
            int best = 0;
            for (int l = 1; l < levels; l++) if (count[l] > count[best]) best = l;
            size_t i = (size_t) y * px.w + x;
            out[i] = argb(A(px.p[i]), r[best] / count[best], g[best] / count[best], b[best] / count[best]);
        }
    }
    px.p = out;
    px.save();
}

// Pencil sketch: the grey picture colour-dodged with its blurred negative; sketch is the blur
// radius.
JNI_METHOD(sketchfilter)(JNIEnv *env, jobject, jobject bmap, jint sketch) {
    Pixels px(env, bmap);
    Pixels negative = px;
    for (size_t i = 0; i < px.p.size(); i++) {
        int v = grey(px.p[i]);
        px.p[i] = argb(A(px.p[i]), v, v, v);
        negative.p[i] = argb(0xFF, 255 - v, 255 - v, 255 - v);
    }
    boxBlur(negative, sketch);
    for (size_t i = 0; i < px.p.size(); i++) {
        int base = B(px.p[i]), blend = B(negative.p[i]);
        int v = blend == 255 ? 255 : clamp(base * 255 / (255 - blend));
        px.p[i] = argb(A(px.p[i]), v, v, v);
    }
    px.save();
}

JNI_METHOD(tintRed)(JNIEnv *env, jobject, jobject bmap, jfloat intensity) {
    Pixels px(env, bmap);
    for (jint &c : px.p) c = argb(A(c), R(c) + (int) intensity, G(c), B(c));
    px.save();
}
