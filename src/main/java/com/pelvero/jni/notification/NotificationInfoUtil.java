/*
 * Keeps scheduled notification data in the SharedPreferences file notification_info_preferences.
 * Each notification's text, id, trigger time and daily flag sit under keys ending in its id, and
 * notification_info_list holds id sets grouped by a sign, written as one-entry JSON objects each
 * followed by "&". handleNotificationId collects ids in the static mNotificationMap until
 * saveNotificationIds writes and clears it. Reads parse the list again and take the requested sign
 * together with sign 0. shareNotificationInfoUtil must run first to set the static preferences and
 * editor.
 */
package com.pelvero.jni.notification;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvero.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 长期推送
 * 
 */
public class NotificationInfoUtil implements NotificationConfig {
	private static NotificationInfoUtil sInstance = null;
	private static Context mContext = null;
	private static SharedPreferences notificationInfoSharedPreferences = null;
	private static SharedPreferences.Editor mPreferenceEditor = null;
	private static Map<Long,HashSet<Long>> mNotificationMap = new HashMap<Long,HashSet<Long>>();

	
	private NotificationEntity getNotificationEntity(long sign){
		NotificationEntity entity = new NotificationEntity();
		// Missing keys give an empty text, id -1, time 0 and a false daily flag.
		String alertBody = notificationInfoSharedPreferences.getString("notification_info_alberbody_" + sign, "");
		long notificationId = notificationInfoSharedPreferences.getLong("notification_info_id_" + sign, -1);
		long triggerTime = notificationInfoSharedPreferences.getLong("trigger_time_" + sign, 0);
		boolean notifyEveryday = notificationInfoSharedPreferences.getBoolean("notification_info_notifyeveryday_" + sign, false);
		entity.setAlertBody(alertBody);
		entity.setNotificationId(notificationId);
		entity.setTriggerTime(triggerTime);
		entity.setNotifyEveryday(notifyEveryday);
		return entity;
	}

	public static NotificationInfoUtil shareNotificationInfoUtil(Context context) {
		if (sInstance == null) {
			sInstance = new NotificationInfoUtil();
			mContext = context;
			notificationInfoSharedPreferences = context.getSharedPreferences("notification_info_preferences", Context.MODE_PRIVATE);
			mPreferenceEditor = notificationInfoSharedPreferences.edit();
		}
		return sInstance;
	}

	/**
	 * 将旧的推送消息清理
	 * @param sign
	 */
	public void cleanNotificationInfo(long sign){
			String mNotificationInfoList = notificationInfoSharedPreferences.getString("notification_info_list", "");
			Map<Long,HashSet<Long>> map = getNotificationIdMap(mNotificationInfoList);
			for(Iterator<Map.Entry<Long, HashSet<Long>>> it = map.entrySet().iterator(); it.hasNext();) {
				Map.Entry<Long, HashSet<Long>>item = it.next();
				// Removes the given sign and sign 0, then writes the rest back without merging.
				// Ids collected with handleNotificationId but not yet saved are discarded when the
				// map is replaced, and the per-id entries stay in storage.
				if (item.getKey().equals(sign) || item.getKey().equals(0L)) {
					it.remove();
				}
			}
			mNotificationMap = map;
			saveNotificationIds(false);

	}

	public Map<Long,HashSet<Long>> getNotificationIdMap(String notificationInfoList){
		Map<Long,HashSet<Long>> notificationIdListMap = new HashMap<>();

		int beginIndex = 0;
		String str;
		int splitIndex ;
		// Each segment ending in "&" is parsed on its own; text after the last "&" is ignored, and
		// a segment that fails to parse is skipped. For example, {"5":[1,2]}&{"0":[3]}& gives 5 to
		// {1,2} and 0 to {3}. An empty string gives an empty map, and a sign repeated in a later
		// segment replaces the earlier set.
		while ((splitIndex =notificationInfoList.indexOf("&",beginIndex)) >= 0){
			str = notificationInfoList.substring(beginIndex,splitIndex);
			beginIndex = splitIndex + 1;
			try {
				JSONObject jsonObject = new JSONObject(str);

				Iterator<String> keyIterator = jsonObject.keys();
				while (keyIterator.hasNext()){
					String key = keyIterator.next();
					String value = jsonObject.getString(key);
					if (value != null){
						HashSet<Long> tmpHashSet = new HashSet<>();
						JSONArray jsonArray = new JSONArray(value);
						for (int i = 0;i < jsonArray.length();i++){
							tmpHashSet.add(jsonArray.getLong(i));
						}
						notificationIdListMap.put(Long.parseLong(key),tmpHashSet);
					}

				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		return notificationIdListMap;
	}

	public HashSet<Long> getNotificationIds(long sign){
		HashSet<Long> tmpHashSet = new HashSet<>();
		String notificationInfoList = notificationInfoSharedPreferences.getString("notification_info_list", "");
		Map<Long,HashSet<Long>> notificationIdListMap = getNotificationIdMap(notificationInfoList);
		LogUtil.showLog(notificationIdListMap.toString());
		for (Long key: notificationIdListMap.keySet() ){
			// key is unboxed here, so this compares values; ids from the sign and from sign 0
			// merge into one set with duplicates dropped.
			if (key == sign || key == 0){
				for (long createdSign : notificationIdListMap.get(key)){
					tmpHashSet.add(createdSign);
				}
			}
		}

		return tmpHashSet;
	}

	public ArrayList<NotificationEntity> getNotificationInfoList(long sign){
		ArrayList<NotificationEntity> notificationEntities = new ArrayList<>();
		HashSet<Long> notificationIds = getNotificationIds(sign);
		// Entry order follows the HashSet and is not defined.
		for (long notificationId : notificationIds){
			notificationEntities.add(getNotificationEntity(notificationId));
		}
		return notificationEntities;
	}

	

	public boolean getNotifyFlag() {
		return notificationInfoSharedPreferences.getBoolean(
				"to_notify", false);
	}

	/**
	 * 记录推送id
	 * @param sign 标记
	 * @param notificationId 当前id
	 */
	public void handleNotificationId(long sign,long notificationId){
		HashSet<Long> tmpHashSet = mNotificationMap.get(sign);
		if (tmpHashSet == null){
			tmpHashSet = new HashSet<>();
			mNotificationMap.put(sign,tmpHashSet);
		}
		tmpHashSet.add(notificationId);
	}

	/**
	 * 保存所有推送id
	 * @param store 是否要和存入的数据合并
	 */
	public void saveNotificationIds(boolean store){
		StringBuilder saveNotificationIds = new StringBuilder();
		// With store set, stored signs absent from memory are added, while a sign found in both
		// keeps only the in-memory set. Stored {1:[10], 2:[20]} and memory {2:[30]} save as
		// {1:[10], 2:[30]}.
		if (store){
			String storeNotificationInfoList = notificationInfoSharedPreferences.getString("notification_info_list", "");
			Map<Long,HashSet<Long>> storeMap = getNotificationIdMap(storeNotificationInfoList);
			for(long storeKey : storeMap.keySet() ){

				if (!mNotificationMap.containsKey(storeKey)){
					mNotificationMap.put(storeKey,storeMap.get(storeKey));
				}
			}
		}
		for (long key : mNotificationMap.keySet() ){
			HashSet<Long> tmpHashSet = mNotificationMap.get(key);
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put(Long.toString(key),tmpHashSet);
				// Each sign becomes its own object followed by "&", the separator
				// getNotificationIdMap splits on.
				saveNotificationIds.append(jsonObject.toString() + "&");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		LogUtil.showLog("保存推送数据 " + saveNotificationIds.toString());
		// This commit also writes any values setNotificationInfo staged on the same editor.
		mPreferenceEditor.putString("notification_info_list", saveNotificationIds.toString()).commit();
		// The map starts empty again, so ids must be collected anew before the next save.
		mNotificationMap.clear();
	}

	
	public void setNotificationInfo(long id ,String alertBody , long triggerTime , boolean notifyEveryday){
		
		// These values are only staged on the shared editor; they reach storage at the next commit
		// by setNotifyFlag or saveNotificationIds.
		mPreferenceEditor.putLong("notification_info_id_" + id, id);
		mPreferenceEditor.putString("notification_info_alberbody_" + id, alertBody);
		mPreferenceEditor.putLong("trigger_time_" + id, triggerTime);
		mPreferenceEditor.putBoolean("notification_info_notifyeveryday_" + id, notifyEveryday);
	}

	public void setNotifyFlag(boolean flag) {
		
		mPreferenceEditor.putBoolean("to_notify", flag).commit();
	}
	
}
