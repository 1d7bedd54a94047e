// Stand-in for GPUImage's two-input filter: the second input is the bitmap given to setBitmap,
// stretched over the image as the GL texture would be.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public abstract class GPUImageTwoInputFilter {
    private Bitmap bitmap;

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    // Blends one channel (0..1, premultiplied by its alpha) of the image (base) and second input.
    abstract float blend(float base, float baseAlpha, float overlay, float overlayAlpha);

    Bitmap apply(Bitmap image) {
        int w = image.getWidth(), h = image.getHeight();
        int[] base = new int[w * h];
        int[] overlay = new int[w * h];
        image.getPixels(base, 0, w, 0, 0, w, h);
        Bitmap second = bitmap.getWidth() == w && bitmap.getHeight() == h ? bitmap : Bitmap.createScaledBitmap(bitmap, w, h, true);
        second.getPixels(overlay, 0, w, 0, 0, w, h);
        for (int i = 0; i < base.length; i++) {
            float ba = (base[i] >>> 24) / 255f, oa = (overlay[i] >>> 24) / 255f;
            float a = Math.max(0, Math.min(1, blend(ba, ba, oa, oa)));
            int pixel = Math.round(a * 255) << 24;
            for (int shift = 16; shift >= 0; shift -= 8) {
                float b = (base[i] >> shift & 0xFF) / 255f * ba, o = (overlay[i] >> shift & 0xFF) / 255f * oa;
                float c = a == 0 ? 0 : Math.max(0, Math.min(1, blend(b, ba, o, oa) / a));
                pixel |= Math.round(c * 255) << shift;
            }
            base[i] = pixel;
        }
        return Bitmap.createBitmap(base, w, h, Bitmap.Config.ARGB_8888);
    }
}
