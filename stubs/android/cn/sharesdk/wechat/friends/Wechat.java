// Stand-in for the sharing service's WeChat platform (own code written from the app's calls): hands the text to the WeChat app.
package cn.sharesdk.wechat.friends;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

    public static final String NAME = "Wechat";
    public static final String CLIENT_PACKAGE = "com.tencent.mm";

    public Wechat(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public boolean isValid() {
        return isInstalled(context, CLIENT_PACKAGE);
    }

    @Override
    protected void doShare(Platform.ShareParams sp) {
        sendToClient(CLIENT_PACKAGE, sp);
    }
}
