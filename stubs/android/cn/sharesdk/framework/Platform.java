// Stand-in for the sharing service's platform base (own code written from the app's calls): shares and reports to the listener.
package cn.sharesdk.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;

public abstract class Platform {

    public static final int SHARE_TEXT = 1;
    /** The action code the listener receives for a share. */
    public static final int ACTION_SHARE = 9;

    public static class ShareParams {
        public String text;
        public String imagePath;
        public String title;
        public String titleUrl;
        public String imageUrl;
        public String comment;
        public String site;
        public String siteUrl;
        public int shareType = SHARE_TEXT;

        public void setText(String text) {
            this.text = text;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }

        public void setSite(String site) {
            this.site = site;
        }

        public void setSiteUrl(String siteUrl) {
            this.siteUrl = siteUrl;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }
    }

    protected final Context context;
    private PlatformActionListener listener;

    protected Platform(Context context) {
        this.context = context;
    }

    public abstract String getName();

    /** Carries out the share; throws when it cannot be done. */
    protected abstract void doShare(ShareParams sp) throws Exception;

    /** Whether the platform can be used here; client-app platforms need their app installed. */
    public boolean isValid() {
        return true;
    }

    /** No login is kept by this stand-in, so there is nothing to remove. */
    public void removeAccount() {
    }

    public void setPlatformActionListener(PlatformActionListener l) {
        listener = l;
    }

    /**
     * Shares on the main thread after the current message, then reports to the listener set at
     * that time: onComplete on success, onError with the cause otherwise.
     */
    public void share(final ShareParams sp) {
        // Listener callbacks run on the main thread in this stub. ShareSDK calls them from a
        // background thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // This stub never calls onCancel. ShareSDK calls it when the user cancels the
                // share.
                try {
                    doShare(sp);
                    Log.d("ShareSDK", getName() + " shared: " + sp.text);
                    if (listener != null) listener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
                } catch (Exception e) {
                    Log.d("ShareSDK", getName() + " share failed: " + e);
                    if (listener != null) listener.onError(Platform.this, ACTION_SHARE, e);
                }
            }
        });
    }

    protected static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Hands the text to the given client app; throws when it is missing. */
    protected void sendToClient(String packageName, ShareParams sp) {
        if (!isInstalled(context, packageName)) throw new IllegalStateException(getName() + " client is not installed");
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(packageName)
                .putExtra(Intent.EXTRA_SUBJECT, sp.title).putExtra(Intent.EXTRA_TEXT, sp.text);
        start(intent);
    }

    protected void start(Intent intent) {
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
