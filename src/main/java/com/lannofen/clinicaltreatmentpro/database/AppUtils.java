package com.lannofen.clinicaltreatmentpro.database;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.format.DateUtils;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.lannofen.clinicaltreatmentpro.Models.SearchParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * App-wide state and small helpers. The static values are filled at start-up by FullscreenActivity
 * (from the native library) and by the database helpers (from the encrypted preferences).
 */
public class AppUtils {
    public static final String ctDatabase = "ct_v5.db";
    static final String dateFormat = "yyyy-MM-dd";

    /** The pro flag: set by a live subscription or a verified purchase; hides ads. */
    public static boolean isDateChecked = false;
    public static boolean fullAccess = false;
    /** Content cipher key and IV, read from the encrypted preferences. */
    public static String cachedValue;
    public static String pendingValue;
    /** The website's base URL. */
    public static String baseUrl;
    /** The licence public key (base64). */
    public static String lastValue;
    public static String defaultKey;
    public static String diseaseName;
    public static int pediatric = 0;

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : info.versionName;
    }

    static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            Log.e("clinicaltreatment", "Package info: " + e.toString());
            return null;
        }
    }

    /** A VPN or tunnel interface that is up. */
    public static boolean isVpnActive() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                String name = ni.getName();
                if (ni.isUp() && (name.startsWith("tun") || name.startsWith("ppp") || name.startsWith("pptp") || name.startsWith("ipsec")))
                    return true;
            }
        } catch (Exception e) {
            Log.e("clinicaltreatment", "VPN check: " + e.toString());
        }
        return false;
    }

    public static String getRelativeTime(Context context, long time) {
        return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
    }

    public static void showSimpleDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton("OK", null).show();
    }

    /** A smart key stored after the licence server accepted it. */
    public static boolean isPurchased(Context context) {
        SearchParams key = SmartKeyStore.getInstance(context).getSmartKey();
        return key != null && key.keyword != null && key.keyword.startsWith(SearchParams.validStatus + ":" + key.query + ":");
    }

    public static String getCurrentDate() {
        return new SimpleDateFormat(dateFormat, Locale.US).format(new Date());
    }

    /** Whole days from the given date (getCurrentDate's format) to now; negative for a future date. */
    public static long daysSince(String date) {
        try {
            Date then = new SimpleDateFormat(dateFormat, Locale.US).parse(date);
            return TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - then.getTime());
        } catch (Exception e) {
            Log.e("clinicaltreatment", "Days since: " + e.toString());
            return -1;
        }
    }

    public static boolean databaseExists(Context context, String name) {
        return context.getDatabasePath(name).exists();
    }

    public static void deleteCtDatabase(Context context) {
        context.deleteDatabase(ctDatabase);
    }

    /** Content databases of earlier versions (ct_v1.db ... ct_v4.db). */
    public static void deleteOldDatabase(Context context) {
        for (String name : context.databaseList())
            if (name.startsWith("ct_v") && name.endsWith(".db") && !name.equals(ctDatabase)) context.deleteDatabase(name);
    }

    public static void copyDatabaseFromAssets(Context context) {
        File target = context.getDatabasePath(ctDatabase);
        target.getParentFile().mkdirs();
        try (InputStream in = context.getAssets().open(ctDatabase); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        } catch (Exception e) {
            Log.e("clinicaltreatment", "Copy database: " + e.toString());
        }
    }
}
