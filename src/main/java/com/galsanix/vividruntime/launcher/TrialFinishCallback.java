package com.galsanix.vividruntime.launcher;

/**
 * Called when the trial time that the engine set runs out.
 */
interface TrialFinishCallback {
	void onTrialFinish();
}
