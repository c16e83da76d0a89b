package com.valnelix.org.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.CalendarContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TypefaceSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.valnelix.org.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static helpers shared by the screens: network state, toasts and dialogs, dates, calls, mail,
 * links, the device calendar and the chat media folders.
 * Every timestamp here is epoch milliseconds. Dates from the server are UTC text in the form
 * "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", e.g. "2016-06-10T09:30:00.000Z".
 */
public class AppConstant {

    /** Set once the attendance sync has run after the network came back; MainActivity clears it. */
    public static boolean isWallNotificationCalled = false;
    public static boolean shouldRefresh = false;

    /** Chat pictures and videos are kept here under their file names. */
    public static File imageDir = new File(Environment.getExternalStorageDirectory(), "BOS/Images");
    public static File videoDir = new File(Environment.getExternalStorageDirectory(), "BOS/Videos");

    private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    private static final int REQUEST_STORAGE = 1;

    static {
        imageDir.mkdirs();
        videoDir.mkdirs();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isAndroid6() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static void showLongToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showShortToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showNetworkError(Context context) {
        showLongToast(context, context.getResources().getString(R.string.no_internet));
    }

    /**
     * An alert with the title, the message and one OK button that closes it.
     */
    public static void singleButtonAlertDialog(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Colours the status bar with the action bar colour (Lollipop and later).
     */
    public static void setToolBarColor(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.action_bar));
        }
    }

    /**
     * The text with the app's title typeface, for an action bar title.
     */
    public static SpannableString spanFont(String text, Context context) {
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new TypefaceSpan("sans-serif-medium"), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    public static int getCurrentVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static String getCurrentVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /********
     * DATES
     ********/

    public static long getCurrentTimeStamps() {
        return System.currentTimeMillis();
    }

    /**
     * Parses a server date such as "2016-06-10T09:30:00.000Z" (UTC); text that does not parse
     * gives 0, the same as an empty date.
     */
    public static long getTimeStamp(String date) {
        SimpleDateFormat format = new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    private static String format(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /** e.g. "10 Jun 2016" */
    public static String getDate(long millis) {
        return format("dd MMM yyyy", millis);
    }

    /** e.g. "09:30 AM" */
    public static String getTimeInHours(long millis) {
        return format("hh:mm a", millis);
    }

    /**
     * Event row: "MMM yyyy" and "dd" of the start, and the start time with the end time after a
     * dash; an end on another day also shows its day. An end of 0 shows the start time alone.
     */
    public static void setTime(Context context, long startDate, TextView txtMonthYear, TextView txtDate,
                               TextView txtTime, long endDate) {
        txtMonthYear.setText(format("MMM yyyy", startDate));
        txtDate.setText(format("dd", startDate));
        String time = getTimeInHours(startDate);
        if (endDate != 0) {
            if (format("yyyyMMdd", startDate).equals(format("yyyyMMdd", endDate))) {
                time = time + " - " + getTimeInHours(endDate);
            } else {
                time = time + " - " + format("dd MMM", endDate) + ", " + getTimeInHours(endDate);
            }
        }
        txtTime.setText(time);
    }

    /**
     * Announcement row: "MMM yyyy" and "dd" of the creation date.
     */
    public static void setTimeArticle(Context context, long createdOn, TextView txtMonthYear, TextView txtDate) {
        txtMonthYear.setText(format("MMM yyyy", createdOn));
        txtDate.setText(format("dd", createdOn));
    }

    /********
     * CALL, MAIL, LINKS
     ********/

    public static void makeCall(Context context, String number) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        context.startActivity(intent);
    }

    public static void sendEmail(String email, Context context) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        context.startActivity(intent);
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);
    }

    /********
     * DEVICE CALENDAR
     ********/

    /**
     * Adds the event to the first calendar and returns the new entry's id.
     */
    public static int pushAppointmentsToCalender(Context context, String title, String description, String location,
                                                 int status, long startDate, long endDate) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, 1);
        values.put(CalendarContract.Events.TITLE, title);
        values.put(CalendarContract.Events.DESCRIPTION, description);
        values.put(CalendarContract.Events.EVENT_LOCATION, location);
        values.put(CalendarContract.Events.STATUS, status);
        values.put(CalendarContract.Events.DTSTART, startDate);
        values.put(CalendarContract.Events.DTEND, endDate);
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        Uri eventUri = context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
        return (int) Long.parseLong(eventUri.getLastPathSegment());
    }

    /**
     * Removes the calendar entry with that id; returns the number of entries removed.
     */
    public static int DeleteCalendarEntry(Context context, int entryId) {
        ContentResolver resolver = context.getContentResolver();
        Uri eventUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, entryId);
        return resolver.delete(eventUri, null, null);
    }

    /********
     * STORAGE AND MEDIA
     ********/

    public static boolean hasStoragePermissionsGranted(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestStoragePermissions(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
    }

    /**
     * Tells the media scanner about a new file so it shows in the gallery.
     */
    public static void galleryAddPic(Uri uri, Context context) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(uri);
        context.sendBroadcast(mediaScanIntent);
    }

    /**
     * Writes the bitmap as imageDir/fileName (JPEG) and adds it to the gallery.
     */
    public static void saveImageToSdcard(Context context, Bitmap bitmap, String fileName) {
        imageDir.mkdirs();
        File file = new File(imageDir, fileName);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            galleryAddPic(Uri.fromFile(file), context);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Decodes a picture file scaled down by a power of two so neither side is much over 1024
     * pixels; null if the file is not a picture.
     */
    public static Bitmap decodeFile(File file) {
        final int REQUIRED_SIZE = 1024;
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        int scale = 1;
        while (bounds.outWidth / scale / 2 >= REQUIRED_SIZE && bounds.outHeight / scale / 2 >= REQUIRED_SIZE) {
            scale *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }
}
