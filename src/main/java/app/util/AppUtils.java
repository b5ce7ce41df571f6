package app.util;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.StrictMode;
import android.text.format.Time;
import android.view.View;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class AppUtils {

    /**
     * Matches one character that is not a letter, digit, '_' or '-'; "a.b c" has two matches.
     */
    public static final Pattern INVALID_CHARS_PATTERN = Pattern.compile("[^\\w-]");
    public static final Pattern WHITESPACE_PATTERN = Pattern.compile("[\\s]");

    /**
     * The dialog is already showing on return. Width and height go straight to the window layout,
     * so LayoutParams constants such as MATCH_PARENT work.
     */
    public static Dialog createDialog(final Activity self, int layout, int width, int height, boolean cancelable, final boolean transparent) {
        final Dialog dialog = new Dialog(self);
        dialog.setContentView(layout);
        dialog.getWindow().setLayout(width, height);
        dialog.setCancelable(cancelable);

        if (transparent)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        return dialog;
    }

    /**
     * closeBtnId must name an ImageView in the layout; otherwise findViewById returns null and
     * setting the listener throws.
     */
    public static Dialog createDialogWithClose(final Activity self, int layout, int width, int height, boolean cancelable, final boolean transparent, int closeBtnId) {
        final Dialog dialog = new Dialog(self);

        dialog.setContentView(layout);
        dialog.getWindow().setLayout(width, height);
        dialog.setCancelable(cancelable);

        if (transparent)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ImageView closeBtn = dialog.findViewById(closeBtnId);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

        return dialog;
    }

    /**
     * Returns true if the Internet connection is available.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network, which is reported as offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Uses request code 2, the value MainActivity's onRequestPermissionsResult matches. The thread
     * policy below is changed whether or not the permission is granted.
     */
    public static void requestStoragePermission(Activity self) {

        int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 2;

        if (ContextCompat.checkSelfPermission(self.getApplicationContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(self,
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {

                // no explanation is shown, the permission is requested directly

                ActivityCompat.requestPermissions(self,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);

            } else {

                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions(self,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);

                // MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE is an
                // app-defined int constant. The callback method gets the
                // result of the request.
            }
        }

        // allow network access on the main application thread
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
    }

    /**
     * Returns the cached or downloaded text, or null when nothing was read from the cache and the
     * download failed. Without the storage permission, every call downloads and nothing is
     * written.
     */
    public static String downloadWithCache(Context context, String url, String storage_path, int cache_age_days, boolean force_update) {

        String json;

        // the date of the last cache update is kept in a separate file
        String upd_storage_path = storage_path + ".updated";

        // the cache is only used when the storage permission has been granted
        boolean isRead_IntStorage = (ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);

        // Large enough that any realistic cache_age_days counts as expired when the age cannot be
        // computed.
        int file_age_days = 10000000;
        if (isRead_IntStorage) {

            // get a time stamp of last json file update (if we made one)
            String readString_Date = readInternalFile(context, upd_storage_path);
            // if we could not read the time_stamp file, set it to an aged long ago
            if (readString_Date == "")
                readString_Date = "27/01/1989";

            // compute the age of the cached file in days
            Time thisDate = new Time();
            thisDate.setToNow();
            String todayStr = thisDate.format("%d/%m/%Y");
            long diff = 0;
            try {
                SimpleDateFormat myFormat = new SimpleDateFormat("dd/MM/yyyy");
                Date todayDate = myFormat.parse(todayStr);
                Date oldDate = myFormat.parse(readString_Date);
                // Both dates have day precision, so a file stamped on the 1st and read on the 31st
                // is 30 days old. If parsing fails, diff stays 0 and the cache counts as fresh.
                diff = TimeUnit.DAYS.convert(todayDate.getTime() - oldDate.getTime(), TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                e.printStackTrace();
            }

            file_age_days = (int) diff;
        }

        // read the cached copy while it is still fresh, or when an update is forced
        if (cache_age_days > file_age_days || force_update)
            json = readInternalFile(context, storage_path);
        else
            json = "";

        // download the file when no cached copy was read or the cache has expired
        boolean update_cache = (json == null || json.equals(""));
        // With cache_age_days 30, a 29-day-old file is kept and a 30-day-old one is downloaded
        // again. With 0, any age of 0 or more downloads.
        update_cache |= cache_age_days <= file_age_days;
        if (update_cache) {
            String downloaded = null;
            StreamReader reader = new StreamReader();
            try {

                URL urlObj = new URL(url);
                HttpURLConnection myConnection = (HttpURLConnection) urlObj.openConnection();
                myConnection.setRequestMethod("GET");
                downloaded = reader.readStream(new BufferedInputStream(myConnection.getInputStream()));
            } catch (Exception e) {
                // a failed download leaves the result null
            }

            // a forced update keeps the cached copy when the download failed
            boolean forceResetISSuccess = (!force_update || downloaded != null || json == "");
            if (forceResetISSuccess)
                json = downloaded;

            // we also need to cache a downloaded json file if we have permission to access internal
            // storage; a kept copy keeps its old stamp
            if (isRead_IntStorage && downloaded != null) {
                // write the new cache_file into the cache
                writeInternalFile(context, json, storage_path);

                // write the timestamp for this changed cached_file
                Time thisDate = new Time();
                thisDate.setToNow();
                // The stamp is written after the data, in the same day format that is parsed
                // above.
                writeInternalFile(context, thisDate.format("%d/%m/%Y"), upd_storage_path);
            }
        }

        return json;
    }

    public static String getFileName(String path) {
        // Without '/', lastIndexOf gives -1 and the whole path is returned. A trailing '/' gives
        // "".
        return path.substring(path.lastIndexOf("/") + 1);
    }

    public static void writeInternalFile(Context context, String data, String filename) {
        try {
            // MODE_PRIVATE replaces any existing file, so only the latest content is kept.
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput(filename, Context.MODE_PRIVATE));
            outputStreamWriter.write(data);
            outputStreamWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String readInternalFile(Context context, String filename) {

        String ret = "";

        try {
            InputStream inputStream = context.openFileInput(filename);

            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                String separator = "";
                StringBuilder stringBuilder = new StringBuilder();

                while ( (receiveString = bufferedReader.readLine()) != null ) {
                    // '\n' goes between lines, not before the first, so a file holding "x" reads
                    // back as "x". A missing or empty file gives "".
                    stringBuilder.append(separator).append(receiveString);
                    separator = "\n";
                }

                inputStream.close();
                ret = stringBuilder.toString();
            }
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return ret;
    }

    public static String normalizePreference(String prefStr){
        String[] defValues = {"No Preference", "-1", "Not set"};
        // Null, "" and the listed placeholders all map to "". Matching is exact and
        // case-sensitive.
        if(prefStr == null || prefStr.isEmpty() || Arrays.asList(defValues).contains(prefStr))
            return "";
        return prefStr;
    }
}
