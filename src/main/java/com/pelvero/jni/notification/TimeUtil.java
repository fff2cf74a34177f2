/*
 * Converts between wall-clock strings and epoch milliseconds in the default time zone, and
 * computes the next trigger for daily, weekly and delayed notifications. Dates and times are
 * joined with no separator, as in "yyyy-MM-dd" followed by "kk:mm:ss", and both formatters are
 * shared static instances. A parse failure prints its stack trace and leaves the result at 0, or
 * at the base value built so far.
 */
package com.pelvero.jni.notification;

import android.annotation.SuppressLint;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat") public class TimeUtil {
	
	static final SimpleDateFormat dayFormatter = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * kk counts hours 1–24, so midnight formats as 24. On parsing, 24 is read as hour 0.
	 */
	static final SimpleDateFormat dateTimeFormatter = new SimpleDateFormat("yyyy-MM-ddkk:mm:ss");
	static String TAG = "cocos2d-x debug(java)";
	
	/**一小时（毫秒）*/
	public static final long millisecondsOneHour = 60*60*1000;
	/**一天（毫秒）*/
	public static final long millisecondsOneDay = millisecondsOneHour*24;
	
	static final String DAY_FORMAT = "yyyy-MM-dd";
	static final String TIME_FORMAT = "kk:mm:ss";
	
	//返回值为1~7  7 为星期日， 1 为星期一
	public static int getDayOfWeek() {
	       Calendar cal = Calendar.getInstance();
	       cal.setTime(new Date(System.currentTimeMillis()));
	       // Calendar numbers Sunday as 1 and Saturday as 7. Subtracting 1 makes Monday 1, and
	       // Sunday's 0 is remapped to 7.
	       int i = cal.get(Calendar.DAY_OF_WEEK) - 1;
	       if (i == 0) {
	           i = 7;
	       }
	       return i;
    }
	
	//获取处理后的通知时间
	public static long getPlanTriggerTime(long addTime,String invalidStartTime,int invalidLength ){
		Date date = new Date(addTime);
		String dateStr = dayFormatter.format(date);
		//获取要延迟的下一天是否是一个gap天
		long nextDayStartTime = TimeUtil.time2milliSecond(dateStr+invalidStartTime);
		nextDayStartTime += invalidLength * millisecondsOneHour;
		// The window that started the previous day may still run early in the morning; a trigger
		// inside it moves to its end.
		long prevDayStartTime = time2milliSecond(dayFormatter.format(new Date(addTime - millisecondsOneDay))+invalidStartTime);
		// With the same window, a target at 03:00 falls between yesterday's 22:00 and today's
		// 06:00, so it moves to 06:00.
		if(addTime >= prevDayStartTime && addTime <= prevDayStartTime + invalidLength * millisecondsOneHour){
			addTime = prevDayStartTime + invalidLength * millisecondsOneHour;
		}
		
		// A target at 23:30 lies in today's window and moves to 06:00 the next day. A target at
		// 12:00 lies in neither window and is returned unchanged.
		if(addTime >= time2milliSecond(dateStr+invalidStartTime) && addTime <=  nextDayStartTime){
			addTime = nextDayStartTime;
		}
		
		return addTime;
	}

	//通过毫秒数 返回 xxxx-xx-xxxx:xx:xx  的格式
	public static String millisecond2TimeString(long timeMillisecond){
	    Date date = new Date(timeMillisecond);
		String timeStr = dateTimeFormatter.format(date);
	    
	    return timeStr;
	}
	
	//general time is 2015-11-1112:11:11
	public static long time2milliSecond(String time){
		Date date;
        long timeMillisecond = 0;
        
		try {
			date = dateTimeFormatter.parse(time);
			timeMillisecond = date.getTime();
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return timeMillisecond;
	}
	
	//general timeOfDay is 12:11:11
	public static long time2milliSecond(String timeOfDay,NotificationConfig.IntervalTriggerType mode){
		Date date;
        long timeMillisecond = 0;
        
		try {
			date = new Date();
			String time = dayFormatter.format(date);
			
			timeMillisecond = dateTimeFormatter.parse(time+timeOfDay).getTime();
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		//如果当前时间大于 触发时间  则把触发时间推到明天
		if(System.currentTimeMillis() < timeMillisecond){
			Log.i(TAG, "the trigger time is not past");
			return timeMillisecond;
		}
		else{
			// Any mode other than kIntervalDay takes the larger, weekly offset.
			if(mode == NotificationConfig.IntervalTriggerType.kIntervalDay){
				Log.i(TAG, "the trigger time is  past ,add 24 hour repeat");
				timeMillisecond += millisecondsOneDay;
			}
			else{
				Log.i(TAG, "the trigger time is  past ,add 7 day repeat");
				timeMillisecond += 604800000;
			}
			
			return timeMillisecond;
		}
        
	}

	// if weekDay < day counts of today . add week to weekDay milliSecond
	private static long time2milliSecondWeek(String timeOfDay,boolean needAddWeek){
		Date date;
        long timeMillisecond = 0;

		try {
			date = new Date();
			String time = dayFormatter.format(date);
			
			timeMillisecond = dateTimeFormatter.parse(time+timeOfDay).getTime();
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// Pushes today's time to the same weekday of the following week.
		if(needAddWeek){
			timeMillisecond += 604800000;
		}

		return timeMillisecond;
	}
	
	public static long weekDayToMilliSecond(String timeOfDay,String weekDay){
		long timeMillisecond = 0;
		
		try{
			int inputWeekDay = Integer.parseInt(weekDay);
			int currentWeekDay = getDayOfWeek();
			
			//如果今天和正好是这天 则返回今天的 时间段
			if(currentWeekDay == inputWeekDay){
				// On the same weekday, the trigger is today's time if it is still ahead, otherwise
				// the same time a week later.
				timeMillisecond = TimeUtil.time2milliSecond(timeOfDay,NotificationConfig.IntervalTriggerType.kIntervalWeek);
			}
			
			//如果输入 天数大于今天 ，则返回 本星期对应的天
			else if(currentWeekDay < inputWeekDay){
			
				// Later this week. For example, on Wednesday (3) with input 5, the result is
				// today's time plus 2 days, even if today's time is already past.
				timeMillisecond = (inputWeekDay - currentWeekDay )*millisecondsOneDay + TimeUtil.time2milliSecondWeek(timeOfDay,false);
			}
			
			//如果输入的 天数比较今天小，那么返回得是下周的 输入天
			else{
				// Earlier weekday, so the trigger lands next week. For example, on Wednesday (3)
				// with input 1, it is today's time plus a week minus 2 days, which is next Monday.
				timeMillisecond = TimeUtil.time2milliSecondWeek(timeOfDay,true) - (currentWeekDay - inputWeekDay )*millisecondsOneDay;
			}
			
		}
		catch(Exception e){
			e.printStackTrace();
			
		}
		return timeMillisecond;
	}
	
}
