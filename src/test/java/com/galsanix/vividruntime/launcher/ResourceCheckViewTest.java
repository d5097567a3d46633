/*
 * Checks the launcher's resource-check panel started in reschk mode. Engine status reaches it
 * through Runtime.updateResourceCheck. Its debug options are applied on the spot and read back by
 * the next launcher start. Bar sizes are read as LinearLayout weights, out of 100 per bar.
 */
package com.galsanix.vividruntime.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.ggee.vividruntime.gg_1265.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The resource-check overlay that the engine feeds, and its debug options. */
@RunWith(RobolectricTestRunner.class)
public class ResourceCheckViewTest {

	/**
	 * Bars are sized by layout weight, so the weight is the value shown.
	 */
	static float weight(LinearLayout bar) {
		return ((LinearLayout.LayoutParams) bar.getLayoutParams()).weight;
	}

	@Test
	public void engineStatusShowsAsTextAndCpuBars() {
		ResourceCheckView panel = MyDialogsTest.start("reschk").get().settingsPanel;
		// 20 ms frames, 30 ms busy and 4 ms waiting: one and a half frames busy, a fifth waiting.
		Runtime.updateResourceCheck("fps 50", new float[] { 20f, 30f, 4f });
		// The update only shows after the main looper has run.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("fps 50", panel.infoText.getText().toString());
		// Busy time of 30 ms over 20 ms frames fills bar 0 to 100 and leaves 10 ms, or 50, in bar
		// 1. Waiting 4 ms is 20 of a 20 ms frame. The rest of bar 1, 100 − 50 − 20 = 30, is empty,
		// and bar 2 is all empty.
		assertEquals(100f, weight(panel.cpuUsingLayouts[0]), 0.01f);
		assertEquals(50f, weight(panel.cpuUsingLayouts[1]), 0.01f);
		assertEquals(20f, weight(panel.cpuWaitLayouts[1]), 0.01f);
		assertEquals(30f, weight(panel.cpuEmptyLayouts[1]), 0.01f);
		assertEquals(100f, weight(panel.cpuEmptyLayouts[2]), 0.01f);
	}

	@Test
	public void debugOptionsApplyAndAreKeptForTheNextGame() {
		ResourceCheckView panel = MyDialogsTest.start("reschk").get().settingsPanel;
		// Turning the information text off and logging on, then pressing the positive button,
		// should hide the text and keep the CPU graph shown.
		panel.showSettingsDialog();
		AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
		((ToggleButton) options.findViewById(R.id.res_check_information_str_toggleButton)).setChecked(false);
		((ToggleButton) options.findViewById(R.id.res_check_log_toggleButton)).setChecked(true);
		options.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, panel.infoText.getVisibility());
		assertEquals(View.VISIBLE, panel.cpuParent.getVisibility());

		// A new launcher start must restore all three settings, and the hidden text, from what the
		// dialog stored.
		ResourceCheckView next = MyDialogsTest.start("reschk").get().settingsPanel;
		assertFalse(next.showInfo);
		assertTrue(next.showCpuGraph);
		assertTrue(next.logMode);
		assertEquals(View.GONE, next.infoText.getVisibility());
	}
}
