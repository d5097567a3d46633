/*
 * Turns the accelerometer, gyroscope and magnetic sensor on and off for the runtime, registering
 * the one shared MySensorListener at game rate for each. For each sensor it keeps a started flag,
 * a paused flag and the last requested speed. pause() uses these to unregister what is running and
 * resume() to register it again; while paused, every set call is refused. The constructor and
 * configurationChanged pass the display rotation and configured orientation to the listener, which
 * uses them to remap axes.
 */
package com.galsanix.vividruntime.launcher;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;
import java.util.List;

class MySensor{

	private SensorManager smHandle = null;
	/**
	 * One listener instance serves all three sensor types.
	 */
	private MySensorListener smLHandle;
	private boolean mIsPause = false;
	private Context mContext;

	/**
	 * Start is true while the sensor is registered, Pause marks a sensor that pause() turned off,
	 * and Speed keeps the last nonzero request for resume.
	 */
	private boolean mAccelerometerStart = false;
	private boolean mAccelerometerPause = false;
	private int     mAccelerometerSpeed = 0;
	
	private boolean mGyroStart = false;
	private boolean mGyroPause = false;
	private int     mGyroSpeed = 0;

	private boolean mMagneticStart = false;
	private boolean mMagneticPause = false;
	private int     mMagneticSpeed = 0;	

	//コンストラクタ，リスナの生成、ハンドルの生成を行う
	public MySensor(Context context){
		mContext = context;

		smLHandle = new MySensorListener();
		smHandle = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);

		//画面回転時の跳ね返り対策有効化処理
		try {
	        // getRotation is reached by reflection and only above SDK 7; any failure is swallowed,
	        // which leaves the listener without axis remapping.
	        if (Build.VERSION.SDK_INT > 7) {	//バージョンゲッターがあるバージョンのみ有効化
		        WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		        Configuration config = mContext.getResources().getConfiguration();
		        Display disp = wm.getDefaultDisplay();
		        Class<?> classDisp = Class.forName("android.view.Display");
		        Method methodDisp = classDisp.getMethod("getRotation");
		        if (methodDisp != null) {
		        	Object objDisp = methodDisp.invoke(disp);
				    //実際の画面の向きと、設定上の回転状態を渡す。
				    smLHandle.setRotationInfo((Integer)objDisp, config.orientation);
		        }
	        }
		}catch (Exception e) {
		}
	}

	//センサーの検出タイプを判定する
	public int checkType(int type){

		// Type 0 is the accelerometer, 1 the gyroscope (always -1 below Gingerbread) and 2 the
		// magnetic sensor. Returns 0 when a sensor of that kind exists and -1 otherwise; an
		// unknown type keeps sensorType -1, which matches no sensor.
		List<Sensor> list_sensor = smHandle.getSensorList(Sensor.TYPE_ALL);

		int sensorType = -1;	//センサタイプ
		switch(type){
		case 0:
			//加速度センサ
			sensorType = Sensor.TYPE_ACCELEROMETER;
			break;
		case 1:
			//ジャイロセンサ(android2.3未満は非対応)
			if(Build.VERSION_CODES.GINGERBREAD > Build.VERSION.SDK_INT){
				return -1;
			}
			sensorType = Sensor.TYPE_GYROSCOPE;
			break;
		case 2:
			//地磁気センサ
			sensorType = Sensor.TYPE_MAGNETIC_FIELD;
			break;
		}

		int flag = -1;	//false
		for (int i = 0; i < list_sensor.size(); i++) {
		    Sensor sensor = list_sensor.get(i);	//センサリスト取得
			if(sensor.getType() == sensorType){	//センサを検出。
				flag = 0;	//true
				break;
			}
		}
		return flag;
	}

	//regist/register
	private int registerSensor(int type, int tempo){
		// Registers only the first sensor of the type. Returns E_IO when there is no manager or
		// registration fails, and E_NOTSUPPORT when the device has none.
		if(smHandle == null){
			return MyErrorCode.E_IO;
		}

		List<Sensor> list_sensor = smHandle.getSensorList(type);
		if (list_sensor.size() > 0){
			Sensor sensor = list_sensor.get(0);
			//リスナー登録
			if (smHandle.registerListener(smLHandle, sensor, tempo) == false){
				return MyErrorCode.E_IO;
			}
		}else{
			return MyErrorCode.E_NOTSUPPORT;
		}
		return 0;
	}

	//unregsist/unregister
	private void unregisterSensor(int type){
		if (smHandle == null) return;

		// Unregisters the same first sensor that registerSensor chose.
		List<Sensor> list_sensor = smHandle.getSensorList(type);
		if (list_sensor.size() > 0){
			Sensor sensor = list_sensor.get(0);
			//リスナー解除
			smHandle.unregisterListener(smLHandle, sensor);
		}
	}

	//加速度センサON_OFF
	public int setAccelerometer(int speed){
		// A positive speed turns the sensor on and zero turns it off. Asking for a nonzero speed
		// while it runs, or any call while paused, returns E_BUSY; a negative speed while stopped
		// just leaves it off and returns 0.
		if((speed != 0) && mAccelerometerStart) {
			return MyErrorCode.E_BUSY;
		}
		if(mIsPause) {
			return MyErrorCode.E_BUSY;
		}

		//登録を解除
		unregisterSensor(Sensor.TYPE_ACCELEROMETER);
		mAccelerometerStart = false;
		boolean flag_regist = (speed > 0)? true : false;

		int result = 0;
		if(flag_regist){	//登録
			// The rate is always SENSOR_DELAY_GAME; speed is only recorded for resume.
			result = registerSensor(Sensor.TYPE_ACCELEROMETER, SensorManager.SENSOR_DELAY_GAME);
			if(result==0) {
				mAccelerometerStart = true;
				mAccelerometerSpeed = speed;
			}
		}

		return result;
	}

	//ジャイロセンサON_OFF
	public int setGyro(int speed){
		// Same rules as setAccelerometer, for the gyroscope.
		if((speed != 0) && mGyroStart) {
			return MyErrorCode.E_BUSY;
		}
		if(mIsPause) {
			return MyErrorCode.E_BUSY;
		}

		//登録を解除
		unregisterSensor(Sensor.TYPE_GYROSCOPE);

		mGyroStart = false;
		boolean flag_regist = (speed > 0)? true : false;

		int result = 0;
		if(flag_regist){	//登録
			result = registerSensor(Sensor.TYPE_GYROSCOPE, SensorManager.SENSOR_DELAY_GAME);
			if(result==0) {
				mGyroStart = true;
				mGyroSpeed = speed;
			}
		}

		return result;
	}

	//地磁気センサON_OFF
	public int setMagnetic(int speed){
		// Same rules as setAccelerometer, for the magnetic sensor.
		if((speed != 0) && mMagneticStart) {
			return MyErrorCode.E_BUSY;
		}
		if(mIsPause) {
			return MyErrorCode.E_BUSY;
		}

		//登録を解除
		unregisterSensor(Sensor.TYPE_MAGNETIC_FIELD);
		mMagneticStart = false;
		boolean flag_regist = (speed > 0)? true : false;
		
		int result = 0;
		if(flag_regist){	//登録
			result = registerSensor(Sensor.TYPE_MAGNETIC_FIELD, SensorManager.SENSOR_DELAY_GAME);
			if(result==0) {
				mMagneticStart = true;
				mMagneticSpeed = speed;				
			}
		}
		
		return result;
	}

	//すべてのセンサOFF
	public int stop(){
		// mIsPause is cleared first because the set calls return E_BUSY while paused and would
		// skip unregistering. The pause flags are reset too, so a later resume restarts nothing.
		mIsPause = false;

		setAccelerometer(0);
		setGyro(0);
		setMagnetic(0);

		mAccelerometerStart = false;
		mGyroStart          = false;
		mMagneticStart      = false;

		mAccelerometerPause = false;
		mGyroPause          = false;
		mMagneticPause      = false;

		return 0;
	}

	//コンフィグの変更(画面の向き)
	public void configurationChanged(){
		//設定の変更検知。画面回転時の跳ね返り対策有効化処理
		try {
	        // Refreshes the listener's remap flag with the same reflection call as the
	        // constructor.
	        if (Build.VERSION.SDK_INT > 7) {	//バージョンゲッターがあるバージョンのみ有効化
		        WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		        Configuration config = mContext.getResources().getConfiguration();
		        Display disp = wm.getDefaultDisplay();
		        Class<?> classDisp = Class.forName("android.view.Display");
		        Method methodDisp = classDisp.getMethod("getRotation");
		        if (methodDisp != null) {
		        	Object objDisp = methodDisp.invoke(disp);
				    //実際の画面の向きと、設定上の回転状態を渡す。
				    smLHandle.setRotationInfo((Integer)objDisp, config.orientation);
		        }
	        }
		}catch (Exception e) {
		}
	}

	//ポーズ
	public void pause(){
		// Each running sensor is turned off before mIsPause is set, since the set calls refuse
		// while paused. A second pause finds nothing started and keeps the earlier pause flags.
		if (mAccelerometerStart){
			setAccelerometer(0);
			mAccelerometerPause = true;
		}
		if (mGyroStart){
			setGyro(0);
			mGyroPause = true;
		}
		if (mMagneticStart){
			setMagnetic(0);
			mMagneticPause = true;
		}
		mIsPause = true;
	}


	//リジューム
	public void resume(){
		// Pause flags are cleared here, so a sensor the game stops later stays off after the next
		// pause and resume.
		mIsPause = false;
		// Each paused sensor is registered again with its saved speed; if that fails, its pause
		// flag is already gone and it stays off.
		if (mAccelerometerPause){
			mAccelerometerPause = false;
			setAccelerometer(mAccelerometerSpeed);
		}
		if (mGyroPause){
			mGyroPause = false;
			setGyro(mGyroSpeed);
		}		
		if (mMagneticPause){
			mMagneticPause = false;
			setMagnetic(mMagneticSpeed);
		}
	}

}
