// Stand-in for GPUImage's overlay blend, computing its shader's formula on premultiplied values:
// 2 * overlay * base where 2 * base < ba, else oa * ba - 2 * (ba - base) * (oa - overlay); plus
// overlay * (1 - ba) + base * (1 - oa).
package jp.co.cyberagent.android.gpuimage;

public class GPUImageOverlayBlendFilter extends GPUImageTwoInputFilter {

    @Override
    float blend(float base, float baseAlpha, float overlay, float overlayAlpha) {
        float mixed = 2 * base < baseAlpha ? 2 * overlay * base
                : overlayAlpha * baseAlpha - 2 * (baseAlpha - base) * (overlayAlpha - overlay);
        return mixed + overlay * (1 - baseAlpha) + base * (1 - overlayAlpha);
    }
}
