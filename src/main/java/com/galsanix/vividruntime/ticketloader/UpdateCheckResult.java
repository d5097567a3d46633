/*
 * Result holder that ServiceUpdateRunnable reads. The defaults of no flag, no URL and an empty URL
 * lead to no preference writes and no broadcast.
 */
package com.galsanix.vividruntime.ticketloader;

public final class UpdateCheckResult {

    private TicketLoaderUpdateCheckService service;
    public boolean updateFlag;
    public String apkUrl;
    public boolean hasApkUrl;

    UpdateCheckResult(final TicketLoaderUpdateCheckService service) {
        this.service = service;
        this.updateFlag = false;
        this.hasApkUrl = false;
        this.apkUrl = "";
    }

}
