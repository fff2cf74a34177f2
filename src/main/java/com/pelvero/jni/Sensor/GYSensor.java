/*
 * Sends device sensor readings to native code as JSON strings. init must run first, because it
 * sets the static SensorManager and the map that registerSensor and unregisterSensor use. One
 * shared listener instance is registered per requested sensor type, and the map keyed by type
 * stops a type from being registered twice. Each reading becomes an object holding "type" and
 * value1 to valueN, and that object is passed through NativeCallbackManager under the sensor
 * action.
 */
package com.pelvero.jni.Sensor;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.pelvero.LogUtil;
import com.pelvero.usersystem.UserSystemConfig;
import com.pelvero.utils.NativeCallbackManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GYSensor implements SensorEventListener{
	static GYSensor mGYSensor;
	static SensorManager  mSensorManager;
	static Map<Integer, Sensor>  mSensorMap;
	static Activity mActivity;
	
	public static GYSensor getInstance(){
		if (mGYSensor == null) {
			mGYSensor = new  GYSensor();
		}
		
		
		return  mGYSensor;
	}
	
	public static void registerSensor(int sensorType){
		
		
		if (mSensorMap.containsKey(sensorType)) {
			LogUtil.showLog("已经注册过传感器了，类型为: " + sensorType);
			return ;
		}
		
		// getDefaultSensor returns null when the device lacks that type; nothing is stored then,
		// so a later call can try again.
		Sensor mSensor = mSensorManager.getDefaultSensor(sensorType);
		if (mSensor ==null ) {
			LogUtil.showLog("获取传感器失败，类型为: " + sensorType);
			return ;
		}
		
		// The Sensor is kept in the map because unregisterListener needs the same object, and
		// unregisterSensor looks it up by type.
		mSensorMap.put(sensorType, mSensor);
		mSensorManager.registerListener(GYSensor.getInstance(), mSensor, SensorManager.SENSOR_DELAY_GAME);
	}
	
	public static void unregisterSensor(int sensorType){
		
		Sensor mSensor = mSensorMap.get(sensorType);
		if (mSensor == null) {
			LogUtil.showLog("取消感器失败，类型为: " + sensorType);
			return ;
		}
		
		mSensorMap.remove(sensorType);
		mSensorManager.unregisterListener(GYSensor.getInstance(), mSensor);
	}
	
	public  void init(Activity activity) {
		mActivity = activity;
		mSensorManager = (SensorManager) mActivity.getSystemService(mActivity.SENSOR_SERVICE);
		mSensorMap = new HashMap<>();
		
	}
	
	@Override
	public void onSensorChanged(SensorEvent event) {

		if (event.sensor == null) {
			return ;
		}
		
		JSONObject jsonObject = new JSONObject();
		int type = event.sensor.getType();
		try {
			jsonObject.put("type", type);
			for (int i = 0; i < event.values.length; i++) {
				// Values are strings with three decimals under Locale.US, so the decimal separator
				// is always a dot: readings {0.1234, -9.81} give value1 "0.123" and value2
				// "-9.810".
				jsonObject.put("value" +(i+1), String.format(Locale.US, "%.3f", event.values[i])) ;
			}
			
			
			NativeCallbackManager.getInstance().nativeCallback(UserSystemConfig.USAction.kActionSensor, jsonObject.toString()) ;
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
	
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
	
	public native void sensorNotify(String jsonValue);
}
