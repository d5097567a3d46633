/*
 * Checks the helpers that block the engine's thread until the user answers a dialog, and holds
 * helpers the other test classes reuse. engine runs the blocking call on a worker thread while the
 * test thread advances the main looper and plays the user's step in rounds until the call returns.
 * start launches the Launcher with the game's extras, after which helper can read any helper field
 * of the extension the engine holds.
 */
package com.galsanix.vividruntime.launcher;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.galsanix.vividruntime.stubs.ShadowRuntime;
import com.ggee.vividruntime.gg_1265.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** The helpers that block the engine's thread until the user answers a dialog. */
@RunWith(RobolectricTestRunner.class)
public class MyDialogsTest {
	Launcher launcher;

	/** Starts the game as TicketLoader does; the engine then holds the MyExtension. */
	static ActivityController<Launcher> start(String... extras) {
		ShadowRuntime.reset();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Launcher.class).putExtra("appid", "1265")
				.putExtra("cookie_url", "https://api.portal.example/app/gs/1.0.0/").putExtra("arguments", new String[0]);
		// Each named extra is set to the string "true".
		for (String e : extras) i.putExtra(e, "true");
		return Robolectric.buildActivity(Launcher.class, i).setup();
	}

	/** A helper of the MyExtension handed to the engine (the engine reads the field). */
	@SuppressWarnings("unchecked")
	static <T> T helper(String name) throws Exception {
		// getDeclaredField finds only fields declared on MyExtension itself; a wrong name throws
		// NoSuchFieldException.
		Field f = MyExtension.class.getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(ShadowRuntime.extension);
	}

	/** Runs the engine's call on its own thread while the UI thread runs and takes the user's step. */
	static <T> T engine(Callable<T> call, Runnable user) throws Exception {
		FutureTask<T> task = new FutureTask<T>(call);
		new Thread(task).start();
		// At most 1000 rounds, each idling 10 ms of looper time, running the user step and
		// sleeping 5 ms; the step runs every round, so it has to do nothing when there is nothing
		// to answer.
		for (int n = 0; n < 1000 && !task.isDone(); n++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			user.run();
			Thread.sleep(5);
		}
		// If the call is still blocked after the last round, get times out after one second and
		// the case fails.
		return task.get(1, TimeUnit.SECONDS);
	}

	static void click(Dialog d, int which) {
		// Does nothing before the dialog is showing or after it has closed, so it can run every
		// round of engine.
		if (d != null && d.isShowing()) ((AlertDialog) d).getButton(which).performClick();
	}

	static void back(Dialog d) {
		if (d != null && d.isShowing()) d.onBackPressed();
	}

	@Before
	public void setUp() {
		launcher = start().get();
	}

	@Test
	public void textInputGivesTheTypedTextOrNothingWhenCancelled() throws Exception {
		MyTextInput input = helper("mMyTextInput");
		input.setPropertycv(1, "Name");
		// Property 2 becomes the field's starting text, as the second modal call checks by reading
		// "Bob".
		input.setPropertycv(2, "Bob");
		// Back (not taken by the text field) answers as the cancel button does, and the input opens again.
		assertEquals(1, (int) engine(input::doModal, () -> back(input.mDlg)));
		assertNull(input.getText());
		assertEquals(0, (int) engine(input::doModal, () -> {
			if (input.mDlg != null && input.mDlg.isShowing()) {
				assertEquals("Bob", input.edit.getText().toString());
				input.edit.setText("Alice");
				click(input.mDlg, BUTTON_POSITIVE);
			}
		}));
		assertEquals("Alice", input.getText());

		input.destroy();
		// After destroy, the negative button also returns 1 and null text.
		assertEquals(1, (int) engine(input::doModal, () -> click(input.mDlg, BUTTON_NEGATIVE)));
		assertNull(input.getText());
	}

	@Test
	public void popupAnswersInEachMode() throws Exception {
		MyPopup popup = helper("mMyPopup");
		// Each row gives the mode, property 0, which button to press ("1" for positive, anything
		// else negative) and the text expected after; for example radio with "1-5-3" and positive
		// gives "3".
		String[][] modes = { { "message", "Hello", "1", "" }, { "yesno", "Yes,No", "2", "1" },
				{ "radio", "1-5-3", "1", "3" }, { "mail", "b@example.com", "1", "b@example.com" },
				{ "yesno", "", "1", "" } };
		AccountManager accounts = AccountManager.get(launcher);
		shadowOf(accounts).addAccount(new Account("a@example.com", "com.google"));
		shadowOf(accounts).addAccount(new Account("b@example.com", "com.google"));
		for (String[] m : modes) {
			// Destroyed before each row so nothing from the previous mode's dialog carries over.
			popup.destroy();
			popup.setPropertycv(2, m[0]);
			popup.setPropertycv(1, "Caption");
			popup.setPropertycv(0, m[1]);
			int button = m[2].equals("1") ? BUTTON_POSITIVE : BUTTON_NEGATIVE;
			assertEquals(m[0], 0, (int) engine(popup::show, () -> click(popup.mDlg, button)));
			assertEquals(m[0], m[3], popup.getText());
		}
		// Without a mode nothing is shown and the caller is not left waiting.
		popup.destroy();
		// With no mode set, show returns 1 at once, and the empty user step never has to click.
		assertEquals(1, (int) engine(popup::show, () -> {}));
		// A progress popup does not wait; leaving the game takes it down.
		popup.setPropertycv(2, "progress");
		// A progress popup returns 0 on the calling thread without waiting, so it is called
		// directly and not through engine.
		assertEquals(0, popup.show());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(popup.mDlg.isShowing());
		AlertDialog progress = popup.mDlg;
		popup.pause();
		assertTrue(!progress.isShowing());
	}

	@Test
	public void outdatedRuntimePopupSendsTheUserToTheStore() throws Exception {
		MyPopup popup = helper("mMyPopup");
		popup.setPropertycv(2, "versioncheck");
		// The positive button starts a market intent for the app's own package.
		assertEquals(0, (int) engine(popup::show, () -> click(popup.mDlg, BUTTON_POSITIVE)));
		Intent store = shadowOf(launcher).getNextStartedActivity();
		assertEquals(Uri.parse("market://details?id=" + launcher.getPackageName()), store.getData());
	}

	@Test
	public void imagePickerCopiesThePictureChosenInTheGallery() throws Exception {
		MyImagePicker picker = helper("mMyImagePicker");
		File out = new File(launcher.getCacheDir(), "pick.jpg");
		Uri photo = Uri.parse("content://media/external/images/media/7");
		// Gives the content resolver bytes for the photo URI, so the copy has something to read.
		shadowOf(launcher.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream("JPEG".getBytes()));
		ShadowActivity screen = shadowOf(launcher);
		assertEquals(0, (int) engine(() -> picker.getImage(out.getPath()), () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			// Clicks the gallery button only once the picker dialog is showing, then answers the
			// ACTION_PICK request with the photo; getImage then copies the bytes into out.
			View gallery = d != null && d.isShowing() ? d.findViewById(R.id.id_imagepicker_gallery) : null;
			if (gallery != null) gallery.performClick();
			ShadowActivity.IntentForResult pick = screen.getNextStartedActivityForResult();
			if (pick != null) {
				assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
				screen.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
			}
		}));
		assertEquals("JPEG", new String(Files.readAllBytes(out.toPath())));
	}
}
