/*
 * Runnable that sends two messages to the launcher's handler, reached through the click listener's
 * host: first what 0, then what 1, both without an object.
 */
package com.galsanix.vividruntime.launcher;

final class MessageSendTask implements Runnable {

    private ThreadStartClickListener owner;

    MessageSendTask(final ThreadStartClickListener listener) {
        this.owner = listener;
    }

    @Override
    public final void run() {
        this.owner.host.launcher.handler.sendMessage(this.owner.host.launcher.handler.obtainMessage(0, null));
        this.owner.host.launcher.enabled.booleanValue();

        this.owner.host.launcher.handler.sendMessage(this.owner.host.launcher.handler.obtainMessage(1, null));
    }
}
