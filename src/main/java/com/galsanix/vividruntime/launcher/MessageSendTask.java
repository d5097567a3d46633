package com.galsanix.vividruntime.launcher;

/**
 * Runnable that posts message 0 and then message 1 to the activity's handler, in that order.
 */
final class MessageSendTask implements Runnable {

    private MessageTaskOwner owner;

    MessageSendTask(final MessageTaskOwner launcher) {
        this.owner = launcher;
    }

    @Override
    public final void run() {
        // Message 0 is queued before message 1, so the handler always sees 0 first.
        this.owner.launcher.activity.handler.sendMessage(this.owner.launcher.activity.handler.obtainMessage(0, null));
        this.owner.launcher.activity.enabled.booleanValue();

        this.owner.launcher.activity.handler.sendMessage(this.owner.launcher.activity.handler.obtainMessage(1, null));
    }
}
