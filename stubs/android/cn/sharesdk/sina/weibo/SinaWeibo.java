// Stand-in for the sharing service's microblog platform (own code written from the app's calls); the online service is out of reach, so a share is logged.
package cn.sharesdk.sina.weibo;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {

    public static final String NAME = "SinaWeibo";

    public static class ShareParams extends Platform.ShareParams {
    }

    /** Texts already posted in this process; the service refuses to post the same text twice. */
    private static final Set<String> posted = new HashSet<String>();

    public SinaWeibo(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected void doShare(Platform.ShareParams sp) throws Exception {
        // This stub only records the text. ShareSDK posts it to Weibo.
        synchronized (posted) {
            if (!posted.add(String.valueOf(sp.text))) throw new Exception("repeat content");
        }
    }
}
