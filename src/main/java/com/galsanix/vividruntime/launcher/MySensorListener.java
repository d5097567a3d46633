/*
 * Receives sensor events and forwards them to Runtime's static callbacks. When mChangeRotation is
 * set, accelerometer and magnetic X and Y are swapped with one sign flipped. Gyroscope axes are
 * always reordered, and magnetic values are scaled by ten. setRotationInfo, called from MySensor,
 * decides mChangeRotation.
 */
package com.galsanix.vividruntime.launcher;

import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.view.Surface;

class MySensorListener implements SensorEventListener{
 
     /**
      * mWindowRotation holds a Surface.ROTATION_* value and mConfigRotation a
      * Configuration.ORIENTATION_* value; both are -1 until setRotationInfo runs.
      */
     private int mWindowRotation = -1;   //画面の回転状態
     private int mConfigRotation = -1;   //実際の画面の向き
     private boolean mChangeRotation = false;    //回転状態を検知したら、軸補正をかける。

     MySensorListener(){}

     //イベントが発生すると呼ばれるメソッド
    public void onSensorChanged(SensorEvent event) {
     	if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER){
		float x = 0,y = 0;

         	// When rotated, values (3, 4, 9.8) are sent as x 4, y -3, z 9.8; z is never changed.
         	if (mChangeRotation == true) {
                 	//画面が回転状態にある場合、X軸、Y軸の正負を逆にする。
                 	x = event.values[1];
                 	y = event.values[0] * (-1);
            	}else {
                 	x = event.values[0];
                 	y = event.values[1];
         	}
     		Runtime.SensorChangeAccelerometer(x,y,event.values[2]);
     	}else if(event.sensor.getType() == Sensor.TYPE_GYROSCOPE){
		float x = 0,y = 0,z = 0;

        	// Values (1, 2, 3) are sent as (3, 1, 2) normally and as (3, 2, -1) when rotated.
        	if (mChangeRotation == true) {
                	//画面が回転状態にある場合、X軸、Y軸の正負を逆にする。
                	x = event.values[2];
                	y = event.values[1];
                	z = event.values[0] * (-1);
            	}else {
                	x = event.values[2];
                	y = event.values[0];
                	z = event.values[1];
            	}
            	Runtime.SensorChangeGyro(x,y,z);
    	}
    	else if(event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD){
    		//地磁気センサ計測値の画面の向きによる変換(値を10倍する)
    		float x = 0, y = 0;
    		// A reading of 2.5 is sent as 25; rotation swaps and negates X and Y as for the
    		// accelerometer.
    		if(mChangeRotation == true){
                    	x = event.values[1] * 10;
                	y = event.values[0] * 10 * (-1);
        		}else {
            		x = event.values[0] * 10;
            		y = event.values[1] * 10;
        		}
                Runtime.SensorChangeMagnetic(x, y, event.values[2] * 10);
    	}else{
     		;
        }
    }

     //センサーの精度が変更さると呼ばれるメソッド
     public void onAccuracyChanged(Sensor sensor, int accuracy) {
     	return;
    }

     //画面回転時の跳ね返り問題（軸反転）を防ぐための設定
    public void setRotationInfo(int windowRotation, int configRotation) {

        	mWindowRotation = windowRotation;
        	mConfigRotation = configRotation;
        	// True when rotation 0 or 180 meets landscape, or 90 or 270 meets portrait; any other
        	// pair, including the -1 defaults, turns remapping off.
        	if((mWindowRotation == Surface.ROTATION_0 && mConfigRotation == Configuration.ORIENTATION_LANDSCAPE)
        	|| (mWindowRotation == Surface.ROTATION_90 && mConfigRotation == Configuration.ORIENTATION_PORTRAIT)
        	|| (mWindowRotation == Surface.ROTATION_180 && mConfigRotation == Configuration.ORIENTATION_LANDSCAPE)
        	|| (mWindowRotation == Surface.ROTATION_270 && mConfigRotation == Configuration.ORIENTATION_PORTRAIT)) {
                	mChangeRotation = true; //軸補正フラグを立てる。
        	}else
                	mChangeRotation = false;
    	}
}
