/*
 * Clears the stored C2DM registration by writing an empty string to the registration_dm secure
 * preference that C2DMBaseReceiver fills on success; it is used for both unregistration and
 * registration errors.
 */
package com.galsanix.vividruntime.c2dm;

import android.content.Context;

import com.galsanix.vividruntime.support.RuntimeUtils;

public final class RegistrationCleaner {

    static void clearRegistration(Context context) {
        RuntimeUtils.writeSecurePref(context, "registration_dm", "", "uowi3ujlsadf43fj");
    }
}
