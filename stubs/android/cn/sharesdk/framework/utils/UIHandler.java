// Stand-in for the sharing service's main-thread message helper (own code written from the app's calls).
package cn.sharesdk.framework.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class UIHandler {

    /** Delivers the message to the callback on the main thread after the delay. */
    public static boolean sendMessageDelayed(Message msg, long delayMillis, Handler.Callback callback) {
        return new Handler(Looper.getMainLooper(), callback).sendMessageDelayed(msg, delayMillis);
    }
}
