/*
 * Works out the display's notch size and screen size for the current device and publishes them as
 * a JSON string in the static notchInfo field. On API 28 and later it reads the platform cutout
 * from the window insets, deferred until the decor view is attached. On older releases it probes
 * system classes, properties, resources and features chosen by the lower-cased brand string. Each
 * path fills a Rect whose right and bottom start as the screen width and height, then formats
 * left, top, right, bottom and a corner radius as comma-separated integers under the key "notch".
 * On the newer path notchInfo is set only once the posted task runs, after setCutoutSize has
 * returned.
 */
package com.pelvero.extensions;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.pelvero.LogUtil;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DisplayCutoutUtil {

    /**
     * Stays null until a run finishes formatting, and each later run replaces it; on API 28+ it is
     * written later on the UI thread, not before setCutoutSize returns.
     */
    public static String notchInfo;

    /**
     * 设置刘海参数
     */
    public static void setCutoutSize(final Activity activity) {
        // These values are only logged; of the Build fields, just BRAND and DEVICE affect the
        // result, and both are read again below.
        LogUtil.showLog("ID:" + Build.ID);
        LogUtil.showLog("DISPLAY:" + Build.DISPLAY);
        LogUtil.showLog("PRODUCT:" + Build.PRODUCT);
        LogUtil.showLog("DEVICE:" + Build.DEVICE);
        LogUtil.showLog("MANUFACTURER:" + Build.MANUFACTURER);
        LogUtil.showLog("BRAND:" + Build.BRAND);
        LogUtil.showLog("MODEL:" + Build.MODEL);
        LogUtil.showLog("BOOTLOADER:" + Build.BOOTLOADER);
        LogUtil.showLog("HARDWARE:" + Build.HARDWARE);

        // Lower-cased once so the substring brand checks below ignore case; it is final because
        // the posted Runnable reads it.
        final String brand = Build.BRAND.toLowerCase();
        final DisplayMetrics metrics = new DisplayMetrics();
        // Fills metrics with the default display's size; widthPixels and heightPixels become the
        // right and bottom of the reported rectangle on both paths.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            // Short-edges mode lets the window draw into the cutout on the short edges, so the
            // window's insets carry the cutout that is read below.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(lp);

            final View decorView = activity.getWindow().getDecorView();
            // getRootWindowInsets returns null until the view is attached, so the read is posted
            // to run later on the view's thread.
            decorView.post(new Runnable() {

                @Override
                public void run() {
                    // Left and top start at 0, so when insets or a cutout are missing, or the
                    // setting below turns the cutout off, the output is "0,0,width,height,0".
                    Rect safeInset = new Rect(0, 0, metrics.widthPixels, metrics.heightPixels);
                    WindowInsets insets = decorView.getRootWindowInsets();
                    if (insets != null) {
                        DisplayCutout displayCutout = insets.getDisplayCutout();
                        if (displayCutout != null) {
                            // When the global setting "force_black" equals 1 (0 if absent) on the
                            // matching brand, the cutout is ignored and the zero left and top are
                            // kept.
                            if (brand.contains("xiaomi") &&
                                    Settings.Global.getInt(activity.getContentResolver(), "force_black", 0) == 1) {
                                LogUtil.showLog("小米手动关闭了刘海屏111");
                            } else {
                                LogUtil.showLog("SafeInsetLeft:" + displayCutout.getSafeInsetLeft());
                                LogUtil.showLog("SafeInsetRight:" + displayCutout.getSafeInsetRight());
                                LogUtil.showLog("SafeInsetTop:" + displayCutout.getSafeInsetTop());
                                LogUtil.showLog("SafeInsetBottom:" + displayCutout.getSafeInsetBottom());
                                // This value is replaced by the first bounding rectangle's width
                                // when one exists; it survives only when the rectangle list is
                                // empty.
                                safeInset.top = displayCutout.getSafeInsetLeft();

                                // Only the first bounding rectangle is used, since the loop breaks
                                // after one pass. Its width goes into top and its height into
                                // left, so a 560 by 89 cutout on a 1080 by 2248 display yields
                                // "89,560,1080,2248,0".
                                List<Rect> rects = displayCutout.getBoundingRects();
                                if (rects == null || rects.size() == 0) {
                                    LogUtil.showLog("Not cutout display!");
                                } else {
                                    LogUtil.showLog("ScreenNum:" + rects.size());
                                    // 只取第一个刘海区域
                                    for (Rect rect : rects) {
                                        LogUtil.showLog("CutoutWidth：" + rect.width());
                                        LogUtil.showLog("CutoutHeight：" + rect.height());
                                        safeInset.top = rect.width();
                                        if (safeInset.top <  rect.width()) {
                                            safeInset.top = rect.width();
                                        }
                                        safeInset.left = rect.height();
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    JSONObject json = new JSONObject();
                    try {
                        // The fifth field is the corner radius, which is always 0 on this path.
                        String cutoutInfo = String.format("%d,%d,%d,%d,%d",
                                safeInset.left,
                                safeInset.top,
                                safeInset.right,
                                safeInset.bottom,
                                0
                        );
                        json.put("notch", cutoutInfo);
                        notchInfo = json.toString();
                    } catch (JSONException e) {
                        // A failed put leaves notchInfo at its previous value.
                        e.printStackTrace();
                    }
                }

            });
        } else {
            // Left and top receive the notch width and height once found, while right and bottom
            // hold the screen size; cornerRadius is changed only by the last brand branch.
            Rect cutout = new Rect(0, 0, metrics.widthPixels, metrics.heightPixels);
            int cornerRadius = 0;

            // The brand branches are exclusive and checked in order; a brand matching none reports
            // "0,0,width,height,0".
            if (brand.contains("xiaomi")) {
                //小米手动关闭了刘海屏
                if (Settings.Global.getInt(activity.getContentResolver(), "force_black", 0) == 1) {
                    LogUtil.showLog("小米手动关闭了刘海屏222");
                } else {
                    // The system-properties class is not in the public SDK, so it is loaded and
                    // its static getInt(String, int) is called through reflection. invoke gets the
                    // Class object as receiver, which is ignored for a static method, and the
                    // default 0 comes back when the property is unset.
                    ClassLoader classLoader = activity.getClassLoader();
                    try {
                        Class SystemProperties = classLoader.loadClass("android.os.SystemProperties");
                        //参数类型
                        Class[] typeArgs = new Class[2];
                        typeArgs[0] = String.class;
                        typeArgs[1] = int.class;
                        //参数
                        Object[] valueArgs = new Object[2];
                        valueArgs[0] = "ro.miui.notch";
                        valueArgs[1] = 0;
                        // 方法名
                        Method getInt = SystemProperties.getMethod("getInt", typeArgs);
                        // 是否包含
                        Integer hasNotchInteger = (Integer) getInt.invoke(SystemProperties, valueArgs);
                        LogUtil.showLog("是否有刘海屏: " + hasNotchInteger);
                        // Only the value 1 counts as a notch; unboxing a null result would throw
                        // and be caught below.
                        boolean hasNotch = hasNotchInteger == 1;
                        if (hasNotch) {
                            // getIdentifier returns 0 when the framework has no such dimension, so
                            // each lookup is guarded and a missing one leaves that field at 0.
                            int notchWidthId = activity.getResources().getIdentifier("notch_width", "dimen", "android");
                            if (notchWidthId > 0) {
                                cutout.left = activity.getResources().getDimensionPixelSize(notchWidthId);
                            }
                            int notchId = activity.getResources().getIdentifier("notch_height", "dimen", "android");
                            if (notchId > 0) {
                                cutout.top = activity.getResources().getDimensionPixelSize(notchId);
                            }

                            // The per-device table is used only when no height came from
                            // resources. It is matched against Build.DEVICE, so for DEVICE
                            // "sirius" left becomes 540 and top 85, while an unlisted device keeps
                            // 0 and 0.
                            if (cutout.top == 0) {
                                // 按机型代号查找刘海区域的宽度、高度
                                HashMap<String, Rect> infos = new HashMap<>();
                                infos.put("dipper", new Rect(560, 89, 0, 0));
                                infos.put("sirius", new Rect(540, 85, 0, 0));
                                infos.put("ursa", new Rect(560, 89, 0, 0));
                                infos.put("equuleus", new Rect(560, 89, 0, 0));
                                infos.put("platina", new Rect(296, 82, 0, 0));
                                infos.put("beryllium", new Rect(588, 86, 0, 0));
                                infos.put("sakura", new Rect(352, 89, 0, 0));
                                for (HashMap.Entry<String, Rect> entry : infos.entrySet()) {
                                    if (Build.DEVICE.equals(entry.getKey())) {
                                        cutout.left = entry.getValue().left;
                                        cutout.top = entry.getValue().top;
                                        break;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any reflection or resource failure is swallowed, leaving whatever left
                        // and top were already set.
                        e.printStackTrace();
                    }
                }
            } else if (brand.contains("huawei")) {
                ClassLoader classloader = activity.getClassLoader();
                try {
                    // loadClass throws rather than returning null when the class is absent; that
                    // exception, like a failed invoke or cast, is caught below with the rectangle
                    // unchanged.
                    Class HwNotchScreenFlag = classloader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
                    if (null != HwNotchScreenFlag) {
                        Method HasNotchInScreen = HwNotchScreenFlag.getMethod("hasNotchInScreen");
                        boolean hasNotch = (boolean) HasNotchInScreen.invoke(HwNotchScreenFlag);
                        if (hasNotch) {
                            Method MethodGetSize = HwNotchScreenFlag.getMethod("getNotchSize");
                            // Index 0 of the returned array is stored as left and index 1 as top.
                            int[] ret = (int[]) MethodGetSize.invoke(HwNotchScreenFlag);
                            cutout.left = ret[0];
                            cutout.top = ret[1];
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (brand.contains("oppo")) {
                //查看是否有刘海屏
                boolean hasNotch = activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
                // The feature only tells whether a notch exists; the size set here is a fixed 324
                // by 80 pixels whatever the density.
                if (hasNotch) {
                    cutout.left = 324;
                    cutout.top = 80;
                }
            } else if (brand.contains("vivo")) {
                try {
                    ClassLoader classloader = activity.getClassLoader();
                    Class FtFeature = classloader.loadClass("android.util.FtFeature");
                    if (FtFeature != null) {
                        boolean hasNotch;
                        Method method = FtFeature.getMethod("isFeatureSupport", int.class);
                        // Each isFeatureSupport call takes an integer flag. A true result for this
                        // one sets the notch size, and the second query below sets the corner
                        // radius.
                        hasNotch = (boolean) method.invoke(FtFeature, 0x00000020);
                        if (hasNotch) {
                            float density = activity.getResources().getDisplayMetrics().density;
                            // Converts dp to pixels, rounding to nearest: at density 3.0,
                            // 100*3+0.5 = 300.5 truncates to 300 and 27*3+0.5 = 81.5 to 81.
                            cutout.left = (int) (100 * density + 0.5);
                            cutout.top = (int) (27 * density + 0.5);
                        }
                        boolean mIsVivoRoundCorner;
                        method = FtFeature.getMethod("isFeatureSupport", int.class);
                        mIsVivoRoundCorner = (boolean) method.invoke(FtFeature, 0x00000008);
                        if (mIsVivoRoundCorner) {
                            float density = activity.getResources().getDisplayMetrics().density;
                            // At density 3.0 this is (int) 72.5 = 72 pixels, reported as the fifth
                            // field.
                            cornerRadius = (int) (24 * density + 0.5);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            JSONObject json = new JSONObject();
            try {
                // Unlike the newer path, the fifth field carries cornerRadius, which is nonzero
                // only when the last brand branch found rounded corners.
                String cutoutInfo = String.format("%d,%d,%d,%d,%d",
                        cutout.left,
                        cutout.top,
                        cutout.right,
                        cutout.bottom,
                        cornerRadius
                );
                json.put("notch", cutoutInfo);
                notchInfo = json.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
