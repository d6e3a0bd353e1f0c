/*
 * Switches to the map tab when the phone is shaken while that tab is showing. resume registers for
 * accelerometer events only if tab 1 is current. pause unregisters, and the constructor also calls
 * it, so nothing is heard until resume runs. A strong enough reading selects tab 1, asks the
 * activity to show the map list and vibrates.
 */
package com.calleren.yunar;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.widget.TabHost;

import com.calleren.yunar.log.YunarLog;

public class Shaker implements SensorEventListener {
    private static final String TAG = "Shaker";
    private MainActivity act = null;
    private SensorManager mSensorManager;
    private Vibrator vibrator;

     public Shaker(Activity context) {
    	act = (MainActivity)context;
        mSensorManager = (SensorManager) act.getSystemService(Context.SENSOR_SERVICE);
        vibrator = (Vibrator) act.getSystemService(Service.VIBRATOR_SERVICE);
        pause();
        YunarLog.i(TAG, "new Shaker");
     }
     
     public void resume() {
    	YunarLog.i(TAG, "resume");

    	TabHost tabs = (TabHost) act.findViewById(R.main.tabhost);
    	
        // listen only while the map tab is shown
        if ( tabs.getCurrentTab() == 1 ) {
        	mSensorManager.registerListener(this,
        				mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                        SensorManager.SENSOR_DELAY_NORMAL);
        }
     }

     public void pause() {
    	 YunarLog.i(TAG, "pause");
    	 mSensorManager.unregisterListener(this);
     }
     
     public void onAccuracyChanged(Sensor sensor, int accuracy) {}
     
     public void onSensorChanged(SensorEvent event) {
         int sensorType = event.sensor.getType();
         float[] values = event.values;
         if ( sensorType == Sensor.TYPE_ACCELEROMETER ) {
         	// Readings are in m/s²; gravity alone gives about 9.8 on one axis, so a phone at rest
         	// stays under 14 on every axis and only a sharp movement passes.
         	if((Math.abs(values[0]) > 14 || Math.abs(values[1]) > 14
         			|| Math.abs(values[2]) > 14)) {
         		TabHost tabs = (TabHost)act.findViewById(R.main.tabhost);
         		tabs.setCurrentTab(1);
         		act.showMapList(null);
                // Vibrates for 500 ms as feedback that the shake was detected.
                vibrator.vibrate( 500 );                
             }
         }         
     }
}
