/*
 * Runnable that asks the owning handler's service to build an encryption key for a download task,
 * stores that key on the task, then calls reset on it.
 */
package com.galsanix.vividruntime.launcher;

final class EncryptKeyTask implements Runnable {
    private DownloadServiceHandler owner;
    private RoDownloadTask target;

    EncryptKeyTask(final DownloadServiceHandler owner_, final RoDownloadTask target_) {
        owner = owner_;
        target = target_;
    }

    @Override
    public final void run() {
        target.setEncryptKey(owner.service.makeEncryptkey(target));
        target.reset();
    }
}
