/*
 * Runs after a background step on the dressup screen. Outside a flow it only hides the loading
 * view. Inside a flow it applies the skin tone, then deletes three temporary images under the tmp
 * path.
 */
package com.calvovo.activity;

import android.os.Handler;
import android.os.Message;

import com.calvovo.model.StorageSetup;

import java.io.File;

/**
 * 清理资源的Handler
 *
 */
class DressupCleanupHandler extends Handler
{

    final DressupActivity activity;

    DressupCleanupHandler(DressupActivity dressupactivity)
    {
        super();
        activity = dressupactivity;
    }

    public void handleMessage(Message message)
    {
        super.handleMessage(message);
        if(!activity.inFlow)
        {
        	activity.hideLoading();
        }
        else
        {
        	// The temp files are deleted only after applySkinTone returns. A missing file is
        	// ignored, since File.delete just returns false.
        	activity.applySkinTone();
            (new File((new StringBuilder()).append(StorageSetup.getTmpPath()).append("/colorTransfer_dst.png").toString())).delete();
            (new File((new StringBuilder()).append(StorageSetup.getTmpPath()).append("/colorTransfer_src.png").toString())).delete();
            (new File((new StringBuilder()).append(StorageSetup.getTmpPath()).append("/tmp_tomask.png").toString())).delete();
        }
    }
}
