/*
 * Dialog button handler that opens a stored URL in whichever app handles ACTION_VIEW for it.
 */
package com.galsanix.vividruntime.ticketloader;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class OpenUrlClickListener implements DialogInterface.OnClickListener {
    private TicketLoader loader;
    private String url;

    OpenUrlClickListener(final TicketLoader loader, final String url) {
        this.loader = loader;
        this.url = url;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // A parse or launch failure, such as no matching app, is swallowed, and the click just
        // closes the dialog.
        try {
            this.loader.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse(this.url)));
        } catch (Exception e) {

        }
    }
}
