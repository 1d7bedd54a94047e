// native_filter: the app's own JNI library (the native methods of MakeupModel, MakeIconActivity and
// DressupActivity), on OpenCV. Every call works on fixed PNG files in the app's folders, which it
// asks the Java side for (StorageSetup's static getters), and returns when its output is written.
#include <jni.h>
#include <opencv2/core.hpp>
#include <opencv2/imgproc.hpp>
#include <opencv2/imgcodecs.hpp>
#include <opencv2/objdetect.hpp>
#include <opencv2/photo.hpp>
#include <string>
#include <vector>

using namespace cv;

// The app's default 77 face points in the 640x640 icon (DressupThumbnailThread); 38 and 39 are the
// pupils.
static const int DEFAULT_POINTS[77][2] = {
    {181,321},{186,373},{195,415},{209,457},{244,501},{286,529},{322,535},{361,526},{402,495},{432,453},
    {444,411},{450,369},{453,320},{379,196},{317,184},{256,196},{261,278},{234,279},{211,296},{236,292},
    {261,292},{288,292},{347,292},{375,277},{403,279},{426,298},{401,293},{375,292},{380,304},{257,303},
    {280,324},{268,315},{257,311},{245,314},{234,321},{246,328},{257,331},{269,328},{258,319},{382,320},
    {356,324},{368,315},{380,311},{391,314},{402,322},{392,328},{381,331},{369,329},{338,375},{318,376},
    {297,377},{297,411},{318,404},{340,411},{357,400},{347,412},{319,423},{290,412},{280,400},{268,449},
    {289,442},{308,441},{319,441},{330,440},{350,441},{371,447},{342,448},{320,450},{297,449},{297,455},
    {320,458},{343,454},{357,460},{340,468},{320,471},{300,469},{283,463}};

// Calls a static String getter of com.calvovo.model.StorageSetup; "" if it is missing.
static std::string folder(JNIEnv *env, const char *getter) {
    jclass cls = env->FindClass("com/calvovo/model/StorageSetup");
    jmethodID mid = cls ? env->GetStaticMethodID(cls, getter, "()Ljava/lang/String;") : NULL;
    if (!mid) { env->ExceptionClear(); return ""; }
    jstring s = (jstring) env->CallStaticObjectMethod(cls, mid);
    if (env->ExceptionCheck() || !s) { env->ExceptionClear(); return ""; }
    const char *c = env->GetStringUTFChars(s, NULL);
    std::string r(c);
    env->ReleaseStringUTFChars(s, c);
    return r;
}

static std::string makeupPath(JNIEnv *env) { return folder(env, "getMakeupPath"); }
static std::string tmpPath(JNIEnv *env) { return folder(env, "getTmpPath"); }
// The smoothing files live in getFilterDir(), which is the makeup folder.
static std::string filterPath(JNIEnv *env) {
    std::string p = folder(env, "getFilterDir");
    return p.empty() ? makeupPath(env) : p;
}

static std::vector<int> ints(JNIEnv *env, jintArray a) {
    std::vector<int> v(a ? env->GetArrayLength(a) : 0);
    if (!v.empty()) env->GetIntArrayRegion(a, 0, (jsize) v.size(), v.data());
    return v;
}

static Mat toBGRA(const Mat &m) {
    Mat r;
    if (m.channels() == 4) r = m;
    else cvtColor(m, r, m.channels() == 1 ? COLOR_GRAY2BGRA : COLOR_BGR2BGRA);
    return r;
}

static Mat toBGR(const Mat &m) {
    Mat r;
    if (m.channels() == 3) r = m;
    else cvtColor(m, r, m.channels() == 1 ? COLOR_GRAY2BGR : COLOR_BGRA2BGR);
    return r;
}

// Skin pixels by threshold in YCrCb (Cr 133..173, Cb 77..127), opaque only, cleaned by opening
// and closing: 255 skin, 0 other.
static Mat skinMask(const Mat &img) {
    Mat ycc, mask;
    cvtColor(toBGR(img), ycc, COLOR_BGR2YCrCb);
    inRange(ycc, Scalar(0, 133, 77), Scalar(255, 173, 127), mask);
    if (img.channels() == 4) {
        std::vector<Mat> ch;
        split(img, ch);
        mask &= ch[3] > 0;
    }
    Mat k = getStructuringElement(MORPH_ELLIPSE, Size(5, 5));
    morphologyEx(mask, mask, MORPH_OPEN, k);
    morphologyEx(mask, mask, MORPH_CLOSE, k);
    return mask;
}

// ---- MakeupModel ----

// Affine warp of <makeup>/res_tmp.png taking the three src points onto the three dst points, into
// a width x height <makeup>/res_tmp_warp.png (transparent outside the mask).
extern "C" JNIEXPORT void JNICALL Java_com_calvovo_model_MakeupModel_ImageWarp(
        JNIEnv *env, jobject, jint tag, jintArray srcPoints, jintArray dstPoints, jint width, jint height) {
    std::string dir = makeupPath(env);
    Mat src = imread(dir + "/res_tmp.png", IMREAD_UNCHANGED);
    std::vector<int> s = ints(env, srcPoints), d = ints(env, dstPoints);
    if (src.empty() || s.size() < 6 || d.size() < 6 || width <= 0 || height <= 0) return;
    Point2f sp[3], dp[3];
    for (int i = 0; i < 3; i++) {
        sp[i] = Point2f((float) s[2 * i], (float) s[2 * i + 1]);
        dp[i] = Point2f((float) d[2 * i], (float) d[2 * i + 1]);
    }
    Mat out;
    warpAffine(toBGRA(src), out, getAffineTransform(sp, dp), Size(width, height), INTER_LINEAR,
               BORDER_CONSTANT, Scalar::all(0));
    imwrite(dir + "/res_tmp_warp.png", out);
}

// Moves the lipstick mask <makeup>/mouthwarp_mask.png so that its two mouth-corner anchors (src)
// land on the face's mouth corners (dst): scale, rotation and shift by the two point pairs. Its
// edge is softened over a quarter of halfWidth (half the corner-to-lip-point span). Out:
// <makeup>/mouthwarp_mask_result.png, of the same size.
extern "C" JNIEXPORT void JNICALL Java_com_calvovo_model_MakeupModel_Mouthwarp(
        JNIEnv *env, jobject, jint mode, jint halfWidth, jintArray srcPoints, jintArray dstPoints) {
    std::string dir = makeupPath(env);
    Mat src = imread(dir + "/mouthwarp_mask.png", IMREAD_UNCHANGED);
    std::vector<int> s = ints(env, srcPoints), d = ints(env, dstPoints);
    if (src.empty() || s.size() < 4 || d.size() < 4) return;
    double sx = s[2] - s[0], sy = s[3] - s[1], dx = d[2] - d[0], dy = d[3] - d[1];
    double n = sx * sx + sy * sy;
    // (a + ib) = (dst span) / (src span) as complex numbers
    double a = n > 0 ? (dx * sx + dy * sy) / n : 1, b = n > 0 ? (dy * sx - dx * sy) / n : 0;
    Mat m = (Mat_<double>(2, 3) << a, -b, d[0] - (a * s[0] - b * s[1]), b, a, d[1] - (b * s[0] + a * s[1]));
    Mat out;
    warpAffine(toBGRA(src), out, m, src.size(), INTER_LINEAR, BORDER_CONSTANT, Scalar::all(0));
    double sigma = halfWidth / 4.0;
    if (sigma >= 0.5) GaussianBlur(out, out, Size(), sigma);
    imwrite(dir + "/mouthwarp_mask_result.png", out);
}

// ---- MakeIconActivity ----

// How many eye distances a frontal face box reaches below the eyes.
static const double BOX_BELOW = 1.35;

// Height of the mouth's centre: the middle of the rows holding the reddest pixels (Lab a*) in the
// band below the nose between the eyes; -1 if no part stands out.
static float findMouthY(const Mat &img, Point2f el, Point2f er) {
    float ipd = (float) norm(er - el);
    Rect roi = Rect((int) el.x, (int) ((el.y + er.y) / 2 + 0.6f * ipd), (int) (er.x - el.x), (int) ipd)
               & Rect(0, 0, img.cols, img.rows);
    if (roi.area() < 16) return -1;
    Mat lab, a;
    cvtColor(img(roi), lab, COLOR_BGR2Lab);
    extractChannel(lab, a, 1);
    std::vector<uchar> v(a.begin<uchar>(), a.end<uchar>());
    std::nth_element(v.begin(), v.begin() + v.size() / 2, v.end());
    int median = v[v.size() / 2];
    std::nth_element(v.begin(), v.begin() + v.size() * 9 / 10, v.end());
    int top = v[v.size() * 9 / 10];
    if (top < median + 4) return -1;
    // the middle of the rows that hold a fair share of them (upper to lower lip)
    Mat rows;
    reduce(a >= top, rows, 1, REDUCE_SUM, CV_32S);
    double most;
    minMaxLoc(rows, NULL, &most);
    int first = -1, last = -1;
    for (int i = 0; i < rows.rows; i++)
        if (rows.at<int>(i) > most / 4) { if (first < 0) first = i; last = i; }
    return first < 0 ? -1 : roi.y + (first + last) / 2.f;
}

static Rect bestRect(const std::vector<Rect> &rs, Point2f target) {
    Rect best;
    double bestScore = -1;
    for (const Rect &r : rs) {
        Point2f c(r.x + r.width / 2.f, r.y + r.height / 2.f);
        double score = r.area() / (1.0 + norm(c - target));
        if (score > bestScore) { bestScore = score; best = r; }
    }
    return best;
}

// Finds one eye inside roi (image coordinates) with the first cascade, else the second; returns
// its centre, or (-1,-1).
static Point2f findEye(const Mat &gray, Rect roi, CascadeClassifier &first, CascadeClassifier &second) {
    roi &= Rect(0, 0, gray.cols, gray.rows);
    if (roi.area() <= 0) return Point2f(-1, -1);
    CascadeClassifier *cs[2] = {&first, &second};
    for (CascadeClassifier *c : cs) {
        if (c->empty()) continue;
        std::vector<Rect> eyes;
        c->detectMultiScale(gray(roi), eyes, 1.05, 3, 0, Size(roi.width / 5, roi.width / 5));
        if (eyes.empty()) continue;
        Rect e = bestRect(eyes, Point2f(roi.width / 2.f, roi.height / 2.f));
        // the box's centre sits a little above the pupil
        return Point2f(roi.x + e.x + e.width / 2.f, roi.y + e.y + e.height * 0.65f);
    }
    return Point2f(-1, -1);
}

// <tmp>/tmp.png (the square face crop, eye midpoint at the centre) -> the 77 face points, flat
// x,y, in the crop's coordinates times (x, y). The face and eyes are found with the cascades that
// MainActivity copies into the makeup folder; the app's default point set is then placed on them:
// its pupils on the eyes (scale, rotation, shift), its height stretched so that its mouth lands on
// the lips (or its chin on the face box's bottom). null if no face is found.
extern "C" JNIEXPORT jintArray JNICALL Java_com_calvovo_activity_MakeIconActivity_FindFaceLandmarks(
        JNIEnv *env, jobject, jfloat x, jfloat y) {
    std::string dir = makeupPath(env);
    Mat img = imread(tmpPath(env) + "/tmp.png", IMREAD_COLOR);
    CascadeClassifier face(dir + "/haarcascade_frontalface_alt2.xml");
    CascadeClassifier leftEye(dir + "/haarcascade_mcs_lefteye.xml");
    CascadeClassifier rightEye(dir + "/haarcascade_mcs_righteye.xml");
    if (img.empty() || face.empty() || x <= 0 || y <= 0) return NULL;
    Mat gray;
    cvtColor(img, gray, COLOR_BGR2GRAY);
    equalizeHist(gray, gray);
    std::vector<Rect> faces;
    int minSide = std::min(img.cols, img.rows) / 5;
    face.detectMultiScale(gray, faces, 1.1, 3, 0, Size(minSide, minSide));
    if (faces.empty()) return NULL;
    Rect f = bestRect(faces, Point2f(img.cols / 2.f, img.rows / 2.f));

    // The default set in crop coordinates.
    std::vector<Point2f> def(77);
    for (int i = 0; i < 77; i++) def[i] = Point2f(DEFAULT_POINTS[i][0] / x, DEFAULT_POINTS[i][1] / y);
    Point2f dl = def[38], dr = def[39];

    // Eyes: the image-left one is the person's right eye.
    int ey = f.y + f.height / 5, eh = f.height * 2 / 5;
    Point2f el = findEye(gray, Rect(f.x, ey, f.width / 2, eh), rightEye, leftEye);
    Point2f er = findEye(gray, Rect(f.x + f.width / 2, ey, f.width - f.width / 2, eh), leftEye, rightEye);
    // Where an eye is not found, it is put where it sits in a frontal face box.
    if (el.x < 0) el = Point2f(f.x + f.width * 0.3f, f.y + f.height * 0.38f);
    if (er.x < 0) er = Point2f(f.x + f.width * 0.7f, f.y + f.height * 0.38f);
    Point2f ed = er - el, dd = dr - dl;
    if (ed.x <= 0) return NULL;

    double s = norm(ed) / norm(dd);
    double ang = atan2(ed.y, ed.x) - atan2(dd.y, dd.x);
    Point2f dm = (dl + dr) * 0.5f, em = (el + er) * 0.5f;
    // Vertical stretch, within 25 %: mouth onto the lips; without clear lips, by the face box.
    float mouth = findMouthY(img, el, er);
    double sy = mouth > 0 ? (mouth - em.y) / (((def[67].y + def[70].y) / 2 - dm.y) * s)
                          : (f.y + f.height - em.y) / (BOX_BELOW * norm(ed));
    sy = std::min(1.25, std::max(0.75, sy));
    double ca = cos(ang), sa = sin(ang);
    std::vector<jint> out(154);
    for (int i = 0; i < 77; i++) {
        double px = (def[i].x - dm.x) * s, py = (def[i].y - dm.y) * s * sy;
        out[2 * i] = (jint) lround((em.x + px * ca - py * sa) * x);
        out[2 * i + 1] = (jint) lround((em.y + px * sa + py * ca) * y);
    }
    jintArray r = env->NewIntArray(154);
    env->SetIntArrayRegion(r, 0, 154, out.data());
    return r;
}

// ---- DressupActivity ----

// Local push warp of <makeup>/facewarp_frame_last.png: each src point with a dst point of its own
// drags the picture around it along the stroke, within a radius of a fifth of the frame (at least
// twice the stroke). Out: <makeup>/facewarp_frame_result.png.
extern "C" JNIEXPORT void JNICALL Java_com_calvovo_activity_DressupActivity_Facewarp(
        JNIEnv *env, jobject, jint mode, jint faceIndex, jintArray srcPoints, jintArray dstPoints) {
    std::string dir = makeupPath(env);
    Mat img = imread(dir + "/facewarp_frame_last.png", IMREAD_UNCHANGED);
    if (img.empty()) return;
    img = toBGRA(img);
    std::vector<int> s = ints(env, srcPoints), d = ints(env, dstPoints);
    for (size_t i = 0; i + 1 < s.size() && i + 1 < d.size(); i += 2) {
        Point2f c((float) s[i], (float) s[i + 1]), m((float) d[i], (float) d[i + 1]);
        Point2f dv = m - c;
        double d2 = dv.dot(dv);
        if (d2 < 1) continue;
        double r = std::max(std::min(img.cols, img.rows) / 5.0, 2 * sqrt(d2)), r2 = r * r;
        Mat mapX(img.size(), CV_32F), mapY(img.size(), CV_32F);
        for (int yy = 0; yy < img.rows; yy++) {
            float *mx = mapX.ptr<float>(yy), *my = mapY.ptr<float>(yy);
            for (int xx = 0; xx < img.cols; xx++) {
                double q = (xx - c.x) * (xx - c.x) + (yy - c.y) * (yy - c.y);
                double k = q < r2 ? (r2 - q) / (r2 - q + d2) : 0;
                mx[xx] = (float) (xx - k * k * dv.x);
                my[xx] = (float) (yy - k * k * dv.y);
            }
        }
        Mat warped;
        remap(img, warped, mapX, mapY, INTER_LINEAR, BORDER_REPLICATE);
        img = warped;
    }
    imwrite(dir + "/facewarp_frame_result.png", img);
}

// Edge-keeping (bilateral) smoothing of <filter>/smooth_tmp.png into <filter>/smooth.png;
// level 0..20, 0 leaves the picture as it is.
extern "C" JNIEXPORT void JNICALL Java_com_calvovo_activity_DressupActivity_Smooth(
        JNIEnv *env, jobject, jint level) {
    std::string dir = filterPath(env);
    Mat img = imread(dir + "/smooth_tmp.png", IMREAD_UNCHANGED);
    if (img.empty()) return;
    Mat out = img;
    if (level > 0) {
        Mat bgr = toBGR(img), smooth;
        bilateralFilter(bgr, smooth, 0, 8.0 + level * 4.0, 1.0 + level * 0.4);
        if (img.channels() == 4) {
            std::vector<Mat> ch;
            split(img, ch);
            std::vector<Mat> sc;
            split(smooth, sc);
            sc.push_back(ch[3]);
            merge(sc, out);
        } else out = smooth;
    }
    imwrite(dir + "/smooth.png", out);
}

// <tmp>/tmp_tomask.png becomes, in place, its skin mask by colour thresholds: white skin, black
// other.
extern "C" JNIEXPORT void JNICALL Java_com_calvovo_activity_DressupActivity_TomaskByThreshold(
        JNIEnv *env, jobject) {
    std::string path = tmpPath(env) + "/tmp_tomask.png";
    Mat img = imread(path, IMREAD_UNCHANGED);
    if (!img.empty()) imwrite(path, skinMask(img));
}

// Mean and deviation in Lab of the pixels that the masked crop kept (opaque, not black); false
// when it kept too few to sample.
static bool labStats(const Mat &img, Scalar &mean, Scalar &dev) {
    Mat keep = toBGR(img);
    cvtColor(keep, keep, COLOR_BGR2GRAY);
    keep = keep > 8;
    if (img.channels() == 4) {
        std::vector<Mat> ch;
        split(img, ch);
        keep &= ch[3] > 0;
    }
    if (countNonZero(keep) < 16) return false;
    Mat lab;
    toBGR(img).convertTo(lab, CV_32F, 1 / 255.0);
    cvtColor(lab, lab, COLOR_BGR2Lab);
    meanStdDev(lab, mean, dev, keep);
    return true;
}

// Skin tone: the skin of <makeup>/iconFilter.png takes the colour statistics (Lab mean and
// deviation) of the photo's skin crop <tmp>/colorTransfer_src.png, measured against the icon's
// crop <tmp>/colorTransfer_dst.png; the target lightness is scaled by scale (1 = the photo's).
// Out: <tmp>/colorTransfer_result.png, the icon with its face's skin recoloured; none when a crop
// holds no skin, so the face keeps its colour.
extern "C" JNIEXPORT void JNICALL Java_com_calvovo_activity_DressupActivity_ColorTransfer(
        JNIEnv *env, jobject, jdouble scale) {
    std::string tmp = tmpPath(env);
    Mat src = imread(tmp + "/colorTransfer_src.png", IMREAD_UNCHANGED);
    Mat dst = imread(tmp + "/colorTransfer_dst.png", IMREAD_UNCHANGED);
    Mat icon = imread(makeupPath(env) + "/iconFilter.png", IMREAD_UNCHANGED);
    if (src.empty() || dst.empty() || icon.empty()) return;
    Scalar ms, ss, md, sd;
    if (!labStats(src, ms, ss) || !labStats(dst, md, sd)) return;
    ms[0] = std::min(100.0, ms[0] * scale);
    Mat lab;
    toBGR(icon).convertTo(lab, CV_32F, 1 / 255.0);
    cvtColor(lab, lab, COLOR_BGR2Lab);
    std::vector<Mat> ch;
    split(lab, ch);
    for (int i = 0; i < 3; i++) {
        double k = sd[i] > 1e-3 ? std::min(2.0, ss[i] / sd[i]) : 1;
        ch[i] = (ch[i] - md[i]) * k + ms[i];
    }
    merge(ch, lab);
    Mat moved;
    cvtColor(lab, moved, COLOR_Lab2BGR);
    // Only the skin of the icon's face (the oval around its middle) moves, with a soft edge.
    Mat w, face(icon.size(), CV_8U, Scalar(0));
    ellipse(face, Point(icon.cols / 2, icon.rows * 56 / 100), Size(icon.cols * 23 / 100, icon.rows * 30 / 100),
            0, 0, 360, Scalar(255), -1);
    Mat(skinMask(icon) & face).convertTo(w, CV_32F, 1 / 255.0);
    GaussianBlur(w, w, Size(), 3);
    Mat orig, w3;
    toBGR(icon).convertTo(orig, CV_32F, 1 / 255.0);
    cvtColor(w, w3, COLOR_GRAY2BGR);
    Mat res = moved.mul(w3) + orig.mul(Scalar::all(1) - w3);
    res.convertTo(res, CV_8U, 255);
    if (icon.channels() == 4) {
        std::vector<Mat> ic, rc;
        split(icon, ic);
        split(res, rc);
        rc.push_back(ic[3]);
        merge(rc, res);
    }
    imwrite(tmp + "/colorTransfer_result.png", res);
}

// Poisson blending of the face patch <tmp>/seamlessClone_src.png into the photo
// <tmp>/seamlessClone_dst.png within <tmp>/seamlessClone_mask.png. The patch was cut from a
// capture of this photo, so its place in the photo is found by matching its surround (the face
// in its middle is left out of the match). Out: <tmp>/filterFaceResult.png, the blended patch.
extern "C" JNIEXPORT void JNICALL Java_com_calvovo_activity_DressupActivity_SeamlessClone(
        JNIEnv *env, jobject) {
    std::string tmp = tmpPath(env);
    Mat src = imread(tmp + "/seamlessClone_src.png", IMREAD_COLOR);
    Mat dst = imread(tmp + "/seamlessClone_dst.png", IMREAD_COLOR);
    Mat mask = imread(tmp + "/seamlessClone_mask.png", IMREAD_GRAYSCALE);
    if (src.empty() || dst.empty()) return;
    if (src.cols > dst.cols || src.rows > dst.rows) {
        double k = std::min((double) dst.cols / src.cols, (double) dst.rows / src.rows);
        resize(src, src, Size(std::max(1, (int) (src.cols * k)), std::max(1, (int) (src.rows * k))));
    }
    Mat ring(src.size(), CV_8U, Scalar(255));
    ellipse(ring, Point(src.cols / 2, src.rows / 2), Size(src.cols / 3, src.rows / 3), 0, 0, 360, Scalar(0), -1);
    Mat score;
    matchTemplate(dst, src, score, TM_SQDIFF, ring);
    Point at;
    minMaxLoc(score, NULL, NULL, &at, NULL);
    if (mask.empty()) mask = Mat(dst.size(), CV_8U, Scalar(255));
    Mat m;
    resize(mask(Rect(at, src.size()) & Rect(0, 0, mask.cols, mask.rows)), m, src.size(), 0, 0, INTER_NEAREST);
    m = m > 127;
    // The blended area keeps off the patch's edge, where the photo gives the boundary.
    int b = std::max(2, std::min(src.cols, src.rows) / 20);
    rectangle(m, Rect(0, 0, m.cols, m.rows), Scalar(0), b);
    Mat out = dst.clone();
    if (countNonZero(m) > 0) {
        Rect box = boundingRect(m);
        Point centre(at.x + box.x + box.width / 2, at.y + box.y + box.height / 2);
        seamlessClone(src, dst, m, centre, out, NORMAL_CLONE);
    }
    imwrite(tmp + "/filterFaceResult.png", out(Rect(at, src.size())));
}
