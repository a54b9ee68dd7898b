/*
 * Small helpers for the device ID module: an emptiness test, a main-process check, an API-level
 * check and a sleep that preserves the interrupt flag.
 */
package com.daldara.game.sdk.deviceid.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import java.util.List;

/**
 * 设备 ID 模块的工具方法
 */
public class Utils {

    /**
     * null、空字符串视为空
     */
    public static boolean isEmpty(Object object) {
        if (object == null) {
            return true;
        }
        // Only null and a zero-length CharSequence count as empty. A string of spaces, an empty
        // collection or any other object is not empty.
        if (object instanceof CharSequence) {
            return ((CharSequence) object).length() == 0;
        }
        return false;
    }

    /**
     * 是否运行在主进程（进程名等于包名）；取不到进程名时按主进程处理
     */
    public static boolean isMainProcess(Application application) {
        if (isEmpty(application)) {
            return false;
        }
        String processName = null;
        // Application.getProcessName is available from API 28 (P). On older versions, or when it
        // returns empty, the running process list is searched for this pid instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            processName = Application.getProcessName();
        }
        if (TextUtils.isEmpty(processName)) {
            try {
                ActivityManager am = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
                if (processes != null) {
                    int pid = Process.myPid();
                    for (ActivityManager.RunningAppProcessInfo info : processes) {
                        if (info.pid == pid) {
                            processName = info.processName;
                            break;
                        }
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // An unknown process name counts as the main process, so a failed lookup does not block
        // main-process work. Otherwise the name must equal the package name exactly, so a process
        // named with a ":suffix" after the package name is not main.
        return TextUtils.isEmpty(processName) || processName.equals(application.getPackageName());
    }

    public static boolean isAndroidM_23() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers can still see the interruption; the sleep
            // simply ends early in that case.
            Thread.currentThread().interrupt();
        }
    }
}
