package com.galsanix.vividruntime.launcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * The relaunch target (shortcuts, notifications, relaunch from the runtime). It hands its extras
 * (appid, arguments, ...) on to the game menu and stays below it until the menu returns.
 */
public class IntentReceiverActivity extends Activity {

	/**
	 * The receivers that are still open.
	 */
	private static final ArrayList<IntentReceiverActivity> receivers = new ArrayList<IntentReceiverActivity>();

	/**
	 * Finishes every receiver that is still open.
	 */
	static void finishAll() {
		// Loops over a copy, so the loop is not disturbed if the list changes while receivers
		// finish.
		ArrayList<IntentReceiverActivity> list = new ArrayList<IntentReceiverActivity>(receivers);
		for (IntentReceiverActivity receiver : list) {
			receiver.finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before the menu starts, so finishAll also reaches receivers whose menu is in
		// front.
		receivers.add(this);

		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setClass(this, GameMenuActivity.class);
		// Every extra of the incoming intent is copied unchanged; only the action and class are
		// new.
		intent.putExtras(getIntent());
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result, including a cancel, closes the receiver once the menu returns.
		finish();
	}

	@Override
	public void onDestroy() {
		receivers.remove(this);
		super.onDestroy();
	}
}
