package com.weather.lib;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class EmailHelper {

    /**
     * Opens a mail app with a new mail to the given address, its subject and body filled in.
     */
    public static void sendEmail(Context context, String address, String subject, String body) {
        // SENDTO with a mailto URI offers only mail apps; with none installed startActivity throws
        // ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        // Set as well as in the URI, since some mail apps read only the extra.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        context.startActivity(intent);
    }
}
