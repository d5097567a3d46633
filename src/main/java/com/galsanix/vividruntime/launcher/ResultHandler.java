/*
 * Handler that finishes the jacket activity on messages 2, 3 and 6, setting a result first for 2
 * and 3; any other code returns without finishing.
 */
package com.galsanix.vividruntime.launcher;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

final class ResultHandler extends Handler {

    private JacketActivity activity;

    ResultHandler(final JacketActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(final Message msg) {

        switch (msg.what) {
        default:
            return;

            // For 2 and 3 the appid extra is added only when msg.obj is set, and it must then be a
            // String.
            case 2:
            {
                final Intent intent = new Intent("android.intent.action.MAIN");
                if (msg.obj != null) {
                    intent.putExtra("appid", (String) msg.obj);
                }
                this.activity.setResult(131078, intent);
                break;
            }

            // Case 3 has no break and runs into case 6's break, so it also reaches finish.
            case 3:
            {
                final Intent intent = new Intent("android.intent.action.MAIN");
                if (msg.obj != null) {
                    intent.putExtra("appid", (String) msg.obj);
                }
                this.activity.setResult(131075, intent);
            }

            case 6:
            {
                break;
            }
        }

        this.activity.finish();
    }
}
