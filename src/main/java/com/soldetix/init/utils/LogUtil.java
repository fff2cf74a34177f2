/*
 * Sends log messages to logcat under the tag "dysdk". When GdInit.isWriteLogToFile is set, it also
 * appends each message with a timestamp to log.txt in a Soldetix folder on external storage. The
 * file is written before the release check, so in release mode messages still reach the file but
 * skip logcat.
 */
package com.soldetix.init.utils;

import android.os.Environment;
import android.util.Log;

import com.soldetix.init.GdInit;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogUtil {
    public final static String TAG = "LOGWRITETOFILE";
    /**
     * Computed once when the class loads; the trailing separator makes logPath name the folder
     * itself.
     */
    public static String logPath = Environment.getExternalStorageDirectory() + File.separator + "Soldetix" + File.separator;

    public static void i(String msg) {
        if (GdInit.isWriteLogToFile) {
            writeFile(msg);
        }
        // This return only skips logcat; the file write above has already happened.
        if("release".equals(GdInit.mainRun))return;
        Log.i("dysdk", msg);
    }

    public static void e(String msg) {
        if (GdInit.isWriteLogToFile) {
            writeFile(msg);
        }
        if("release".equals(GdInit.mainRun))return;
        Log.e("dysdk", msg);
    }

    /**
     * Each call opens, appends to and closes the file, writing a line such as "yyyy-MM-dd
     * HH:mm:ss:" followed by the message. Any exception, such as missing storage access, is caught
     * and reported to logcat under TAG instead of reaching the caller.
     */
    public static void writeFile(String msg) {
        msg+="\n";
        try {
            new File(logPath).mkdirs();
            File file = new File(logPath, "log.txt");
            //时间
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date curDate = new Date(System.currentTimeMillis());
            String date = formatter.format(curDate);
            // Echoes every file-bound message to logcat under TAG, even in release mode.
            Log.i(TAG, msg);
            if (!file.exists()) {
                file.createNewFile();
            }
            // Opened in append mode, and try-with-resources closes the stream even when the write
            // fails.
            try (FileOutputStream outStream = new FileOutputStream(file, true)) {
                outStream.write((date + ":" + msg).getBytes());
                outStream.flush();
            }

        } catch (Exception e) {
            Log.e(TAG, "writeFile:"+e.toString());

        }
    }
}
