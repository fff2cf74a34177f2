/*
 * Schedules, fires and cancels local notifications for the game. setContext must run first: it
 * stores the Activity context and the shared NotificationInfoUtil, and every static entry point
 * casts or dereferences them. The add methods run on the UI thread and only act while
 * getNotifyFlag() is false. Each one builds an id, computes a trigger time with TimeUtil and
 * stores the entry through setNotificationInfo. When the app leaves the foreground,
 * switchToBackstage calls native code on the GL thread. The push and stop paths start AlarmService
 * with an action ordinal, a sign and the main activity path.
 */
package com.pelvero.jni.notification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelvero.LogUtil;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxPushInterface;

public class PushNotificationCenter implements NotificationConfig,Cocos2dxPushInterface{
	
		private static PushNotificationCenter sInstance;
		
		private static Context sContext;
		private static String TAG = "cocos2d-x debug(java)";
		
		private static NotificationInfoUtil notificationInfoUtil;
		
		/**
		 * Counter shared by every add method. It starts at -1 and is incremented before each use,
		 * so the first notification of the process gets 0 and -1 means nothing was added yet.
		 */
		protected static int notificationId = -1; 
		
		private static String invalidStartTime = "00:00:00";
		/**
		 * Quiet window used by addLocalNotificationSinceTime. Its length is in hours, because
		 * TimeUtil multiplies it by millisecondsOneHour. With the default length of 0, only a
		 * trigger exactly at the start instant is affected.
		 */
		private static int invalidLength = 0; 
		
		/**
		 * Holds the trigger computed last. It is written and read inside the same runnable right
		 * before being stored, so it carries nothing between calls.
		 */
		protected static long triggerMilliSecond;

		public static void active(int sign){
			
			LogUtil.logI("推送标记111"+sign);
			((Activity)sContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
				// Nothing to push unless some add method has run since the process started.
				if(notificationId == -1){
					Log.i(TAG, "没有可推送的消息");
					return;
				}
				
				LogUtil.logI("推送标记222");
				//我在前台！
				if(notificationInfoUtil.getNotifyFlag() == false){
					
					//将通知id存放在此，然后置为true
					notificationInfoUtil.saveNotificationIds(true);
					//调到后台去 抛出 通知
					toPushNotification(sContext,sign);
				}
				
			}});
			

		}
		
		public static native void nativePushNotification();
 		
		static public PushNotificationCenter getInstance() { 
			if(sInstance == null) { 
				sInstance = new PushNotificationCenter(); 
			}             

			return sInstance;
		}
		
		//设置 此次Activity运行期间 不可推送的时间段
		public static void setInvalidNotificationTimeInterval(final String startTime, final int length){
			
			((Activity)sContext).runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					//如果还在前台！
					if(notificationInfoUtil.getNotifyFlag() == false){
						Log.i(TAG, "==setInvalidNotificationTimeInterval== "+startTime);
						invalidStartTime = startTime;
						invalidLength = length;
					}
				}
			});
			
			
		}
		
		//增加距离下次打开APP 的通知
		public static void addLocalNotificationAtNextTime(final String time, final String title, final String weekDays,final int sign){

			((Activity)sContext).runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					boolean isDaily = false;
					
					Log.i(TAG, "weekDays is "+weekDays);
					Log.i(TAG, "sign is "+sign);
					//如果为空则为每天都提醒
					if(weekDays == null||weekDays.equals("")){
						isDaily = true;
					}
					
					//如果还在前台！
					if(notificationInfoUtil.getNotifyFlag() == false){
						
						Log.i(TAG, "push time is "+time);
						
						if(isDaily){
							notificationId++;
							// The sign is spread by 200 and the counter is added to it. For
							// example, with sign 2, the first call gives 0+400=400 and the next
							// gives 401.
							long longSign = notificationId+sign*200;
							notificationInfoUtil.handleNotificationId(sign,longSign);
							
							// Today's time of day, moved one day later if it is not still ahead of
							// now.
							triggerMilliSecond = TimeUtil.time2milliSecond(time,IntervalTriggerType.kIntervalDay);
							
							notificationInfoUtil.setNotificationInfo(longSign,title,triggerMilliSecond,isDaily);
							
						}
						else{
							// weekDays is a comma list of day numbers 1–7, Monday=1 and Sunday=7,
							// as returned by getDayOfWeek. Each day gets its own id and its own
							// trigger. A non-numeric day yields trigger 0, because
							// weekDayToMilliSecond catches the parse error.
							for(String day : weekDays.split(",")){
								notificationId++;
								long longSign = notificationId+sign*200;
								notificationInfoUtil.handleNotificationId(sign,longSign);
								
								triggerMilliSecond = TimeUtil.weekDayToMilliSecond(time,day);
								
								notificationInfoUtil.setNotificationInfo(longSign,title,triggerMilliSecond,isDaily);
							}
						}

					}
				}
			});
			

		}
		
		//增加从某时刻开始的间隔通知
		public static void 	addLocalNotificationSinceTime(final int time, final String title,  final int sign){
			// The long literal makes the multiply run in long arithmetic, so delays above about
			// 2.1 million seconds do not wrap around as an int product would.
			long msLater = time*1000L;
			((Activity)sContext).runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					//如果还在前台！
					if(notificationInfoUtil.getNotifyFlag() == false){
						Log.i(TAG, "==addLocalNotificationSinceTime== "+msLater);
						Log.i(TAG, "sign is "+sign);
						// Shifts the target to the end of the quiet window if it falls inside one,
						// whether that window started today or yesterday.
						triggerMilliSecond = TimeUtil.getPlanTriggerTime(System.currentTimeMillis()+msLater, invalidStartTime, invalidLength);
						
						notificationId++;
						long longSign = notificationId+sign*200;
						notificationInfoUtil.handleNotificationId(sign,longSign);
						notificationInfoUtil.setNotificationInfo(longSign,title,triggerMilliSecond,false);

						
					}
				}
			});
		}
		
		
		//处理回到后台 发出通知问题~
		public static void toPushNotification(Context context,long sign) {
			
			// Guards calls made before setContext has created the util.
			if(notificationInfoUtil == null) return;
			//如果处于后台
			if(notificationInfoUtil.getNotifyFlag() == false){
				Intent pushService = new Intent(context, AlarmService.class);
				// The action travels as an enum ordinal, so AlarmService has to map it back with
				// the same NotificationActionType ordering.
				pushService.putExtra("notification_action", NotificationActionType.kPushNotification.ordinal());
				pushService.putExtra("notification_sign",sign);
	        	if(Cocos2dxHelper.sMainAcvityPath != null){
	        		Log.i(TAG, String.format("开始推送 toPushNotification %s",Cocos2dxHelper.sMainAcvityPath));
	        		pushService.putExtra("main_activity_path", Cocos2dxHelper.sMainAcvityPath);
	        	}
	            
				try{
					context.startService(pushService);
		            
		        } catch(Exception e){
		        	e.printStackTrace();
		        }
			}
			
		}
		
		
		//当回到前台时，取消所有推送扔
		public static void removeAllNotificationForLua(final int sign) {
			
				// Widened only to match the long sign parameter of toStopNotification.
				final long longSign = sign;
			
				((Activity)sContext).runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
																
						Log.i("cocos2d-x debug(java)" ,"==removeAllNotificationForLua==");
							
						toStopNotification(sContext,longSign);
						
						
                    }
				});
				
						
	        
	    }
		
		
		/**
		 * Sends the stop request only while the notify flag is set. Otherwise it just logs that
		 * the notifications are already cleared.
		 */
		public static void toStopNotification(Context context,long sign) {

			//如果处于前台  但是还在推送状态
			if(notificationInfoUtil != null && notificationInfoUtil.getNotifyFlag()){
				Intent stopService = new Intent(context, AlarmService.class);      
				stopService.putExtra("notification_action", NotificationActionType.kStopNotification.ordinal());
				stopService.putExtra("notification_sign", sign);
	        	if(Cocos2dxHelper.sMainAcvityPath != null){
	        		Log.i(TAG, String.format("停止推送 toStopNotification %s",Cocos2dxHelper.sMainAcvityPath));
	        		stopService.putExtra("main_activity_path", Cocos2dxHelper.sMainAcvityPath);
	        	}
	    		try{
	    			context.startService(stopService);
	    		}  
	    		
	    		catch(Exception e){
	    	    	e.printStackTrace();
	    	    }
			}
			else{
				Log.i(TAG,"推送已经清除过了");
			}

		}


		public void setContext(Context context){
			sContext = context;
			// Must run before any static method, since those cast sContext to Activity and use
			// notificationInfoUtil without a null check, except toPushNotification and
			// toStopNotification.
			notificationInfoUtil = NotificationInfoUtil.shareNotificationInfoUtil(sContext);
		}
		
		@Override
		public void switchToBackstage() {
			// The native callback is posted to the GL thread. When no context is set, the call is
			// only logged and dropped.
			if(sContext != null){
				 ((Cocos2dxActivity)sContext).runOnGLThread(new Runnable() {
			            @Override
			            public void run() {
				            nativePushNotification();
			            }
			        });
			}
			else{
				LogUtil.showLog("context not init in push");
			}
			
		}
		
}
