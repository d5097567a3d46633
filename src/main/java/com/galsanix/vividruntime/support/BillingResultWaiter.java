package com.galsanix.vividruntime.support;

/**
 * One-shot latch between the thread that waits for a result (the engine) and the one that
 * delivers it (the UI). A result set before waitForResult is kept, so the wait then returns at
 * once. Only the first result counts.
 */
public final class BillingResultWaiter {
	private boolean released = false;
	private boolean result = false;

	public synchronized void setResult(boolean result) {
		// Later calls are ignored, so a repeated or late result cannot change what a waiter got.
		if (!released) {
			this.result = result;
			released = true;
			notifyAll();
		}
	}

	/**
	 * Blocks until setResult has been called and returns its value. An interrupt ends the wait
	 * with false.
	 */
	public synchronized boolean waitForResult() {
		while (!released) {
			try {
				wait();
			} catch (InterruptedException e) {
				// The interrupt flag is set again, so callers can tell this false from a delivered
				// false.
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return result;
	}
}
