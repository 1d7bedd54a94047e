// Stand-in for MobTools' UIHandler (part of ShareSDK), under the obfuscated name the app uses:
// hands a message to a callback on the main thread.
package com.mob.tools.b;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class i {

    // Runs callback.handleMessage(msg) on the main thread.
    public static void a(Message msg, Handler.Callback callback) {
        new Handler(Looper.getMainLooper(), callback).sendMessage(msg);
    }
}
