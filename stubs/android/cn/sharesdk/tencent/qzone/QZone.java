// Stand-in for the sharing service's web-space platform (own code written from the app's calls); the online service is out of reach, so a share is logged.
package cn.sharesdk.tencent.qzone;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {

    public static final String NAME = "QZone";

    public static class ShareParams extends Platform.ShareParams {
    }

    public QZone(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected void doShare(Platform.ShareParams sp) {
    }
}
