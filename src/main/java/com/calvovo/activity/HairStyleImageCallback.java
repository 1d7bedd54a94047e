/*
 * Closes the hair style picker once the chosen style's image has loaded. The bitmap is written to
 * a temp file, and that path plus the selected style's map go back to the caller with result code
 * 1. A null bitmap instead dismisses the loading dialog and shows the request-error toast, and the
 * activity stays open.
 */
package com.calvovo.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.calvovo.R;
import com.calvovo.model.StorageSetup;
import com.calvovo.util.BitmapUtil;
import com.calvovo.util.ImageLoader;
import com.calvovo.view.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class HairStyleImageCallback implements ImageLoader.ImageCallback
{
    final HairStyleActivity activity;
    private final int position;

    HairStyleImageCallback( HairStyleActivity activity, int position ) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onImageLoaded( Bitmap bitmap, String path ) {
        if( bitmap != null ) {
            // Every pick writes to the same file name, so each pick overwrites the image saved by
            // the one before.
            String filePath = StorageSetup.getTmpPath() + "/tmp_hair.png";
            BitmapUtil.saveBitmap( bitmap, filePath );
            activity.loadingDialog.dismiss();
            List<Map<String, String>> resources = new ArrayList<Map<String, String>>();
            resources.add( activity.hairStyles.get( position ) );
            Bundle bundle = new Bundle();
            // The single style map is wrapped in a one-element ArrayList, so the receiver reads
            // config as a list even for one choice.
            bundle.putSerializable( "config", (Serializable)resources );
            bundle.putString( "file", filePath );
            Intent intent = activity.getIntent();
            intent.putExtras( bundle );
            activity.activity.setResult( 1, intent );
            activity.activity.finish();
            // The transition is set after finish so that it applies to this closing page.
            activity.overridePendingTransition( R.anim.page_move_in_right, R.anim.page_move_out_right );
        }
        else {
            activity.loadingDialog.dismiss();
            ToastUtil.showToast( activity.activity, activity.getString( R.string.request_error ).toString(), "error" );
        }
    }
}
