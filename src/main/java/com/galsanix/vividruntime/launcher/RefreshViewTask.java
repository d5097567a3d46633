package com.galsanix.vividruntime.launcher;

/**
 * Shows the Jacket's current banner while drawing is on, hides it otherwise.
 */
final class RefreshViewTask implements Runnable {
    private Jacket jacket;

    RefreshViewTask(Jacket jacket) {
        this.jacket = jacket;
    }

    @Override
    public final void run() {
        // Any failure, including a missing banner interface, is swallowed; the banner keeps its
        // state.
        try {
            if (this.jacket.isDrawBanner()) {
                this.jacket.mBannerInterface.onShow();
            } else {
                this.jacket.mBannerInterface.onHide();
            }
        } catch (Exception e) {
        }
    }
}
