/*
 * Opens the licenses dialog on a bare activity and checks that it is showing. It also checks that
 * the TextView inside its scroll view holds the bundled license text, found by the phrase Apache
 * License.
 */
package com.galsanix.vividruntime.launcher;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MyLicensesDialogTest {
	@Test
	public void showsTheLicensesAsset() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		new MyLicensesDialog(activity).showLicensesDialog();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The dialog's custom view is the ScrollView itself, so its child 0 is the text.
		ScrollView sv = (ScrollView) org.robolectric.Shadows.shadowOf(dialog).getView();
		assertTrue(((TextView) sv.getChildAt(0)).getText().toString().contains("Apache License"));
	}
}
