/*
 * Wraps one private SharedPreferences file in typed getters and setters and builds the account,
 * PIN and permission helpers on top of them. Missing booleans read as false and missing strings as
 * "", so "not set" and "empty" look the same to every caller. It also holds small formatting
 * helpers for versions, URLs and quantities.
 */
package app.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.widget.ProgressBar;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.base.IssuingBaseActivity;
import fi.sbusiness.mobiili.release.R;

/**
 * The app's stored settings and account, in the SharedPreferences file "preferences". The stored
 * account name is under "user_account"; its session password is stored under the account name.
 */
public final class PreferenceStore {

    /** The version this build reports in the settings drawer. */
    public static final String APP_VERSION = "2.5.3";

    /** Day names indexed by Calendar.DAY_OF_WEEK (1 Sunday to 7 Saturday); index 0 is unused. */
    public static final String[] weekdayNames = {"", "Su", "Ma", "Ti", "Ke", "To", "Pe", "La"};

    private PreferenceStore() {
    }

    private static SharedPreferences prefs(Context context) {
        // Every helper reopens the same "preferences" file, so all of them share one store.
        return context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // sees the new value.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key) {
        // Callers test for "" rather than null, because a missing key returns "".
        return prefs(context).getString(key, "");
    }

    public static void clear(Context context) {
        // Removes every key, including the registration flag, the account, its password and all
        // PINs.
        prefs(context).edit().clear().apply();
    }

    public static boolean isRegistered(Context context) {
        return getBoolean(context, "is_registered");
    }

    public static void saveAccountSession(Context context, String user, String password) {
        // The password's key is the user name itself, so one password is kept per account name.
        putString(context, user, password);
    }

    public static String getPassword(Context context, String user) {
        return getString(context, user);
    }

    /** An account with a password is stored. */
    public static boolean isLoggedIn(Context context) {
        String user = getString(context, "user_account");
        // Example: with user_account "anna" and key "anna" holding "x" the result is true; once
        // logout empties "anna" it becomes false.
        return !user.equals("") && !getPassword(context, user).equals("");
    }

    /** Forgets the stored account's password; the account name stays for the login form. */
    public static void logout(Context context) {
        String user = getString(context, "user_account");
        // With no stored account there is nothing to forget, so no key is written.
        if (!user.equals("")) putString(context, user, "");
    }

    public static String getPin(Context context, String id) {
        // PINs and PIN hashes are kept per id under prefixed keys, e.g. id "42" uses "pin_42" and
        // "pin_hash_42".
        return getString(context, "pin_" + id);
    }

    public static void setPin(Context context, String id, String pin) {
        putString(context, "pin_" + id, pin);
    }

    public static String getPinHash(Context context, String id) {
        return getString(context, "pin_hash_" + id);
    }

    public static void setPinHash(Context context, String id, String hash) {
        putString(context, "pin_hash_" + id, hash);
    }

    /** Dials the number, or asks for CALL_PHONE first and leaves the number pending. */
    public static void callPhone(IssuingBaseActivity activity, String number) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
        } else {
            activity.pendingPhoneNumber = number;
            // Request code 1 identifies this permission request when its result comes back to the
            // activity.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, 1);
        }
    }

    /** True when the server's version header names a newer version than this app's. */
    public static boolean isDeprecatedVersion(String serverVersion) {
        // Parts are compared numerically from the left and missing parts count as 0: "2.6" against
        // "2.5.3" returns true at the second part, "2.5" returns false at the third. A non-numeric
        // part throws NumberFormatException.
        String[] server = serverVersion.trim().split("\\.");
        String[] own = APP_VERSION.split("\\.");
        for (int i = 0; i < Math.max(server.length, own.length); i++) {
            int s = i < server.length ? Integer.parseInt(server[i].trim()) : 0;
            int o = i < own.length ? Integer.parseInt(own[i]) : 0;
            if (s != o) return s > o;
        }
        return false;
    }

    public static void styleProgressBar(ProgressBar progressBar, Context context) {
        progressBar.getIndeterminateDrawable().setColorFilter(
                ContextCompat.getColor(context, R.color.aa_app_purple), PorterDuff.Mode.SRC_IN);
    }

    /** The last path segment of a URL, used as the cached file's name. */
    public static String fileNameFromUrl(String url) {
        // "a/b/c.pdf" gives "c.pdf"; a URL without a slash is returned whole.
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /** Encodes a server path for a URL, keeping its slashes. */
    public static String encodePath(String path) {
        // Slashes are left as they are while other reserved characters are escaped, e.g. "a b/c"
        // becomes "a%20b/c".
        return Uri.encode(path, "/");
    }

    /** "2 kpl", "1.5 l": the quantity without a needless ".0", then its unit. */
    public static String formatQuantity(Context context, double quantity, String unit) {
        // A whole number drops its fraction, so 2.0 gives "2" while 1.5 stays "1.5".
        String amount = quantity == Math.rint(quantity) ? String.valueOf((long) quantity) : String.valueOf(quantity);
        // A null or empty unit gives the bare amount, with no trailing space.
        return unit == null || unit.equals("") ? amount : amount + " " + unit;
    }

    /** "Name (number)". */
    public static String formatAccount(String name, String number) {
        return name + " (" + number + ")";
    }
}
