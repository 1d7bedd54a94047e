/*
 * Builds a first icon from the bundled drawable on a background thread, so decoding, scaling,
 * database and file work stay off the UI thread. A timestamp serves as the row's ids and as the
 * base of both file names. The id reaches defaultIconHandler only after the row and both files
 * exist, so the receiver can load them by that id.
 */
package com.calvovo.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;

import com.calvovo.R;
import com.calvovo.model.IconDao;
import com.calvovo.model.StorageSetup;
import com.calvovo.util.AppUtil;
import com.calvovo.util.BitmapUtil;

/**
 * Background thread that registers the bundled default icon, writes it as a full-size PNG and a
 * thumbnail PNG, and then posts the new id to defaultIconHandler.
 */
class DressupThumbnailThread extends Thread {
    final DressupActivity activity;

    DressupThumbnailThread(DressupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // This one timestamp is the icon's two ids, the file-name stem and the message payload,
        // which keeps row and files matched.
        String fileid = AppUtil.getTimestamp();
        Bitmap sourceBitmap = BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.icon1);
        // Only width is checked, and a rescale forces 640x640, so a 500x700 drawable becomes
        // square while a 640x800 one is kept as is.
        if (sourceBitmap.getWidth() != 640) {
            sourceBitmap = Bitmap.createScaledBitmap(sourceBitmap, 640, 640, true);
        }
        // The thumbnail keeps the aspect ratio at 160 wide: 640x640 gives 160x160, and 640x800
        // gives 160x(800*160/640) = 160x200.
        Bitmap thumbBitmap = Bitmap.createScaledBitmap(sourceBitmap, 160, (sourceBitmap.getHeight() * 160) / sourceBitmap.getWidth(), true);
        // Registers the bundled default icon together with its face point coordinates
        IconDao icondao = new IconDao();
        // The database is opened just for this insert and closed right after, before the slower
        // file writes.
        icondao.openDatabase();
        // The stored size is the thumbnail's, not the 640-wide source's.
        icondao.insertIcon(fileid, fileid, "",
                "[[181,321],[186,373],[195,415],[209,457],[244,501],[286,529],[322,535],[361,526],[402,495],[432,453],[444,411],[450,369],[453,320],[379,196],[317,184],[256,196],[261,278],[234,279],[211,296],[236,292],[261,292],[288,292],[347,292],[375,277],[403,279],[426,298],[401,293],[375,292],[380,304],[257,303],[280,324],[268,315],[257,311],[245,314],[234,321],[246,328],[257,331],[269,328],[258,319],[382,320],[356,324],[368,315],[380,311],[391,314],[402,322],[392,328],[381,331],[369,329],[338,375],[318,376],[297,377],[297,411],[318,404],[340,411],[357,400],[347,412],[319,423],[290,412],[280,400],[268,449],[289,442],[308,441],[319,441],[330,440],[350,441],[371,447],[342,448],[320,450],[297,449],[297,455],[320,458],[343,454],[357,460],[340,468],[320,471],[300,469],[283,463]]",
                thumbBitmap.getWidth(), thumbBitmap.getHeight());
        icondao.close();
        BitmapUtil.saveBitmap(thumbBitmap, StorageSetup.getIconsPath() + "/" + fileid + "_thumb.png");
        BitmapUtil.saveBitmap(sourceBitmap, StorageSetup.getIconsPath() + "/" + fileid + ".png");
        // The thumbnail is recycled only after it is saved; sourceBitmap is not recycled here.
        thumbBitmap.recycle();
        Message message = new Message();
        message.obj = fileid;
        // sendMessage hands the id to the handler's own thread, so its receiver can touch views.
        this.activity.defaultIconHandler.sendMessage(message);
    }
}
