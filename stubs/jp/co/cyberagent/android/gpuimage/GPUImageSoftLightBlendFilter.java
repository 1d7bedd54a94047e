// Stand-in for GPUImage's soft-light blend, computing its shader's formula on premultiplied
// values: base * (oa * base / ba + 2 * overlay * (1 - base / ba)) + overlay * (1 - ba)
// + base * (1 - oa).
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSoftLightBlendFilter extends GPUImageTwoInputFilter {

    @Override
    float blend(float base, float baseAlpha, float overlay, float overlayAlpha) {
        float unpremultiplied = baseAlpha == 0 ? 0 : base / baseAlpha;
        return base * (overlayAlpha * unpremultiplied + 2 * overlay * (1 - unpremultiplied))
                + overlay * (1 - baseAlpha) + base * (1 - overlayAlpha);
    }
}
