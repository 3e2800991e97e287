// Stand-in for the sharing service's e-mail platform (own code written from the app's calls): opens a mail app with the text.
package cn.sharesdk.system.email;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.sharesdk.framework.Platform;

public class Email extends Platform {

    public static final String NAME = "Email";

    public static class ShareParams extends Platform.ShareParams {
        public String address;

        public void setAddress(String address) {
            this.address = address;
        }
    }

    public Email(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return NAME;
    }

    /** Throws ActivityNotFoundException when no mail app is there. */
    @Override
    protected void doShare(Platform.ShareParams sp) {
        String address = sp instanceof ShareParams && ((ShareParams) sp).address != null ? ((ShareParams) sp).address : "";
        start(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + Uri.encode(address)))
                .putExtra(Intent.EXTRA_SUBJECT, sp.title).putExtra(Intent.EXTRA_TEXT, sp.text));
    }
}
