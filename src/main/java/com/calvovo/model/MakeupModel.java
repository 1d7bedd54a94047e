/*
 * Builds virtual makeup for one face photo from a list of face points. prepare must run first: it
 * stores the context, loads the template list, records the photo size and writes a warped lip
 * image, mouth_mask.png, into the makeup folder. startMakeup then clears the layer list and starts
 * a MakeupSettingLoader on a new thread. The buildEye* methods add per-eye warp jobs to layers,
 * and composeMakeup reads each layer's res_<tag>_warp.png, draws blush and lipstick on top, saves
 * makeup.png and deletes the res_ files. The static helpers do per-pixel colour work and GPU
 * soft-light or overlay blends, and need none of the instance state.
 */
package com.calvovo.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;

import com.calvovo.util.BitmapUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageOverlayBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSoftLightBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Per-photo state: image size, face points, the template list and the layer descriptions built for
 * the chosen template.
 */
public class MakeupModel
{
    /**
     * Size of the photo decoded in prepare; composeMakeup sizes its canvas to this, so layer
     * offsets are in photo coordinates.
     */
    private int width;
    private int height;

    /**
     * Set in prepare when the y gap from point 67 to 70 is larger than the gap from 62 to 67. It
     * picks the open or closed lipstick mask and moves that mask's reference row up by 10.
     */
    private boolean mouthOpen = false;

    /**
     * Index into templates set by startMakeup; composeMakeup reads the setting of this entry.
     */
    int selectedIndex = 0;
    /**
     * Set only by prepare; asset loading and reading face data depend on it.
     */
    private Context context;
    /**
     * HashMap entries, one per warped eye layer, appended by the buildEye* methods and drawn by
     * composeMakeup in list order. Keys are tag, file, color, amount, srcPoints, dstPoints, x, y,
     * w and h, plus mirror for second-eye entries.
     */
    ArrayList layers = new ArrayList();
    int warpCount = 0;
    JSONArray templates;
    /**
     * Array of per-point arrays indexed by point number, entry 0 being x and entry 1 y, read
     * through getFacePoint.
     */
    private JSONArray facePoints;
    /**
     * Starts empty and is returned as is by getResultPath.
     */
    String resultPath = "";

    /**
     * Handler built with this model; the lint check on inner Handler leaks is switched off for it.
     */
    @SuppressLint({"HandlerLeak"})
    Handler handler = new MakeupHandler(this);

    /**
     * The five weights add up to 100, so a weighted sum of 0..100 inputs stays close to 0..100.
     */
    public static int[] getWeights()
    {
        return new int[] { 10, 30, 30, 20, 10 };
    }

    /**
     * When vector[0] is 60 or more, all five entries are read, so vector needs at least five;
     * below 60 only vector[0] is read. Example: {60,50,50,50,50} gives 6+15+15+10+5 = 51. The
     * result is clamped to 0..100.
     */
    public static int computeIntensity(int[] vector)
    {
        int[] weights = getWeights();
        int res;
        if (vector[0] >= 60) {
            res = 0;
            for (int i = 0; i < weights.length; i++) {
                // Each term is rounded up on its own, so the total can be up to five more than the
                // exact weighted sum.
                res = (int)(res + Math.ceil(weights[i] * vector[i] / 100.0F));
            }
        } else {
            // Below 60 the first entry alone decides, scaled by 0.3 and truncated: 59 gives 17.
            res = (int)(vector[0] * 0.3D);
        }
        if (res < 0) res = 0;
        if (res > 100) res = 100;
        return res;
    }

    /**
     * Returns a new bitmap in the given colour whose alpha follows each source pixel's lightness
     * scaled by fusion, produced by tintLightness.
     */
    public static Bitmap applyTint(Context context, Bitmap bitmap, int[] color, double fusion)
    {
        return tintLightness(bitmap, color, fusion);
    }

    /**
     * avg and face each hold r, g, b and a mean in entry 3, the layout averageSkinColor returns.
     * For each channel a curve is built from avg toward face; up to three curve steps are then
     * blended onto the image as flat colour layers, each masked by lightness. A null bitmap
     * returns null, and the input bitmap is not recycled.
     */
    public static Bitmap applySoftLightMakeup(Context context, Bitmap bitmap, int[] avg, int[] face, double fusion)
    {
        if (bitmap != null) {
            // Blend strength for the curve is the average's mean over 255, so a mean of 128 blends
            // at about 0.5.
            ArrayList curveR = buildCurve(0, avg[0], face[0], avg[3] / 255.0D);
            ArrayList curveG = buildCurve(0, avg[1], face[1], avg[3] / 255.0D);
            ArrayList curveB = buildCurve(0, avg[2], face[2], avg[3] / 255.0D);
            // limit becomes the longest curve length, never below 1, so even three empty curves
            // give one pass with the 128 defaults.
            int limit = 1;
            int lenR = curveR.size();
            int lenG = curveG.size();
            int lenB = curveB.size();
            if (lenR > limit) {
                limit = lenR;
            }
            if (lenG > limit) {
                limit = lenG;
            }
            if (lenB > limit) {
                limit = lenB;
            }
            // Brightness factor is fusion times face mean over avg mean: fusion 0.5, face[3] 120,
            // avg[3] 150 gives 0.4. avg[3] must be non-zero for a finite factor.
            double factor = (float)(1.0D * fusion * face[3] / avg[3]);

            // Grey copy scaled by factor, then turned into a white mask whose alpha is its
            // lightness; only the mask is kept, so the grey copy is recycled at once.
            Bitmap lightness = brighten(bitmap, factor);
            Bitmap lightnessMask = toLightnessMask(lightness);
            lightness.recycle();

            // At most three curve steps are ever blended, even when a curve is longer.
            int maxIndex = limit > 3 ? 3 : limit;

            Bitmap finalBitmap = bitmap;
            GPUImage gpuImage = new GPUImage(context);

            int lr = 0; int lg = 0; int lb = 0;
            for (int k = 0; k < maxIndex; k++) {
                // A channel whose curve is shorter than k+1 uses 128; overlayChannel returns the
                // base unchanged for a blend input of 128.
                int ar = lenR >= k + 1 ? ((int[])curveR.get(k))[0] : 128;
                int ag = lenG >= k + 1 ? ((int[])curveG.get(k))[0] : 128;
                int ab = lenB >= k + 1 ? ((int[])curveB.get(k))[0] : 128;

                // skip colours too close to the previously blended one
                if ((k > 0) && 
                        (Math.abs(ar - lr) + Math.abs(ag - lg) + Math.abs(ab - lb) < 50)) {
                    continue;
                }

                // The layer is the chosen flat colour carrying the mask's alpha scaled by fusion.
                Bitmap layer = recolorPixels(lightnessMask, new int[] { ar, ag, ab }, fusion);

                GPUImageTwoInputFilter blendFilter = new GPUImageSoftLightBlendFilter();
                blendFilter.setBitmap(layer);

                // Each pass takes the previous pass's output as its base, so the colour steps
                // stack; deleteImage releases the GPU image before the next setImage.
                gpuImage.setImage(finalBitmap);
                gpuImage.setFilter(blendFilter);
                finalBitmap = gpuImage.getBitmapWithFilterApplied();
                gpuImage.deleteImage();

                // Recycled only after getBitmapWithFilterApplied has produced the new output.
                layer.recycle();

                // Updated only after a blend, so a skipped step never becomes the reference.
                // Example: (200,100,90) after (180,90,80) has distance 40 and is skipped.
                lr = ar; lg = ag; lb = ab;
            }
            lightnessMask.recycle();
            return finalBitmap;
        }
        return null;
    }

    /**
     * Same inputs, null handling and step limit as applySoftLightMakeup; returns the output of the
     * last overlay pass.
     */
    public static Bitmap applyOverlayMakeup(Context context, Bitmap bitmap, int[] avg, int[] face, double fusion)
    {
        if (bitmap != null) {
            // Curves here come from overlayChannel (type 1). The blending steps that follow are
            // those of applySoftLightMakeup, with an overlay blend.
            ArrayList curveR = buildCurve(1, avg[0], face[0], avg[3] / 255.0D);
            ArrayList curveG = buildCurve(1, avg[1], face[1], avg[3] / 255.0D);
            ArrayList curveB = buildCurve(1, avg[2], face[2], avg[3] / 255.0D);
            int limit = 1;
            int lenR = curveR.size();
            int lenG = curveG.size();
            int lenB = curveB.size();
            if (lenR > limit) {
                limit = lenR;
            }
            if (lenG > limit) {
                limit = lenG;
            }
            if (lenB > limit) {
                limit = lenB;
            }
            double factor = (float)(1.0D * fusion * face[3] / avg[3]);

            Bitmap lightness = brighten(bitmap, factor);
            Bitmap lightnessMask = toLightnessMask(lightness);
            lightness.recycle();

            int maxIndex = limit > 3 ? 3 : limit;

            Bitmap finalBitmap = bitmap;
            GPUImage gpuImage = new GPUImage(context);

            int lr = 0; int lg = 0; int lb = 0;
            for (int k = 0; k < maxIndex; k++) {
                int ar = lenR >= k + 1 ? ((int[])curveR.get(k))[0] : 128;
                int ag = lenG >= k + 1 ? ((int[])curveG.get(k))[0] : 128;
                int ab = lenB >= k + 1 ? ((int[])curveB.get(k))[0] : 128;

                // skip colours too close to the previously blended one
                if ((k > 0) && 
                        (Math.abs(ar - lr) + Math.abs(ag - lg) + Math.abs(ab - lb) < 50)) {
                    continue;
                }

                Bitmap layer = recolorPixels(lightnessMask, new int[] { ar, ag, ab }, fusion);

                GPUImageTwoInputFilter blendFilter = new GPUImageOverlayBlendFilter();
                blendFilter.setBitmap(layer);

                gpuImage.setImage(finalBitmap);
                gpuImage.setFilter(blendFilter);
                finalBitmap = gpuImage.getBitmapWithFilterApplied();
                gpuImage.deleteImage();

                layer.recycle();

                lr = ar; lg = ag; lb = ab;
            }
            lightnessMask.recycle();
            return finalBitmap;
        }
        return null;
    }

    /**
     * Hue is in degrees 0..360, s and v in 0..1. Example: (255,128,0) gives max 255 and min 0, so
     * s = 1, v = 1 and hue = 60*128/255, about 30.1.
     */
    public static float[] rgbToHsv(int red, int green, int blue)
    {
        int[] arr = { red, green, blue };
        // The sorted copy only supplies max and min; the branches below compare max with the
        // original channels.
        Arrays.sort(arr);
        int max = arr[(arr.length - 1)];
        int min = arr[0];
        float hue = 0.0F;
        float v = max / 255.0F;
        float s = max == 0 ? 0.0F : (float)(max - min) / max;
        // Red is tested first, so it wins ties with green or blue. Negative red-case hues are
        // lifted by 360: (255,0,128) gives -30.1 + 360 = 329.9.
        if ((max == red) && (green >= blue)) {
            hue += 60.0F * (green - blue) / (max - min);
        } else if ((max == red) && (green < blue))
            hue += 60.0F * (green - blue) / (max - min) + 360.0F;
        else if (max == green) {
            hue += 60.0F * (blue - red) / (max - min) + 120.0F;
        } else if (max == blue) {
            hue += 60.0F * (red - green) / (max - min) + 240.0F;
        }
        return new float[] { hue, s, v };
    }

    public static int softLightChannel(int a, int b, double fusion)
    {
        // a is the base channel and b the blend channel, both 0..255. Example: a=100, b=200 takes
        // the first branch: 100*55/128 + sqrt(100/255)*145, about 42.97 + 90.80 = 133.77.
        double tmp = b > 128 ? a * (255.0D - b) / 128.0D + 
                Math.sqrt(a / 255.0D) * (b * 2 - 255.0D) : 
                Math.pow(a / 255.0D, 2.0D) * (255.0D - b * 2) + a * b / 128.0D;

        // fusion mixes the blended value with the base: 133.77 at fusion 0.5 gives 66.89 + 50 =
        // 116.89, rounded up to 117.
        return (int)Math.ceil(tmp * fusion + a * (1.0D - fusion)); }

    public static int overlayChannel(int a, int b, double fusion) {
        // Example: a=100, b=64 gives 100*64/128 = 50; b=200 gives 255 - 155*55/128, about 188.4.
        double tmp = b > 128 ? 255.0D - (255.0D - a) * (255.0D - b) / 128.0D : 
                a * b / 128.0D;

        // The mixed value is rounded up, so 188.4 at fusion 1 returns 189.
        return (int)Math.ceil(tmp * fusion + a * (1.0D - fusion)); }

    // Repeatedly finds the blend input whose result comes closest to the target, feeding each result back in
    public static ArrayList buildCurve(int type, int top, int target, double fusion) {
        // Each round scans all 256 blend inputs with the current base and keeps the one whose
        // result is nearest to target without equalling it; among equal distances the lowest input
        // wins. Entries are {input, result}. index and value persist across rounds, so a round
        // that finds no distance below 255 repeats the last value and the repeat check ends the
        // loop. In the first round a best value of 0 matches the initial last and returns an empty
        // list.
        int index = 0; int last = 0; int value = 0;
        ArrayList polyline = new ArrayList();

        for (int i = 0; i < 256; i++) {
            int tmp = 255;
            for (int j = 0; j < 256; j++) {
                int ret = 0;

                if (type == 0)
                    ret = softLightChannel(top, j, fusion);
                else {
                    ret = overlayChannel(top, j, fusion);
                }

                int dis = Math.abs(ret - target);

                // dis > 0 skips exact hits, so each step lands next to target rather than on it;
                // the closeness check below then stops the loop.
                if ((dis > 0) && (dis < tmp)) {
                    tmp = dis;
                    index = j;
                    value = ret;
                }
            }

            // A repeated result means no further progress.
            if (last == value)
                break;
            polyline.add(new int[] { index, value });

            // Stopping within 1 of target caps the curve; otherwise it can run for up to 256
            // rounds.
            if ((Math.abs(value - target) == 0) || 
                    (Math.abs(value - target) == 1))
                break;
            last = value;
            // The result becomes the next round's base, so each entry is one more blend applied on
            // top of the previous one.
            top = value;
        }
        return polyline;
    }

    public static Bitmap tintByHex(Bitmap bitmap, String hex, double fusion)
    {
        // Accepts RRGGBB or AARRGGBB, with or without '#'. For eight digits the first two are
        // dropped, so the alpha part is ignored: '#80FF0000' becomes FF0000, red 255. Non-hex text
        // throws NumberFormatException.
        hex = hex.replace("#", "");
        int color = Integer.parseInt(hex.length() == 8 ? hex.substring(2) : hex, 16);
        return tintByColor(bitmap, color, fusion);
    }

    public static Bitmap tintByColor(Bitmap bitmap, int color, double fusion)
    {
        // Splits 0xRRGGBB into three 0..255 channels; anything above bit 23 is masked off.
        int[] vs = { color >> 16 & 0xFF, color >> 8 & 0xFF, color >> 0 & 0xFF };
        return recolorPixels(bitmap, vs, fusion);
    }

    public static Bitmap recolor(Bitmap bitmap, int[] color, double fusion)
    {
        return recolorPixels(bitmap, color, fusion);
    }

    // Scales the red channel and writes it as a grey level into all three channels
    public static Bitmap brighten(Bitmap bitmap, double fusion)
    {
        // Reads every pixel as packed ARGB ints, row by row.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];

        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

        for (int i = 0; i < pixels.length; i++) {
            int r = (pixels[i] & 0xFF0000) >> 16;
            int g = (pixels[i] & 0xFF00) >> 8;
            int b = pixels[i] & 0xFF;

            // fusion multiplies red and is capped at 255: red 200 gives 255 at fusion 1.5 and 80
            // at 0.4. Green and blue of the source are overwritten, and every output pixel is
            // opaque.
            r = (int)(r * fusion > 255.0D ? 255.0D : r * fusion);
            g = r;
            b = r;

            pixels[i] = (0xFF000000 | r << 16 | g << 8 | b);
        }

        return Bitmap.createBitmap(pixels, bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
    }

    // White image whose alpha is the HSL lightness of the source
    public static Bitmap toLightnessMask(Bitmap bitmap)
    {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];

        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

        for (int i = 0; i < pixels.length; i++) {
            int r = (pixels[i] & 0xFF0000) >> 16;
            int g = (pixels[i] & 0xFF00) >> 8;
            int b = pixels[i] & 0xFF;

            int max = g > r ? g : r;
            int min = g < r ? g : r;

            // When blue is not above the red/green maximum it can still lower min, so max and min
            // cover all three channels.
            if (b > max) max = b; else if (b < min) min = b;

            // (max+min)/2 stays within 0..255, so it fits the alpha byte: (200,100,50) gives 125,
            // on white.
            pixels[i] = (max + min) / 2 << 24 | 0xFF0000 | 0xFF00 | 0xFF;
        }

        return Bitmap.createBitmap(pixels, bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
    }

    /**
     * Same lightness as toLightnessMask, scaled by fusion into alpha, with RGB set to color.
     * Keeping fusion within 0..1 and each color entry within 0..255 keeps every value inside its
     * byte.
     */
    public static Bitmap tintLightness(Bitmap bitmap, int[] color, double fusion)
    {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];

        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

        for (int i = 0; i < pixels.length; i++) {
            int r = (pixels[i] & 0xFF0000) >> 16;
            int g = (pixels[i] & 0xFF00) >> 8;
            int b = pixels[i] & 0xFF;

            int max = g > r ? g : r;
            int min = g < r ? g : r;

            if (b > max) max = b; else if (b < min) min = b;

            // The lightness is halved with integer division before scaling: max 201 and min 100
            // give 150, then 75 at fusion 0.5.
            pixels[i] = ((int)((max + min) / 2 * fusion) << 24 | color[0] << 16 | color[1] << 8 | color[2]);
        }

        return Bitmap.createBitmap(pixels, bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
    }

    public static Bitmap recolorPixels(Bitmap bitmap, int[] color, double fusion)
    {
        // The source's RGB is discarded; only its alpha shapes the result.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];

        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

        for (int i = 0; i < pixels.length; i++) {
            // Keeps each pixel's alpha, scaled by fusion and capped at 255, and replaces RGB with
            // color. Each color entry must be within 0..255.
            pixels[i] = ((int)Math.min(255.0D, (pixels[i] >> 24 & 0xFF) * fusion) << 24 | color[0] << 16 | color[1] << 8 | color[2]);
        }

        return Bitmap.createBitmap(pixels, bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
    }

    /**
     * Averages only pixels passing one of two colour tests and returns {r, g, b, mean}. The sums
     * are divided as ints, so each entry is already floored before Math.ceil. With no matching
     * pixel the count becomes 1 and all four entries are 0.
     */
    public static int[] averageSkinColor(Bitmap bitmap)
    {
        int sumR = 0;
        int sumG = 0; int sumB = 0;
        int count = 0;

        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];

        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

        for (int i = 0; i < pixels.length; i++) {
            int r = (pixels[i] & 0xFF0000) >> 16;
            int g = (pixels[i] & 0xFF00) >> 8;
            int b = pixels[i] & 0xFF;

            // First test: r above 95, g above 40, b above 20, and r ahead of both g and b by more
            // than 15, as (220,170,140). Second: bright pixels, r above 200, g above 210, b above
            // 170, with b below r and g and within 15 of r, as (230,230,220).
            if (((r > 95) && (g > 40) && (b > 20) && (r - b > 15) && (r - g > 15)) || (
                    (r > 200) && (g > 210) && (b > 170) && (Math.abs(r - b) <= 15) && (r > b) && 
                    (g > b))) {
                sumR += r;
                sumG += g;
                sumB += b;
                count++;
            }
        }

        if (count == 0) count = 1;

        // Entry 3 averages the three floored averages, also floored: (200,150,121) gives 471/3 =
        // 157.
        return new int[] { (int)Math.ceil(sumR / count), (int)Math.ceil(sumG / count), (int)Math.ceil(sumB / count), (int)Math.ceil((sumR / count + sumG / count + sumB / count) / 3) };
    }

    /**
     * Fraction 0..1 of pixels with any alpha at all: a 10x10 mask with 25 such pixels gives 0.25.
     */
    public static float coverageRatio(Bitmap bitmap)
    {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];

        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

        int coverage = 0;
        for (int i = 0; i < pixels.length; i++) {
            int alpha = pixels[i] >> 24 & 0xFF;
            if (alpha > 0) {
                coverage++;
            }
        }
        return 1.0F * coverage / (bitmap.getWidth() * bitmap.getHeight());
    }

    /**
     * Scans the alpha mask row by row and stores six x,y pairs in a 12-entry array that starts at
     * 0. Most pairs are set once, guarded by their y entry still being 0; pair 4,5 is replaced at
     * every match, so it keeps the last one. With a non-zero angle, all pairs are then rotated
     * about the image centre.
     */
    public static JSONArray detectFacePoints(Bitmap bitmap, float angle)
    {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];

        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int prevAlpha = 0;
        JSONArray points = new JSONArray();

        for (int i = 0; i < 12; i++) {
            points.put(0);
        }

        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int alpha = pixels[(j * width + i)] >> 24 & 0xFF;
                try
                {
                    // First row where the centre column is more than half opaque. A hit on row 0
                    // leaves y at 0, so a later opaque row in that column replaces it.
                    if ((i == (int)(width * 0.5D)) && (alpha > 128) && (points.getInt(11) == 0)) {
                        points.put(10, i);
                        points.put(11, j);
                    }
                    else if ((i < width * 0.5D) && (j == (int)(height * 0.5D)) && (alpha > 128) && 
                            (points.getInt(1) == 0)) {
                        // First more-than-half-opaque pixel left of centre on the row at half
                        // height.
                        points.put(0, i);
                        points.put(1, j);
                    } else if ((i > width * 0.5D) && (j == (int)(height * 0.5D)) && 
                            (alpha < 128) && (points.getInt(9) == 0)) {
                        // First less-than-half-opaque pixel right of centre on that row.
                        points.put(8, i);
                        points.put(9, j);
                    } else if ((i < width * 0.5D) && (j == (int)(height * 0.7D)) && (alpha > 128) && 
                            (points.getInt(3) == 0)) {
                        // Same left-side search on the row at 70% height.
                        points.put(2, i);
                        points.put(3, j);
                    } else if ((i > width * 0.5D) && (j == (int)(height * 0.7D)) && 
                            (alpha < 128) && (points.getInt(7) == 0)) {
                        // Same right-side search on the 70% row.
                        points.put(6, i);
                        points.put(7, j);
                    } else if ((j > (int)(height * 0.7D)) && (prevAlpha > 128) && 
                            (alpha < 128)) {
                        // Every opaque-to-clear step below the 70% row overwrites this pair, so it
                        // ends at the last such step in scan order.
                        points.put(4, i);
                        points.put(5, j);
                    }
                } catch (JSONException e3) {
                    e3.printStackTrace();
                }
                // prevAlpha is not reset at row ends, so the first pixel of a row is compared with
                // the last pixel of the row above.
                prevAlpha = alpha;
            }
        }

        // rotate the points around the image centre
        if (angle != 0.0F) {
            // angle is in radians. Pairs that were never found are rotated too, so (0,0) moves away
            // from 0.
            for (int i = 0; i < points.length(); i += 2)
                try {
                    int x = points.getInt(i);
                    int y = points.getInt(i + 1);
                    // Rotation about the centre, truncated to int: at angle π/2 on a 100x100
                    // image, (60,50) becomes (50,60).
                    int rx = (int)((x - width * 0.5D) * Math.cos(angle) - (y - height * 0.5D) * 
                            Math.sin(angle) + width * 0.5D);
                    int ry = (int)((y - height * 0.5D) * Math.cos(angle) + 
                            (x - width * 0.5D) * Math.sin(angle) + height * 0.5D);
                    points.put(i, rx);
                    points.put(i + 1, ry);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
        }
        return points;
    }

    /**
     * Null until prepare has run, and still null if the template JSON fails to parse.
     */
    public JSONArray getTemplates() {
        return templates;
    }

    /**
     * Paths are relative to the makeup asset folder. An open failure is printed and returns null,
     * and BitmapFactory also returns null for data it cannot decode. Needs context, which prepare
     * sets.
     */
    Bitmap loadAssetBitmap(String path) {
        AssetManager am = context.getResources().getAssets();
        Bitmap bitmap = null;
        try {
            InputStream is = am.open("makeup" + "/" + path);
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    private String readAssetText(String path)
    {
        // Lines are joined with no separator, so line breaks vanish; JSON parses the same as long
        // as no string value spans lines. A failure is printed and the text read so far, possibly
        // empty, is returned.
        String data = "";
        try {
            AssetManager am = context.getResources().getAssets();
            InputStreamReader in = new InputStreamReader(am.open("makeup" + "/" + path));

            BufferedReader bufReader = new BufferedReader(in);
            String line = "";
            while (true) {
                line = bufReader.readLine();
                if (line == null) break;
                data = data + line;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    private JSONArray findMasks(String str, String id) {
        // The resource file is read and parsed again on every call.
        String json = readAssetText("makeup_resource.json");
        try {
            JSONObject root = new JSONObject(json);
            JSONArray data = root.getJSONArray("data");
            JSONObject subObj;
            for (int i = 0; i < data.length(); i++) {
                subObj = (JSONObject)data.opt(i);
                // Only the first entry with a matching category is searched: if none of its shapes
                // has the id, the loop breaks and null is returned even when later entries share
                // the category. A parse error also gives null.
                if (subObj.optString("category").equals(str)) {
                    JSONArray shapes = subObj.getJSONArray("shapes");
                    for (int j = 0; j < shapes.length(); j++) {
                        subObj = (JSONObject)shapes.opt(j);
                        if (subObj.optString("id").equals(id))
                            return (JSONArray)subObj.get("masks");
                    }
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private JSONArray loadTemplates() {
        // Returns the data array, or null when the text does not parse or lacks that key.
        String json = readAssetText("makeup_template.json");
        JSONArray data = null;
        try {
            JSONObject root = new JSONObject(json);
            data = root.getJSONArray("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Returns coordinate j, 0 for x or 1 for y, of face point i. A missing j inside an existing
     * point prints the error and gives -1. The cast needs the value stored as an Integer object.
     */
    private int getFacePoint(int i, int j) {
        JSONArray array = (JSONArray)facePoints.opt(i);
        int point;
        try {
            point = ((Integer)array.get(j)).intValue();
        } catch (JSONException e) {
            e.printStackTrace();
            point = -1;
        }
        return point;
    }

    public void prepare(Context context, String path, JSONArray points)
    {
        // Must run before startMakeup and composeMakeup: they read context, templates, facePoints,
        // width and height, and the mouth_mask.png written here.
        this.context = context;
        this.templates = loadTemplates();
        this.facePoints = points;

        Bitmap bitmap = BitmapFactory.decodeFile(path);
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
        // Lip thickness y(67)-y(62) against the gap y(70)-y(67): 20 against 25 counts as open.
        int lip = getFacePoint(67, 1) - getFacePoint(62, 1);
        int lipin = getFacePoint(70, 1) - getFacePoint(67, 1);
        this.mouthOpen = lipin > lip;

        // reference points inside the lipstick mask image
        int[] arrLips = { 17, 26, 58, 17, 99, 26, 58, 40 };

        Bitmap bmpLips = loadAssetBitmap(this.mouthOpen ? "mask/lipstick_open.png" : "mask/lipstick_close.png");
        // Mouth width in the photo, the x distance from point 59 to point 65.
        int lipsw = getFacePoint(65, 0) - getFacePoint(59, 0);
        int index = this.mouthOpen ? 10 : 0;
        int liph = getFacePoint(67, 1) - getFacePoint(62, 1);

        // Top of the lip area: y of point 61 plus 30% of the lip thickness, so a thickness of 20
        // moves it down 6.
        int lipts = (int)(getFacePoint(61, 1) + liph * 0.3D);
        int liph2 = getFacePoint(74, 1) - lipts;

        // The horizontal scale maps the mask's span from x 17 to x 99 (82 px) onto the mouth
        // width, so a 164 px mouth doubles the mask. x0_ places mask x 58 on point 62's x, and y0_
        // places mask y 17 on the lip top, with the vertical span from 17 to 40 scaled to 90% of
        // liph2.
        int x0_ = (int)(getFacePoint(62, 0) - arrLips[2] * (lipsw * 1.0F / (arrLips[4] - arrLips[0])));
        int y0_ = (int)(lipts - arrLips[3] * (liph2 * 0.9F / (arrLips[7] - arrLips[3])));

        // Scaled mask size uses the same factors: a 120 px wide mask at scale 2 becomes 240. Both
        // sizes must come out positive for createScaledBitmap.
        int lipsw_ = (int)(bmpLips.getWidth() * (lipsw * 1.0F / (arrLips[4] - arrLips[0])));
        int liph_ = (int)(bmpLips.getHeight() * (liph2 * 0.9F / (arrLips[7] - arrLips[3])));

        Bitmap bmpTmp = Bitmap.createScaledBitmap(bmpLips, lipsw_, liph_, true);

        // Drawn on a transparent canvas the size of the photo, so the saved mask is in photo
        // coordinates.
        Bitmap finalBitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);

        Canvas c = new Canvas(finalBitmap);
        c.drawBitmap(bmpTmp, x0_, y0_, null);

        String fileName = StorageSetup.getMakeupPath() + "/mouthwarp_mask.png";
        // Written to the makeup folder before Mouthwarp is called; the result read below comes
        // from the same folder.
        BitmapUtil.saveBitmap(finalBitmap, fileName);

        bmpTmp.recycle();
        finalBitmap.recycle();

        // Half the x distance from point 59 to 60, passed as Mouthwarp's halfWidth.
        int mw = (getFacePoint(60, 0) - getFacePoint(59, 0)) / 2;
        // m1 is mask point (17, 26) mapped into the photo; for an open mouth its row moves up 10
        // mask pixels.
        int m1x = (int)(x0_ + arrLips[0] * (lipsw * 1.0F / (arrLips[4] - arrLips[0])));
        int m1y = (int)(y0_ + (arrLips[1] - index) * (liph2 * 0.9F / (arrLips[7] - arrLips[3])));

        // 82 mask pixels scale to lipsw, so m2 is where mask x 99 lands, on the same row as m1.
        int m2x = lipsw + m1x;

        int[] mouthParams = new int[4];
        mouthParams[0] = m1x; mouthParams[1] = m1y;
        mouthParams[2] = m2x; mouthParams[3] = m1y;

        int[] dstMouthParams = new int[4];
        // Target pair is points 59 and 65 taken straight from the photo; source pair is m1 and m2.
        dstMouthParams[0] = getFacePoint(59, 0); dstMouthParams[1] = getFacePoint(59, 1);
        dstMouthParams[2] = getFacePoint(65, 0); dstMouthParams[3] = getFacePoint(65, 1);

        Mouthwarp(0, mw, mouthParams, dstMouthParams);

        String fileResult = StorageSetup.getMakeupPath() + "/mouthwarp_mask_result.png";

        // Result produced after Mouthwarp returns; it must exist and decode, as it is used without
        // a null check.
        Bitmap b1 = BitmapFactory.decodeFile(fileResult);

        // The photo is passed through BitmapUtil.applyMask with the warped mask, then again with
        // the lightness mask of that output.
        Bitmap lipstickMask = BitmapUtil.applyMask(bitmap, b1);

        lipstickMask = BitmapUtil.applyMask(lipstickMask, toLightnessMask(lipstickMask));

        String finalPath = StorageSetup.getMakeupPath() + "/mouth_mask.png";
        // composeMakeup reads this file for the lips.
        BitmapUtil.saveBitmap(lipstickMask, finalPath);

        bitmap.recycle();
    }

    public String getResultPath() {
        return resultPath;
    }

    /**
     * Clears layers and the warp counter, deletes the previous makeup.png and returns at once; the
     * rest runs on the new thread.
     */
    public void startMakeup(int index) {
        this.selectedIndex = index;
        this.layers.clear();
        warpCount = 0;
        String fileName = StorageSetup.getMakeupPath() + "/" + "makeup" + ".png";
        File file = new File(fileName);
        if (file.exists()) {
            file.delete();
        }
        new Thread(new MakeupSettingLoader(this)).start();
    }

    final void startRendering()
    {
        // Returns immediately; the WarpRunnable runs on a new thread.
        new Thread(new WarpRunnable(this)).start();
    }

    final void composeMakeup() {
        // Transparent canvas the size of the photo.
        Bitmap bitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);

        // Later layers paint over earlier ones, so the order of buildEye* calls decides stacking.
        // Each res_<tag>_warp.png must exist, as it is drawn without a null check.
        for (int i = 0; i < this.layers.size(); i++) {
            HashMap layer = (HashMap)this.layers.get(i);
            int tag = ((Integer)layer.get("tag")).intValue();
            String fileName = StorageSetup.getMakeupPath() + "/res_" + tag + "_warp.png";
            Bitmap b = BitmapFactory.decodeFile(fileName);
            canvas.drawBitmap(b, ((Integer)layer.get("x")).intValue(), ((Integer)layer.get("y")).intValue(), null);
            b.recycle();
        }

        // Template entry chosen by startMakeup; its setting may hold blush and lipstick sections,
        // both optional.
        JSONObject subObj = (JSONObject)this.templates.opt(this.selectedIndex);

        JSONObject blushOpt = null;
        JSONObject lipstickOpt = null;
        try {
            JSONObject setting = subObj.getJSONObject("setting");
            if (setting.has("blush")) {
                blushOpt = setting.getJSONObject("blush");
            }
            if (setting.has("lipstick"))
                lipstickOpt = setting.getJSONObject("lipstick");
        }
        catch (JSONException e2) {
            e2.printStackTrace();
        }

        if (blushOpt != null) {
            // Blush width is the x distance from point 0 to point 50; height keeps the mask's
            // aspect, so a 200x100 mask at width 300 becomes 300x150.
            int width = getFacePoint(50, 0) - getFacePoint(0, 0);
            JSONArray blushRes = null;
            JSONArray blushCol = null;
            JSONArray blushInd = null;
            try {
                // The blush resource needs at least two masks: the first is centred on point 34's
                // x with its top at that point's y, the second on point 44. Both use the first
                // colour and amount; amounts are percentages, so 60 becomes fusion 0.6 on each
                // mask pixel's alpha.
                blushRes = findMasks("blush", (String)blushOpt.get("resources"));
                blushCol = (JSONArray)blushOpt.get("colors");
                blushInd = (JSONArray)blushOpt.get("amounts");

                String mask = "mask/" + ((JSONObject)blushRes.get(0)).get("src");

                Bitmap b1 = loadAssetBitmap(mask);
                b1 = tintByHex(Bitmap.createScaledBitmap(b1, width, width * b1.getHeight() / b1.getWidth(), true), 
                        blushCol.getString(0), blushInd.getDouble(0) / 100.0D);
                int lp_ = getFacePoint(34, 0) - width / 2;
                int tp_ = getFacePoint(34, 1);
                canvas.drawBitmap(b1, lp_, tp_, null);

                mask = "mask/" + ((JSONObject)blushRes.get(1)).get("src");
                b1 = loadAssetBitmap(mask);
                b1 = tintByHex(Bitmap.createScaledBitmap(b1, width, width * b1.getHeight() / b1.getWidth(), true), 
                        blushCol.getString(0), blushInd.getDouble(0) / 100.0D);
                lp_ = getFacePoint(44, 0) - width / 2;
                tp_ = getFacePoint(44, 1);
                canvas.drawBitmap(b1, lp_, tp_, null);
                b1.recycle();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        String mouthFileName = StorageSetup.getMakeupPath() + "/" + "mouth_mask.png";
        Bitmap mouthMask = BitmapFactory.decodeFile(mouthFileName);
        if (lipstickOpt == null) {
            // With no lipstick setting the lips get (204,7,37) at fusion 8, which multiplies alpha
            // by eight and caps it, so any lip pixel with alpha 32 or more becomes opaque.
            mouthMask = recolor(mouthMask, new int[] { 204, 7, 37 }, 8.0D);
        } else {
            try {
                JSONArray lipCol = (JSONArray)lipstickOpt.get("colors");
                JSONArray lipIn = (JSONArray)lipstickOpt.get("amounts");
                // An amount of 40 gives fusion 0.4 on the lip alpha.
                mouthMask = tintByHex(mouthMask, lipCol.getString(0), lipIn.getDouble(0) / 100.0D);
            } catch (JSONException e3) {
                e3.printStackTrace();
            }
        }
        canvas.drawBitmap(mouthMask, 0.0F, 0.0F, null);
        mouthMask.recycle();

        String fileName = StorageSetup.getMakeupPath() + "/" + "makeup" + ".png";
        // Saved under the same name startMakeup deletes before each run.
        BitmapUtil.saveBitmap(bitmap, fileName);

        bitmap.recycle();
        // The warp files are removed only after makeup.png is saved.
        clearWarpFiles();
    }

    /**
     * Deletes only files whose names start with res_, leaving the mouth masks and makeup.png in
     * place.
     */
    private void clearWarpFiles()
    {
        File temp = new File(StorageSetup.getMakeupPath());
        File[] files = temp.listFiles();
        if (files.length > 0) {
            for (int i = 0; i < files.length; i++) {
                String fileName = files[i].getName();
                if (fileName.startsWith("res_"))
                    files[i].delete();
            }
        }
    }

    /**
     * Adds two layers per eye-shadow mask: one for the eye around points 30, 32 and 34, then a
     * mirrored one around 40, 42 and 44. The box is square, three times the corner distance,
     * centred between the corners: x 100 and 140 give width 120 and left 100+20-60 = 60. Reference
     * points come from the first mask only and serve every mask; colors and amounts are read at
     * index i, so they need one entry per mask.
     */
    void buildEyeShadow(JSONObject setting) throws JSONException
    {
        JSONArray urls = findMasks("eye_shadow", (String)setting.get("resources"));

        int eyew = (getFacePoint(30, 0) - getFacePoint(34, 0)) * 3;
        int lpx = getFacePoint(34, 0) + (getFacePoint(30, 0) - getFacePoint(34, 0)) / 2 - eyew / 2;
        int tpy = getFacePoint(34, 1) + (getFacePoint(30, 1) - getFacePoint(34, 1)) / 2 - eyew / 2;
        JSONArray l = urls.optJSONObject(0).getJSONArray("eyeleft");
        JSONArray r = urls.optJSONObject(0).getJSONArray("eyeright");
        JSONArray t = urls.optJSONObject(0).getJSONArray("eyetop");
        int tag = 10;
        // Tags start at 10 and continue through the mirrored loop, so two masks give 10 and 11,
        // then 12 and 13; composeMakeup finds each warp by its tag.
        for (int i = 0; i < urls.length(); i++) {
            int lefteyeX = l.getInt(0);
            int lefteyeY = l.getInt(1);
            int righteyeX = r.getInt(0);
            int righteyeY = r.getInt(1);
            int uppereyeX = t.getInt(0);
            int uppereyeY = t.getInt(1);
            int[] srcCoord = { lefteyeX, lefteyeY, righteyeX, righteyeY, uppereyeX, uppereyeY };

            // Target points are made relative to the box's top-left corner, matching the x, y
            // stored below.
            lefteyeX = getFacePoint(34, 0) - lpx;
            lefteyeY = getFacePoint(34, 1) - tpy;
            righteyeX = getFacePoint(30, 0) - lpx;
            righteyeY = getFacePoint(30, 1) - tpy;
            uppereyeX = getFacePoint(32, 0) - lpx;
            uppereyeY = getFacePoint(32, 1) - tpy;
            int[] dstCoord = { lefteyeX, lefteyeY, righteyeX, righteyeY, uppereyeX, uppereyeY };

            HashMap obj = new HashMap();
            obj.put("tag", Integer.valueOf(tag++));
            obj.put("file", urls.optJSONObject(i).getString("src"));
            obj.put("color", ((JSONArray)setting.get("colors")).get(i));
            obj.put("amount", ((JSONArray)setting.get("amounts")).get(i));
            obj.put("srcPoints", srcCoord);
            obj.put("dstPoints", dstCoord);
            obj.put("x", Integer.valueOf(lpx));
            obj.put("y", Integer.valueOf(tpy));
            obj.put("w", Integer.valueOf(eyew));
            obj.put("h", Integer.valueOf(eyew));

            this.layers.add(obj);
        }

        // the other eye uses the same masks mirrored horizontally
        eyew = (getFacePoint(44, 0) - getFacePoint(40, 0)) * 3;
        // Same box rule around points 40 and 44.
        lpx = getFacePoint(40, 0) + (getFacePoint(44, 0) - getFacePoint(40, 0)) / 2 - eyew / 2;
        tpy = getFacePoint(40, 1) + (getFacePoint(44, 1) - getFacePoint(40, 1)) / 2 - eyew / 2;
        for (int i = 0; i < urls.length(); i++) {
            // Source x is reflected as 150 minus x, so 40 becomes 110; the target corners swap to
            // 44 and 40 to match the reflection.
            int lefteyeX = 150 - l.getInt(0);
            int lefteyeY = l.getInt(1);
            int righteyeX = 150 - r.getInt(0);
            int righteyeY = r.getInt(1);
            int uppereyeX = 150 - t.getInt(0);
            int uppereyeY = t.getInt(1);
            int[] srcCoord = { lefteyeX, lefteyeY, righteyeX, righteyeY, uppereyeX, uppereyeY };

            lefteyeX = getFacePoint(44, 0) - lpx;
            lefteyeY = getFacePoint(44, 1) - tpy;
            righteyeX = getFacePoint(40, 0) - lpx;
            righteyeY = getFacePoint(40, 1) - tpy;
            uppereyeX = getFacePoint(42, 0) - lpx;
            uppereyeY = getFacePoint(42, 1) - tpy;
            int[] dstCoord = { lefteyeX, lefteyeY, righteyeX, righteyeY, uppereyeX, uppereyeY };

            HashMap obj = new HashMap();
            obj.put("tag", Integer.valueOf(tag++));
            obj.put("mirror", Boolean.valueOf(true));
            obj.put("file", urls.optJSONObject(i).getString("src"));
            obj.put("color", ((JSONArray)setting.get("colors")).get(i));
            obj.put("amount", ((JSONArray)setting.get("amounts")).get(i));
            obj.put("srcPoints", srcCoord);
            obj.put("dstPoints", dstCoord);
            obj.put("x", Integer.valueOf(lpx));
            obj.put("y", Integer.valueOf(tpy));
            obj.put("w", Integer.valueOf(eyew));
            obj.put("h", Integer.valueOf(eyew));

            this.layers.add(obj);
        }
    }

    /**
     * Same box and mirroring as buildEyeShadow, tags from 20. The first mask pairs the eyetop
     * point with face point 32 (42 mirrored); later masks pair eyebottom with 36 (46 mirrored).
     * All masks use the first colour and amount.
     */
    void buildEyeLine(JSONObject setting) throws JSONException
    {
        JSONArray urls = findMasks("eye_line", (String)setting.get("resources"));

        int eyew = (getFacePoint(30, 0) - getFacePoint(34, 0)) * 3;
        int lpx = getFacePoint(34, 0) + (getFacePoint(30, 0) - getFacePoint(34, 0)) / 2 - eyew / 2;
        int tpy = getFacePoint(34, 1) + (getFacePoint(30, 1) - getFacePoint(34, 1)) / 2 - eyew / 2;
        JSONArray l = urls.optJSONObject(0).getJSONArray("eyeleft");
        JSONArray r = urls.optJSONObject(0).getJSONArray("eyeright");
        JSONArray t = urls.optJSONObject(0).getJSONArray("eyetop");
        JSONArray b = urls.optJSONObject(0).getJSONArray("eyebottom");
        int tag = 20;
        for (int i = 0; i < urls.length(); i++) {
            int lefteyeX = l.getInt(0);
            int lefteyeY = l.getInt(1);
            int righteyeX = r.getInt(0);
            int righteyeY = r.getInt(1);

            int[] dstCoord = null; int[] srcCoord = null;
            // Only mask 0 uses the upper reference point; masks 1 and later use eyebottom, which
            // is read from the first mask as well.
            if (i == 0) {
                int uppereyeX = t.getInt(0);
                int uppereyeY = t.getInt(1);
                srcCoord = new int[] { lefteyeX, lefteyeY, righteyeX, righteyeY, uppereyeX, uppereyeY };

                lefteyeX = getFacePoint(34, 0) - lpx;
                lefteyeY = getFacePoint(34, 1) - tpy;
                righteyeX = getFacePoint(30, 0) - lpx;
                righteyeY = getFacePoint(30, 1) - tpy;
                uppereyeX = getFacePoint(32, 0) - lpx;
                uppereyeY = getFacePoint(32, 1) - tpy;
                dstCoord = new int[] { lefteyeX, lefteyeY, righteyeX, righteyeY, uppereyeX, uppereyeY };
            } else {
                int uppereyeX = b.getInt(0);
                int uppereyeY = b.getInt(1);
                srcCoord = new int[] { lefteyeX, lefteyeY, righteyeX, righteyeY, uppereyeX, uppereyeY };

                lefteyeX = getFacePoint(34, 0) - lpx;
                lefteyeY = getFacePoint(34, 1) - tpy;
                righteyeX = getFacePoint(30, 0) - lpx;
                righteyeY = getFacePoint(30, 1) - tpy;
                uppereyeX = getFacePoint(36, 0) - lpx;
                uppereyeY = getFacePoint(36, 1) - tpy;
                dstCoord = new int[] { lefteyeX, lefteyeY, righteyeX, righteyeY, uppereyeX, uppereyeY };
            }

            HashMap obj = new HashMap();
            obj.put("tag", Integer.valueOf(tag++));
            obj.put("file", urls.optJSONObject(i).getString("src"));
            obj.put("color", ((JSONArray)setting.get("colors")).get(0));
            obj.put("amount", ((JSONArray)setting.get("amounts")).get(0));
            obj.put("srcPoints", srcCoord);
            obj.put("dstPoints", dstCoord);
            obj.put("x", Integer.valueOf(lpx));
            obj.put("y", Integer.valueOf(tpy));
            obj.put("w", Integer.valueOf(eyew));
            obj.put("h", Integer.valueOf(eyew));

            this.layers.add(obj);
        }

        eyew = (getFacePoint(44, 0) - getFacePoint(40, 0)) * 3;
        lpx = getFacePoint(40, 0) + (getFacePoint(44, 0) - getFacePoint(40, 0)) / 2 - eyew / 2;
        tpy = getFacePoint(40, 1) + (getFacePoint(44, 1) - getFacePoint(40, 1)) / 2 - eyew / 2;
        for (int i = 0; i < urls.length(); i++) {
            int lefteyeX = 150 - l.getInt(0);
            int lefteyeY = l.getInt(1);
            int righteyeX = 150 - r.getInt(0);
            int righteyeY = r.getInt(1);

            int dstCoord[] = null; int[] srcCoord = null;
            if (i == 0) {
                int uppereyeX = 150 - t.getInt(0);
                int uppereyeY = t.getInt(1);
                srcCoord = new int[] { lefteyeX, lefteyeY, righteyeX, righteyeY, uppereyeX, uppereyeY };

                lefteyeX = getFacePoint(44, 0) - lpx;
                lefteyeY = getFacePoint(44, 1) - tpy;
                righteyeX = getFacePoint(40, 0) - lpx;
                righteyeY = getFacePoint(40, 1) - tpy;
                uppereyeX = getFacePoint(42, 0) - lpx;
                uppereyeY = getFacePoint(42, 1) - tpy;
                dstCoord = new int[] { lefteyeX, lefteyeY, righteyeX, righteyeY, uppereyeX, uppereyeY };
            } else {
                int uppereyeX = 150 - b.getInt(0);
                int uppereyeY = b.getInt(1);
                srcCoord = new int[] { lefteyeX, lefteyeY, righteyeX, righteyeY, uppereyeX, uppereyeY };

                lefteyeX = getFacePoint(44, 0) - lpx;
                lefteyeY = getFacePoint(44, 1) - tpy;
                righteyeX = getFacePoint(40, 0) - lpx;
                righteyeY = getFacePoint(40, 1) - tpy;
                uppereyeX = getFacePoint(46, 0) - lpx;
                uppereyeY = getFacePoint(46, 1) - tpy;
                dstCoord = new int[] { lefteyeX, lefteyeY, righteyeX, righteyeY, uppereyeX, uppereyeY };
            }

            HashMap obj = new HashMap();
            obj.put("tag", Integer.valueOf(tag++));
            obj.put("mirror", Boolean.valueOf(true));
            obj.put("file", urls.optJSONObject(i).getString("src"));
            obj.put("color", ((JSONArray)setting.get("colors")).get(0));
            obj.put("amount", ((JSONArray)setting.get("amounts")).get(0));
            obj.put("srcPoints", srcCoord);
            obj.put("dstPoints", dstCoord);
            obj.put("x", Integer.valueOf(lpx));
            obj.put("y", Integer.valueOf(tpy));
            obj.put("w", Integer.valueOf(eyew));
            obj.put("h", Integer.valueOf(eyew));

            this.layers.add(obj);
        }
    }

    /**
     * Same layout as buildEyeLine, with tags from 30: the first mask follows the upper points and
     * later masks the lower ones.
     */
    void buildEyeLash(JSONObject setting) throws JSONException
    {
        JSONArray urls = findMasks("eye_lash", (String)setting.get("resources"));

        int eyew = (getFacePoint(30, 0) - getFacePoint(34, 0)) * 3;
        int lpx = getFacePoint(34, 0) + (getFacePoint(30, 0) - getFacePoint(34, 0)) / 2 - eyew / 2;
        int tpy = getFacePoint(34, 1) + (getFacePoint(30, 1) - getFacePoint(34, 1)) / 2 - eyew / 2;
        JSONArray l = urls.optJSONObject(0).getJSONArray("eyeleft");
        JSONArray r = urls.optJSONObject(0).getJSONArray("eyeright");
        JSONArray t = urls.optJSONObject(0).getJSONArray("eyetop");
        JSONArray b = urls.optJSONObject(0).getJSONArray("eyebottom");
        int tag = 30;
        for (int i = 0; i < urls.length(); i++) {
            int lefteyeX = l.getInt(0);
            int lefteyeY = l.getInt(1);
            int righteyeX = r.getInt(0);
            int righteyeY = r.getInt(1);

            int dstCoord[] = null; int[] srcCoord = null;
            if (i == 0) {
                int uppereyeX = t.getInt(0);
                int uppereyeY = t.getInt(1);
                srcCoord = new int[] { lefteyeX, lefteyeY, righteyeX, righteyeY, uppereyeX, uppereyeY };

                lefteyeX = getFacePoint(34, 0) - lpx;
                lefteyeY = getFacePoint(34, 1) - tpy;
                righteyeX = getFacePoint(30, 0) - lpx;
                righteyeY = getFacePoint(30, 1) - tpy;
                uppereyeX = getFacePoint(32, 0) - lpx;
                uppereyeY = getFacePoint(32, 1) - tpy;
                dstCoord = new int[] { lefteyeX, lefteyeY, righteyeX, righteyeY, uppereyeX, uppereyeY };
            } else {
                int uppereyeX = b.getInt(0);
                int uppereyeY = b.getInt(1);
                srcCoord = new int[] { lefteyeX, lefteyeY, righteyeX, righteyeY, uppereyeX, uppereyeY };

                lefteyeX = getFacePoint(34, 0) - lpx;
                lefteyeY = getFacePoint(34, 1) - tpy;
                righteyeX = getFacePoint(30, 0) - lpx;
                righteyeY = getFacePoint(30, 1) - tpy;
                uppereyeX = getFacePoint(36, 0) - lpx;
                uppereyeY = getFacePoint(36, 1) - tpy;
                dstCoord = new int[] { lefteyeX, lefteyeY, righteyeX, righteyeY, uppereyeX, uppereyeY };
            }

            HashMap obj = new HashMap();
            obj.put("tag", Integer.valueOf(tag++));
            obj.put("file", urls.optJSONObject(i).getString("src"));
            obj.put("color", ((JSONArray)setting.get("colors")).get(0));
            obj.put("amount", ((JSONArray)setting.get("amounts")).get(0));
            obj.put("srcPoints", srcCoord);
            obj.put("dstPoints", dstCoord);
            obj.put("x", Integer.valueOf(lpx));
            obj.put("y", Integer.valueOf(tpy));
            obj.put("w", Integer.valueOf(eyew));
            obj.put("h", Integer.valueOf(eyew));

            this.layers.add(obj);
        }

        eyew = (getFacePoint(44, 0) - getFacePoint(40, 0)) * 3;
        lpx = getFacePoint(40, 0) + (getFacePoint(44, 0) - getFacePoint(40, 0)) / 2 - eyew / 2;
        tpy = getFacePoint(40, 1) + (getFacePoint(44, 1) - getFacePoint(40, 1)) / 2 - eyew / 2;
        for (int i = 0; i < urls.length(); i++) {
            int lefteyeX = 150 - l.getInt(0);
            int lefteyeY = l.getInt(1);
            int righteyeX = 150 - r.getInt(0);
            int righteyeY = r.getInt(1);

            int dstCoord[] = null; int[] srcCoord = null;
            if (i == 0) {
                int uppereyeX = 150 - t.getInt(0);
                int uppereyeY = t.getInt(1);
                srcCoord = new int[] { lefteyeX, lefteyeY, righteyeX, righteyeY, uppereyeX, uppereyeY };

                lefteyeX = getFacePoint(44, 0) - lpx;
                lefteyeY = getFacePoint(44, 1) - tpy;
                righteyeX = getFacePoint(40, 0) - lpx;
                righteyeY = getFacePoint(40, 1) - tpy;
                uppereyeX = getFacePoint(42, 0) - lpx;
                uppereyeY = getFacePoint(42, 1) - tpy;
                dstCoord = new int[] { lefteyeX, lefteyeY, righteyeX, righteyeY, uppereyeX, uppereyeY };
            } else {
                int uppereyeX = 150 - b.getInt(0);
                int uppereyeY = b.getInt(1);
                srcCoord = new int[] { lefteyeX, lefteyeY, righteyeX, righteyeY, uppereyeX, uppereyeY };

                lefteyeX = getFacePoint(44, 0) - lpx;
                lefteyeY = getFacePoint(44, 1) - tpy;
                righteyeX = getFacePoint(40, 0) - lpx;
                righteyeY = getFacePoint(40, 1) - tpy;
                uppereyeX = getFacePoint(46, 0) - lpx;
                uppereyeY = getFacePoint(46, 1) - tpy;
                dstCoord = new int[] { lefteyeX, lefteyeY, righteyeX, righteyeY, uppereyeX, uppereyeY };
            }

            HashMap obj = new HashMap();
            obj.put("tag", Integer.valueOf(tag++));
            obj.put("mirror", Boolean.valueOf(true));
            obj.put("file", urls.optJSONObject(i).getString("src"));
            obj.put("color", ((JSONArray)setting.get("colors")).get(0));
            obj.put("amount", ((JSONArray)setting.get("amounts")).get(0));
            obj.put("srcPoints", srcCoord);
            obj.put("dstPoints", dstCoord);
            obj.put("x", Integer.valueOf(lpx));
            obj.put("y", Integer.valueOf(tpy));
            obj.put("w", Integer.valueOf(eyew));
            obj.put("h", Integer.valueOf(eyew));

            this.layers.add(obj);
        }
    }

    /**
     * Parameters line up with a layer's tag, srcPoints, dstPoints, w and h entries.
     */
    public native void ImageWarp(int tag, int[] srcPoints, int[] dstPoints, int width, int height);

    /**
     * prepare calls this with mode 0, half the 59 to 60 x distance and two 4-entry point pairs,
     * then reads mouthwarp_mask_result.png from the makeup folder.
     */
    public native void Mouthwarp(int mode, int halfWidth, int[] srcPoints, int[] dstPoints);
}
