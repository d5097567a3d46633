/*
 * Checks MyExtension's device helpers as the engine calls them: location, sensors, network, ringer
 * and roaming state, and MyDeviceUtil. Each case starts the game through MyDialogsTest.start,
 * reads a helper by field name, drives the system service through its Robolectric shadow, and
 * looks for the engine callbacks that ShadowRuntime records as strings like "Name[args]". The
 * ActivityController is kept so cases can pause and resume the Launcher and see which listeners
 * survive.
 */
package com.galsanix.vividruntime.launcher;

import static com.galsanix.vividruntime.launcher.MyDialogsTest.helper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.galsanix.vividruntime.stubs.ShadowRuntime;
import com.galsanix.vividruntime.support.RuntimeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Device state, location and sensors as the engine reads them, and MyDeviceUtil. */
@RunWith(RobolectricTestRunner.class)
public class MyDeviceTest {
	/**
	 * Kept besides the activity so cases can drive pause and resume through the lifecycle.
	 */
	ActivityController<Launcher> game;
	Launcher launcher;

	@Before
	public void setUp() {
		game = MyDialogsTest.start();
		launcher = game.get();
	}

	/**
	 * Runs work posted to the main looper, such as broadcast receivers and location updates,
	 * before the next assertion.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void locationFixReachesTheEngineOnce() throws Exception {
		// Permission and an enabled GPS provider must both be in place before setEnable, or it
		// refuses.
		shadowOf(launcher.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = launcher.getSystemService(LocationManager.class);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		MyLocation location = helper("mMyLocation");
		assertEquals(0, location.setEnable(1, 0, 5000));
		idle();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(35.5);
		fix.setLongitude(139.5);
		shadowOf(lm).simulateLocation(fix);
		// The same fix is sent twice; after six seconds only one LocationChange, with status 0 and
		// the coordinates, has reached the engine.
		shadowOf(lm).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(1, ShadowRuntime.count("LocationChange"));
		assertTrue(ShadowRuntime.calls.contains("LocationChange[0, 35.5, 139.5]"));
	}

	@Test
	public void locationIsRefusedWithoutPermissionAndTimesOutWithoutFixUnlessDisabled() throws Exception {
		MyLocation location = helper("mMyLocation");
		// Without the location permission setEnable returns -37.
		assertEquals(-37, location.setEnable(1, 1, 0));
		shadowOf(launcher.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf(launcher.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		assertEquals(0, location.setEnable(1, 1, 1000));
		// Enabling again while a request is pending returns -8.
		assertEquals(-8, location.setEnable(1, 1, 1000));
		// With no fix, two seconds after a request with 1000 as its third argument the engine gets
		// one LocationChange with -29 and zero coordinates.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(1, ShadowRuntime.count("LocationChange"));
		assertTrue(ShadowRuntime.calls.contains("LocationChange[-29, 0.0, 0.0]"));

		assertEquals(0, location.setEnable(1, 1, 1000));
		idle();
		// Turning location off before the wait runs out stops the timeout, so the count stays at 1
		// after another two seconds.
		assertEquals(0, location.setEnable(0, 0, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(1, ShadowRuntime.count("LocationChange"));
	}

	@Test
	public void sensorReadingsReachTheEngine() throws Exception {
		SensorManager sm = launcher.getSystemService(SensorManager.class);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(accelerometer);
		MySensor sensor = helper("mMySensor");
		// No gyroscope was added, so setGyro returns -31; the added accelerometer gives 0, and a
		// repeat gives -8.
		assertEquals(-31, sensor.setGyro(1));
		assertEquals(0, sensor.setAccelerometer(1));
		assertEquals(-8, sensor.setAccelerometer(1));
		// The three values reach the engine in order as floats.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 1, 2, 3 }).build());
		assertTrue(ShadowRuntime.calls.contains("SensorChangeAccelerometer[1.0, 2.0, 3.0]"));
		// Pausing unregisters every sensor listener and resuming registers them again.
		game.pause();
		assertTrue(shadowOf(sm).getListeners().isEmpty());
		game.resume();
		assertFalse(shadowOf(sm).getListeners().isEmpty());
	}

	@Test
	public void sensorStoppedByTheGameStaysOffAfterPauseAndResume() throws Exception {
		SensorManager sm = launcher.getSystemService(SensorManager.class);
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		MySensor sensor = helper("mMySensor");
		sensor.setAccelerometer(1);
		game.pause().resume();
		// The game turns the sensor off between lifecycles, and the next resume must not register
		// it again.
		sensor.setAccelerometer(0);
		game.pause().resume();
		assertTrue(shadowOf(sm).getListeners().isEmpty());
	}

	@Test
	public void deviceStateChangesReachTheEngineOnceEnabled() throws Exception {
		MyDevice device = helper("mMyDevice");
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi);
		// This first broadcast comes before setWifiEnable, so the count of 1 below shows that only
		// the later one was reported.
		launcher.sendBroadcast(change);
		idle();
		device.setWifiEnable(1);
		launcher.sendBroadcast(change);
		idle();
		assertEquals(1, ShadowRuntime.count("DeviceWifiChange"));
		assertTrue(ShadowRuntime.calls.contains("DeviceWifiChange[1]"));

		device.setMutedEnable(1);
		launcher.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_SILENT);
		// The ringer change is picked up across pause and resume, and getMutedState then reads 1.
		game.pause().resume();
		assertTrue(ShadowRuntime.calls.contains("DeviceMutedChange[1]"));
		assertEquals(1, device.getMutedState());

		device.setRoamingEnable(1);
		ServiceState roaming = new ServiceState();
		roaming.setRoaming(true);
		shadowOf(launcher.getSystemService(TelephonyManager.class)).setServiceState(roaming);
		// The roaming change is checked without idling the looper.
		assertTrue(ShadowRuntime.calls.contains("DeviceRoamingChange[1]"));
	}

	@Test
	public void headsetAndVolumeKeyUnmuteTheSilentRinger() throws Exception {
		MyDevice device = helper("mMyDevice");
		device.setMutedEnable(1);
		launcher.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_SILENT);
		try {
			// Plugging a headset reports unmuted (0), unplugging reports muted (1) again, and a
			// volume-up key reports 0.
			launcher.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
			idle();
			assertEquals(Arrays.asList("DeviceMutedChange[0]"), muted());
			launcher.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
			idle();
			assertEquals(Arrays.asList("DeviceMutedChange[0]", "DeviceMutedChange[1]"), muted());
			launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
			assertEquals(Arrays.asList("DeviceMutedChange[0]", "DeviceMutedChange[1]", "DeviceMutedChange[0]"), muted());
		} finally {
			// the pushed flag is a static that nothing clears
			ReflectionHelpers.setStaticField(MyDevice.class, "isVolumeButtonPushed", false);
			device.setMutedEnable(0);
		}
	}

	/**
	 * Keeps only the muted-state callbacks, in the order they were recorded.
	 */
	private static List<String> muted() {
		List<String> m = new ArrayList<String>();
		for (String c : ShadowRuntime.calls) {
			if (c.startsWith("DeviceMutedChange")) m.add(c);
		}
		return m;
	}

	@Test
	public void deviceUtilKeepsSharedDataVibratesAndLogsOut() throws Exception {
		MyDeviceUtil util = helper("mMyDeviceUtil");
		assertEquals(0, util.setShareData("score", "42"));
		assertEquals("42", util.getShareData("score"));

		Vibrator vibrator = launcher.getSystemService(Vibrator.class);
		// The helper's instance and one built as the ticket loader builds it both drive the same
		// vibrator, which reports the length of the last call.
		util.playVibrateTimer(300);
		assertEquals(300, shadowOf(vibrator).getMilliseconds());
		// the ticket loader's instance
		new MyDeviceUtil(launcher, launcher.getFilesDir().getPath(), "https://api.portal.example/").playVibrateTimer(200);
		assertEquals(200, shadowOf(vibrator).getMilliseconds());
		util.setVibrateStatus(0);
		// A fresh instance reads the status set through the helper, so the value is stored and not
		// only held in memory.
		assertEquals(0, new MyDeviceUtil(launcher, false).getVibrateStatus());

		RuntimeUtils.writeSecurePref(launcher, "userid", "77", "CHANGE_ME_SECRET");
		File db = new File(launcher.getApplicationInfo().dataDir, "databases/apps.db");
		db.getParentFile().mkdirs();
		assertTrue(db.createNewFile());
		// storeLogout returns 0 after deleting apps.db, clearing the saved userid to an empty
		// string and finishing the launcher.
		assertEquals(0, util.storeLogout());
		assertFalse(db.exists());
		assertEquals("", RuntimeUtils.readSecurePref(launcher, "userid", "CHANGE_ME_SECRET"));
		assertTrue(launcher.isFinishing());
	}
}
