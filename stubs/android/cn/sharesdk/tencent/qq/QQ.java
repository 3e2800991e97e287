// Stand-in for the sharing service's QQ platform (own code written from the app's calls): hands the text to the QQ app.
package cn.sharesdk.tencent.qq;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {

    public static final String NAME = "QQ";
    public static final String CLIENT_PACKAGE = "com.tencent.mobileqq";

    public static class ShareParams extends Platform.ShareParams {
    }

    public QQ(Context context) {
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
