/*
 * Catches uncaught exceptions for the whole process, builds a text report from app version
 * details, every Build field and the stack trace, then posts it to a crash endpoint and writes it
 * to a log file. init must run first, because uncaughtException uses the Context stored there to
 * look up package info. The report is assembled in mInfoMap, which lives as long as the singleton,
 * so a later crash overwrites earlier values under the same keys.
 */
package com.soldetix.init.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Replaces the process-wide default handler; after reporting, the crash goes on to the handler it
 * replaced, so the platform's usual crash handling still ends the app.
 */
public class CrashCatchHandler implements Thread.UncaughtExceptionHandler {

    /**
     * LinkedHashMap keeps insertion order, so the package details print before the Build fields in
     * the report.
     */
    private final Map<String, String> mInfoMap = new LinkedHashMap<>();

    private static volatile CrashCatchHandler INSTANCE;
    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashCatchHandler() {
    }

    public static CrashCatchHandler getInstance() {
        if (INSTANCE == null) {
            synchronized (CrashCatchHandler.class) {
                if (INSTANCE == null) {
                    INSTANCE = new CrashCatchHandler();
                }
            }
        }
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context;
        // Skipping when the current default is already this handler stops a repeated init from
        // storing itself as mDefaultHandler, which would make uncaughtException call itself
        // without end.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        // Runs on the crashing thread; collecting, posting and writing the log all finish before
        // control passes to the earlier handler.
        collectDeviceInfo(mContext);
        String log = getCrashLog(e);
        postService(log);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, e);
        }
    }

    private void collectDeviceInfo(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                String versionName = pi.versionName == null ? "null"
                        : pi.versionName;
                // versionName may be null and is then written as the text "null"; versionCode is
                // turned into text by string concatenation.
                String versionCode = pi.versionCode + "";
                mInfoMap.put("包名", pi.applicationInfo.packageName);
                mInfoMap.put("版本名", versionName);
                mInfoMap.put("版本号", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            mInfoMap.put("收集设备信息出错", e.toString());
        }

        // Reads every static field declared on Build through reflection; a field whose value is
        // null throws on toString and is logged under the error key, and each such error replaces
        // the previous one because they share that key.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                mInfoMap.put(field.getName(), field.get(null).toString());
            } catch (Exception e) {
                mInfoMap.put("收集设备信息出错", e.toString());
            }
        }
    }

    private String getCrashLog(Throwable e) {
        // 在日志最上面添加设备信息
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry: mInfoMap.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key).append("：").append(value).append("\n");
        }
        // 异常信息
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        e.printStackTrace(printWriter);
        // The direct cause is printed again as its own trace after the full trace of e.
        Throwable cause = e.getCause();
        if (cause != null) {
            cause.printStackTrace(printWriter);
        }
        printWriter.close();
        sb.append(writer.toString());
        return sb.toString();
    }

    private void postService(String log) {
        // 上报服务器
        if (log != null) {
            try {
                // The log is URL-encoded as UTF-8 and sent as a crashInfo parameter with a leading
                // ampersand and no callback; the raw, unencoded log is what goes to the file.
                String encodedLog = URLEncoder.encode(log, "utf-8");
                String param = "&crashInfo=" + encodedLog;
                HttpHelper.getInstance().post("crash", param,null);
                LogUtil.writeFile(log);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

}
