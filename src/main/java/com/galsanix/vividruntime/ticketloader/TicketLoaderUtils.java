/*
 * Static helpers for the loader: the RuntimeApps/gg path on external storage, swapping the
 * %locale% marker in page URLs for ja or en, and a message dialog that cannot be cancelled.
 */
package com.galsanix.vividruntime.ticketloader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.galsanix.vividruntime.support.RuntimeUtils;
import com.ggee.vividruntime.gg_1265.R;

import java.util.Locale;

public final class TicketLoaderUtils {

    public static String getStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/" + "RuntimeApps/gg";
    }

    public static String replaceLocale(final Context context, final String targetUrl) {
        String url = targetUrl;
        // A locale string containing ja anywhere, such as ja_JP, gives ja, and any other, such as
        // fr_FR, gives en. A URL without the marker comes back unchanged.
        if (url.indexOf("%locale%") != -1) {
            final Locale defaultLocale = context.getResources().getConfiguration().locale;
            final String defaultLanguage = defaultLocale.toString();
            if (defaultLanguage.indexOf("ja") != -1) {
                url = url.replaceAll("%locale%", "ja");
            } else {
                url = url.replaceAll("%locale%", "en");
            }
        }

        return url;
    }

    public static void showMessageDialog(final Activity act, final Context context,
            final String msg, boolean isFinish, final Intent intent) {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        RuntimeUtils.installKeyListener(dialog);
        dialog.setMessage(msg);
        // A finishing dialog uses the localized button label, and others use a literal OK.
        dialog.setPositiveButton(
                isFinish ? context.getString(R.string.MainFinish_OKButton)
                        : "OK", new DialogActionListener(intent, act, isFinish));

        // cancelを無効化
        final AlertDialog alertDialog = dialog.create();
        // Set on the created dialog so the back key cannot close it; only the button does.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }
}
