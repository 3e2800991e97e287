// Stand-in for the sharing service's entry point (own code written from the app's calls).
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {

    /**
     * This stub only logs. ShareSDK's initSDK sets the SDK up.
     */
    public static void initSDK(Context context) {
        Log.d("ShareSDK", "initSDK");
    }

    public static void stopSDK(Context context) {
        Log.d("ShareSDK", "stopSDK");
    }

    /** The platform of that name, or null for an unknown name. */
    public static Platform getPlatform(Context context, String name) {
        if (SinaWeibo.NAME.equals(name)) return new SinaWeibo(context);
        if (Email.NAME.equals(name)) return new Email(context);
        if (QQ.NAME.equals(name)) return new QQ(context);
        if (QZone.NAME.equals(name)) return new QZone(context);
        if (Wechat.NAME.equals(name)) return new Wechat(context);
        return null;
    }
}
