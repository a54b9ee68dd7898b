/*
 * Bundles helpers for an Android game SDK: form checks that show a long toast and return false at
 * the first broken rule, network and device queries, a progress dialog, parsing of an 18- or
 * 15-character ID number, and tester logging. One lazily built instance holds the shared state:
 * device identifiers filled by setInformation, cached version and model strings, and the dialog
 * opened by showProgress. A static timestamp limits how often the network-failure toast can
 * appear. The static helpers fmtNull, fmtInt and bean2json are called by other members, and
 * showTesterLog depends on setPlatformSdk having been called to be silenced.
 */
package com.daldara.game.sdk.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.daldara.game.common.util.CommonUtils;
import com.daldara.game.sdk.DaldaRaApplication;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.deviceid.bean.IdInfo;
import com.daldara.game.sdk.util.emulator.EasyProtectorLib;
import com.daldara.game.sdk.util.emulator.EmulatorCheckCallback;
import com.daldara.game.sdk.widget.WaitingDialog;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class Utils {

    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * partly built object.
     */
    private static volatile Utils sdkUtils;
    /**
     * Static, so the three-second throttle in checkNet applies across every caller; it starts at
     * 0, so the first failed check always toasts.
     */
    private static long lastShowTime;
    /**
     * Only the dialog opened by showProgress is kept here, so dissmissProgress can close just that
     * one.
     */
    private WaitingDialog waitingDialog;
    private String deviceIMEI;
    private String deviceADID;
    private String currentMAC;
    private String deviceOAID;
    private String userAgent;
    private boolean isPlatformSdk;
    private String testerLogTag = "BoRanBaseGame";
    /**
     * The string "0" marks "not read yet": getVersionCode and getVersionName query the package
     * manager while the value still equals it.
     */
    private String versionCode = "0";
    private String versionName = "0";
    private String phoneModel;

    private Utils() {
    }

    /**
     * Lazily created singleton with double-checked locking on a volatile field.
     */
    public static Utils getInstance() {
        if (sdkUtils == null) {
            synchronized (Utils.class) {
                if (sdkUtils == null) {
                    // The second null check inside the lock stops two threads that both saw null
                    // from each creating an instance.
                    sdkUtils = new Utils();
                }
            }
        }
        return sdkUtils;
    }

    /**
     * Sorts an age into five bands: below 1 gives "0", 1 to 7 gives "1", 8 to 15 gives "2", 16 or
     * 17 gives "3", and 18 or more gives "4". For example, 16 fails the first three tests and
     * returns "3". Negative ages fall into the first band.
     */
    public static String formatAgeMsg(int age) {
        String result = "0";
        if (age < 1) {
            result = "0";
        } else if (age < 8) {
            result = "1";
        } else if (age < 16) {
            result = "2";
        } else if (age < 18) {
            result = "3";
        } else {
            result = "4";
        }
        return result;
    }

    /**
     * bean转json
     */
    public static String bean2json(Object bean) {
        try {
            Map<String, String> map = new HashMap<>();
            // getDeclaredFields covers only the bean's own class, not its superclasses, and
            // includes static fields too.
            Field[] fields = bean.getClass().getDeclaredFields();
            for (Field field : fields) {
                boolean acc = field.isAccessible();
                try {
                    field.setAccessible(true);
                    // A null field becomes the text "null", which is not empty, so fmtNull keeps
                    // it; only an empty string becomes "".
                    String obj = String.valueOf(field.get(bean));
                    map.put(field.getName(), fmtNull(obj, ""));
                } catch (Throwable throwable) {
                } finally {
                    // Restores the original accessibility flag whether or not the read succeeded.
                    field.setAccessible(acc);
                }
            }
            // Every value goes into the JSON as a string, numbers included. Any failure before
            // this point, such as a null bean, makes the method return "".
            return new JSONObject(map).toString();
        } catch (Throwable ex) {
            return "";
        }
    }

    //判断字符串为空
    public static String fmtNull(String value, String defaultValue) {
        // Both null and "" count as empty and get the default.
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        } else {
            return value;
        }
    }

    public void checkApplication(Application application) {
        if (application instanceof DaldaRaApplication) {
        }
    }

    //Toast提示框
    public void toast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    //判断字符串是否为空
    public boolean isEmpty(String str) {
        if (null == str || "".equals(str)) {
            return true;
        } else {
            return false;
        }
    }

    //判断是否是手机号码
    public static boolean isPhone(String phone) {
        // The pattern has to match the whole string: one or more 1s, at least one more digit, then
        // nine digits. Any all-digit string of 11 or more characters that starts with 1 passes,
        // while a 10-digit string fails.
        Pattern pattern = Pattern.compile("1+[0-9]+[0-9]{9}");
        if (!TextUtils.isEmpty(phone)) {
            Matcher matcher = pattern.matcher(phone);
            return matcher.matches();
        }
        return false;
    }

    //验证用户名
    public boolean formatUser(Context context, String user) {
        if (TextUtils.isEmpty(user)) {
            toast(context, "请输入用户名");
            return false;
        } else if (user.contains(" ")) {
            toast(context, "用户名不能有空格");
            return false;
        }

        return true;
    }

    //验证手机号码
    public boolean formatPhone(Context context, String phone) {
        if (TextUtils.isEmpty(phone)) {
            toast(context, "请输入手机号");
            return false;
        } else if (!phone.matches("1+[0-9]+[0-9]{9}")) {
            toast(context, "请输入正确手机号");
            return false;
        }

        return true;
    }

    //验证手机验证码
    public boolean formatPhoneCode(Context context, String code) {
        if (TextUtils.isEmpty(code)) {
            toast(context, "请输入验证码");
            return false;
        } else if (code.length() != 4) {
            toast(context, "请输入正确的验证码");
            return false;
        }

        return true;
    }

    //判断手机密码
    public boolean formatPhonePassword(Context context, String pass) {
        if (TextUtils.isEmpty(pass)) {
            toast(context, "请输入密码");
            return false;
        } else if (pass.length() < 6 || pass.length() > 20) {
            toast(context, "密码长度应为(6-20位)");
            return false;
        }

        return true;
    }

    public boolean formatRePassword(Context context, String password, String rePass) {
        if (TextUtils.isEmpty(rePass)) {
            toast(context, "请再次输入密码");
            return false;
        } else if (!password.equals(rePass)) {
            toast(context, "密码不一致请重新输入");
            return false;
        }

        return true;
    }

    //判断用户名
    public boolean formatUserName(Context context, String code) {
        if (TextUtils.isEmpty(code)) {
            toast(context, "请输入账号");
            return false;
        } else if (code.length() < 6 || code.length() > 15) {
            toast(context, "账号长度应为(6-15位)");
            return false;
        }

        return true;
    }

    //判断真实姓名
    public boolean formatRealName(Context context, String realName) {
        if (TextUtils.isEmpty(realName)) {
            toast(context, "请输入真实姓名");
            return false;
        }

        return true;
    }

    //判断身份证号
    public boolean formatIdentify(Context context, String identify) {
        if (TextUtils.isEmpty(identify)) {
            toast(context, "请输入身份证号码");
            return false;
        }

        return true;
    }

    //判断网络连接状态
    public boolean checkNet(Context context) {
        if (hasConnectedNetwork(context)) {
            return true;
        } else if (System.currentTimeMillis() - lastShowTime > 3000) {
            toast(context, "网络连接失败，请检查您的网络");
            lastShowTime = System.currentTimeMillis();
        }

        return false;
    }

    public boolean hasConnectedNetwork(Context context) {
        boolean connected = false;
        // A null context or a missing connectivity service counts as offline rather than throwing.
        if (context != null) {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connMgr == null) {
                return false;
            }

            NetworkInfo activeNetInfo = connMgr.getActiveNetworkInfo();
            if (activeNetInfo != null && activeNetInfo.isConnected()) {
                connected = true;
            }
        }

        return connected;
    }

    //获取设备ID
    public String getDeviceId(Context context) {
        // Reads the saved ID first. Only the first call, or one made after the saved value was
        // cleared, computes an ID through CommonUtils and stores it.
        String deviceId = UtilSharedPreferences.getInstance(context).getDeviceId();
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = CommonUtils.getInstance().getDeviceId(context);
            UtilSharedPreferences.getInstance(context).savaDeviceId(context, deviceId);
        }
        return deviceId;
    }

    //自定义弹框
    public WaitingDialog getWaitingDialog(Context context, String msg) {
        // Returns a new dialog that is neither shown nor stored in the field, so dissmissProgress
        // never closes it; the caller owns it.
        WaitingDialog waitingDialog = new WaitingDialog(context);
        waitingDialog.setText(msg);
        return waitingDialog;
    }

    public void showProgress(Context context, String msg) {
        // The earlier dialog is closed before a new one replaces the field.
        dissmissProgress();
        waitingDialog = new WaitingDialog(context);
        waitingDialog.setText(msg);
        // A dialog created on the line above has not been shown yet, so this test is always true
        // here.
        if (!waitingDialog.isShowing()) {
            waitingDialog.show();
        }
    }

    public void dissmissProgress() {
        // A null field, before the first showProgress, is ignored.
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
    }

    /**
     * Returns true when every character equals the first, as in "aaaaaa". It reads charAt(0), so
     * the string must be non-empty; formatPass only calls it after the length check has ensured at
     * least 6 characters.
     */
    public boolean equalStr(String str) {
        boolean isSample = true;
        char s = str.charAt(0);
        for (int i = 0; i < str.length(); i++) {
            if (s != str.charAt(i)) {
                isSample = false;
            }
        }
        return isSample;
    }

    //登录密码验证
    public boolean formatPass(Context context, String pass) {
        // The checks run in a fixed order, and only the first failure is toasted: empty, then
        // spaces, then length 6 to 20, then all characters the same. For example, "111111" passes
        // the length test but fails the last one.
        if (TextUtils.isEmpty(pass)) {
            toast(context, "请输入密码");
            return false;
        } else if (pass.contains(" ")) {
            toast(context, "密码不能有空格");
            return false;
        } else if (pass.length() < 6 || pass.length() > 20) {
            toast(context, "密码要求6-20位之间");
            return false;
        } else if (Utils.getInstance().equalStr(pass)) {
            Utils.getInstance().toast(context, "密码太简单，请重新设置");
            return false;
        }

        return true;
    }

    //登录密码再次验证
    public boolean formatPassAgain(Context context, String pass, String passAgain) {
        if (TextUtils.isEmpty(pass)) {
            toast(context, "请输入密码");
            return false;
        } else if (pass.contains(" ")) {
            toast(context, "密码不能有空格");
            return false;
        } else if (pass.length() < 6 || pass.length() > 20) {
            toast(context, "密码要求6-20位之间");
            return false;
        } else if (!passAgain.equals(pass)) {
            toast(context, "两次输入不一致");
            return false;
        }

        return true;
    }


    //判断横竖屏
    public int getScreenOrientation(Activity activity) {
        // The numeric codes are 2 for landscape, 1 for portrait and 0 for any other configuration
        // value.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return 2;
        } else if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            return 1;
        } else {
            return 0;
        }
    }

    //获取网络信息
    public String getNetworkState(Context context) {
        String network = "UNKNOWN";
        // Unlike hasConnectedNetwork, this does not check the context or the manager for null.
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connMgr.getActiveNetworkInfo();
        if ((activeNetInfo != null) && (activeNetInfo.isConnected())) {
            // A connection that is neither Wi-Fi nor mobile, for example Ethernet, keeps the
            // "UNKNOWN" label.
            if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                network = "WIFI";
            } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                switch (activeNetInfo.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        network = "2G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        network = "2G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        network = "2G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        network = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        network = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        network = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        network = "2G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                        network = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                        network = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        network = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        network = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        network = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        network = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        network = "2G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        network = "4G";
                        break;

                    default:
                        // Unknown
                        String _strSubTypeName = activeNetInfo.getSubtypeName();
                        // A subtype missing from the switch above falls back to its name. The
                        // three names here map to "3G", and any other name is returned exactly as
                        // given.
                        if (_strSubTypeName.equalsIgnoreCase("TD-SCDMA") ||
                                _strSubTypeName.equalsIgnoreCase("WCDMA") ||
                                _strSubTypeName.equalsIgnoreCase("CDMA2000")) {
                            network = "3G";
                        } else {
                            network = _strSubTypeName;
                        }
                }
            }
        } else {
            network = "UNKNOWN";
        }
        return network;
    }

    //获取手机型号
    public String getPhoneModel() {
        if (TextUtils.isEmpty(phoneModel)) {
            // BRAND and MODEL are joined by a space character and cached, so later calls skip the
            // rebuild.
            phoneModel = Build.BRAND + ' ' + Build.MODEL;
        }
        return phoneModel;
    }

    //根据身份证号解析生日年龄性别
    public static Map<String, String> getBirAgeSex(String creNo) {
        int div;
        String birth = "";
        String sex = "";
        int age = 0;
        boolean valideCode = true;
        Calendar cal = Calendar.getInstance();
        // Only lengths 15 and 18 are checked character by character. The 18-character form skips
        // its last character, so a trailing X passes. Any other length leaves valideCode true but
        // matches neither branch below, which yields an empty birthday and sex with age "0".
        char[] number = creNo.toCharArray();
        if (number.length == 15) {
            for (int i = 0; i < number.length; i++) {
                if (valideCode) {
                    if (!Character.isDigit(number[i])) {
                        valideCode = false;
                    }
                } else {
                    // A non-digit is only acted on in the next loop pass. A bad character earlier
                    // on returns an empty map here, but one in the last checked position ends the
                    // loop with valideCode false, and the method then returns blank values
                    // instead.
                    return new HashMap<>();
                }
            }
        } else if (number.length == 18) {
            for (int i = 0; i < number.length - 1; i++) {
                if (valideCode) {
                    if (!Character.isDigit(number[i])) {
                        valideCode = false;
                    }
                } else {
                    return new HashMap<>();
                }
            }
        }

        if (valideCode && creNo.length() == 15) {
            // A 15-character number stores only two year digits, and the "19" prefix assumes a
            // 1900s birth. The date comes from positions 6 to 11.
            birth = "19" + creNo.substring(6, 8) + "-" + creNo.substring(8, 10) + "-"
                    + creNo.substring(10, 12);
            // The last three digits decide the sex by parity: even gives "F" and odd gives "M".
            div = Integer.parseInt(creNo.substring(creNo.length() - 3, creNo.length()));
            if (div % 2 == 0) {
                sex = "F";
            } else {
                sex = "M";
            }
            age = ageAt(cal, Integer.parseInt("19" + creNo.substring(6, 8)),
                    Integer.parseInt(creNo.substring(8, 10)), Integer.parseInt(creNo.substring(10, 12)));
        } else if (valideCode && creNo.length() == 18) {
            // For 18 characters the date sits at positions 6 to 13, so a number with "19900515"
            // there gives "1990-05-15".
            birth = creNo.substring(6, 10) + "-" + creNo.substring(10, 12) + "-" + creNo.substring(12, 14);
            // This takes the three digits just before the final check character, positions 14 to
            // 16, and applies the same parity rule for sex.
            div = Integer.parseInt(creNo.substring(creNo.length() - 4, creNo.length() - 1));
            if (div % 2 == 0) {
                sex = "F";
            } else {
                sex = "M";
            }
            age = ageAt(cal, Integer.parseInt(creNo.substring(6, 10)),
                    Integer.parseInt(creNo.substring(10, 12)), Integer.parseInt(creNo.substring(12, 14)));
        }

        Map<String, String> birAgeSex = new HashMap<String, String>();
        birAgeSex.put("birthday", birth);
        birAgeSex.put("age", String.valueOf(age));
        birAgeSex.put("sexCode", sex);

        return birAgeSex;
    }

    // Full years on the given date: one less until this year's birthday has come.
    private static int ageAt(Calendar cal, int year, int month, int day) {
        // For example, a year difference of 30 becomes 29 if the current date is month 5, day 14
        // and the birthday is month 5, day 15. Calendar.MONTH starts at zero, hence the +1 below.
        int age = cal.get(Calendar.YEAR) - year;
        int monthNow = cal.get(Calendar.MONTH) + 1;
        if (monthNow < month || (monthNow == month && cal.get(Calendar.DAY_OF_MONTH) < day)) {
            age--;
        }
        return age;
    }

    /**
     * 是否是模拟器
     */
    public boolean isRunningInEmulator(Context pContext) {
        // Any exception from the detection library is swallowed, and the device is then reported
        // as not an emulator.
        boolean emulator = false;
        try {
            emulator = EasyProtectorLib.checkIsRunningInEmulator(pContext, new EmulatorCheckCallback() {
                @Override
                public void findEmulator(String pS) {
                    // The callback only logs each finding; the returned boolean is the real
                    // result.
                    Log.d("Emulator", "findEmulator：" + pS);
                }
            });
            Log.d("Emulator", "框架判断是否为模拟器：" + emulator);
        } catch (Exception e) {
        }
        return emulator;
    }

    public String getDeviceIMEI() {
        return deviceIMEI;
    }

    public Utils setDeviceIMEI(String deviceIMEI) {
        this.deviceIMEI = deviceIMEI;
        return this;
    }

    public String getDeviceADID() {
        return deviceADID;
    }

    public Utils setDeviceADID(String deviceADID) {
        this.deviceADID = deviceADID;
        return this;
    }

    public String getCurrentMAC() {
        return currentMAC;
    }

    public Utils setCurrentMAC(String currentMAC) {
        this.currentMAC = currentMAC;
        return this;
    }

    public String getDeviceOAID() {
        return deviceOAID;
    }

    public Utils setDeviceOAID(String deviceOAID) {
        this.deviceOAID = deviceOAID;
        return this;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public Utils setUserAgent(String userAgent) {
        this.userAgent = userAgent;
        return this;
    }

    public void setInformation(IdInfo info) {
        // Each setter returns this, which lets the calls chain. A null info leaves all five stored
        // identifiers unchanged.
        if (info != null) {
            setCurrentMAC(info.getMACID())
                    .setDeviceADID(info.getADID())
                    .setDeviceIMEI(info.getIMEI())
                    .setDeviceOAID(info.getOAID())
                    .setUserAgent(info.getUAID());
        }
    }

    /**
     * Empty or null input becomes "0", so fmtInt can then treat a missing value as zero.
     */
    public static String fmtNull(String str) {
        if (TextUtils.isEmpty(str)) {
            str = "0";
        }
        return str;
    }

    public static int fmtInt(String str) {
        int res = 0;
        // The whole string must be digits: "42" gives 42, while "-5", "4a" and null give 0. A
        // digit string too large for an int makes parseInt throw NumberFormatException, which is
        // not caught here.
        if (Utils.fmtNull(str).matches("\\d+")) {
            res = Integer.parseInt(str);
        }
        return res;
    }

    public String getVersionCode(Context context) {
        if (TextUtils.equals(versionCode, "0")) {
            try {
                // This is cached after the first success. If the package is not found, "0" is
                // returned and the field stays "0", so the next call tries again.
                versionCode = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return String.valueOf(0);
            }
        }

        return versionCode;
    }

    public String getVersionName(Context context) {
        if (TextUtils.equals(versionName, "0")) {
            try {
                // This follows the same cache-and-retry scheme as getVersionCode, using
                // versionName from the package info.
                versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return "0";
            }
        }

        return versionName;
    }

    public void traceFunction(String msg) {
        StringBuilder str = new StringBuilder();
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        // Frames from index 3 onward are appended innermost first, each followed by " < ", so the
        // log reads from the caller outward and ends with a trailing separator.
        for (int i = 0; i < trace.length; i++) {
            if (i >= 3) {
                str.append(trace[i].getClassName() + "."
                        + trace[i].getMethodName() + "():"
                        + trace[i].getLineNumber() + " < ");
            }
        }

        Log.d(SdkManager.DaldaRaSdkTag, msg + ": " + str.toString());
    }

    public void setPlatformSdk(boolean isPlatformSdk) {
        this.isPlatformSdk = isPlatformSdk;
    }

    public void showTesterLog(String msgTag, Object msgObj) {
        // Logging is suppressed once setPlatformSdk(true) has been called; it stays on until then.
        if (isPlatformSdk) {
            return;
        }

        if (msgObj == null) {
            Log.v(testerLogTag, msgTag);
        } else if (msgObj instanceof String) {
            Log.v(testerLogTag, msgTag + ":" + msgObj);
        } else {
            // Objects that are not strings are written as flat JSON of their own declared fields
            // through bean2json, which gives an empty string if serialization fails.
            Log.v(testerLogTag, msgTag + ":" + bean2json(msgObj));
        }
    }
}
