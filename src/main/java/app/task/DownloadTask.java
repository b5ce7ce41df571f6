/*
 * Downloads one URL into an app-private file named by AppUtils.getFileName and shows percentage
 * progress on a SeekBar. onPreExecute disables the download button. doInBackground streams the
 * body in 1 KB chunks and publishes progress as strings. onPostExecute reads the downloaded flag,
 * set on the worker thread, to either show the open button or re-enable the download button.
 * doInBackground casts its whole parameter array, so execute must receive a String array whose
 * first element is the URL.
 */
package app.task;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.google.android.material.snackbar.Snackbar;
import com.evvono.askascholar.R;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;

import app.util.AppUtils;

public class DownloadTask extends AsyncTask {

    public View view;
    public Context context;

    public SeekBar progressBar;
    public ImageButton openButton;
    public ImageButton downloadButton;

    /**
     * Set only after the whole body is written and both streams are closed. Any exception along
     * the way leaves it false.
     */
    public boolean downloaded = false;

    @Override
    public void onPreExecute() {
        super.onPreExecute();

        downloadButton.setEnabled(false);
    }

    @Override
    public void onProgressUpdate(Object[] values) {
        // Values arrive as the String array published in doInBackground. Element 0 holds a
        // whole-number percentage.
        String[] progress = (String[]) values;

        progressBar.setProgress(Integer.parseInt(progress[0]));
    }

    @Override
    public Object doInBackground(Object[] objects) {
        String urls[] = (String[]) objects;

        try {
            URL url = new URL(urls[0]);

            String name = AppUtils.getFileName(urls[0]);
            URLConnection connection = url.openConnection();

            connection.connect();

            // getContentLength returns -1 when the server sends no length, and that turns off
            // progress reporting in the loop.
            int fileLength = connection.getContentLength();

            //Download input stream
            InputStream input = new BufferedInputStream(url.openStream(), 8192);

            //Output stream
            //Create the file first
            OutputStreamWriter writer =
                    new OutputStreamWriter(context.openFileOutput(name, Context.MODE_PRIVATE));

            writer.close();

            // Opening with MODE_PRIVATE again replaces the file just created, so the bytes are
            // written from the start.
            OutputStream output = context.openFileOutput(name, Context.MODE_PRIVATE);

            byte data[] = new byte[1024];

            long progress = 0;

            int count;

            // read returns -1 at the end of the stream. count can be smaller than the buffer, so
            // only the first count bytes are written.
            while ((count = input.read(data)) != -1) {
                // progress is a long, so progress*100 stays exact for files above about 21 MB,
                // where an int product would overflow.
                progress += count;

                // Percentage of the Content-Length received so far, for example 512 of 2048 bytes
                // gives 25. Without a length there is no percentage to show.
                if (fileLength > 0)
                    publishProgress(new String[] { "" + (int) (progress*100/fileLength) });

                output.write(data, 0, count);
            }

            output.flush();

            output.close();

            input.close();

            this.downloaded = true;
        } catch(Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void onPostExecute(Object o) {
        // On success the bar is reset and the open button replaces the download button. On failure
        // the download button becomes usable again for a retry.
        if (downloaded) {
            progressBar.setProgress(0);

            //Display open button
            openButton.setVisibility(View.VISIBLE);
            downloadButton.setVisibility(View.GONE);
        } else
            downloadButton.setEnabled(true);

        // When offline, the download button is enabled again, whether or not the download
        // succeeded.
        if(!AppUtils.isNetworkConnected(context)) {
            Snackbar.make(view, "No Internet Connection", Snackbar.LENGTH_LONG).show();

            downloadButton.setEnabled(true);
            downloadButton.setBackground(context.getResources().getDrawable(R.drawable.rectangle_blue));
        }
    }

    /**
     * context is used on the worker thread to open the output file. The views are touched only in
     * the UI-thread callbacks.
     */
    public DownloadTask(View view, Context context, SeekBar progressBar, ImageButton openButton, ImageButton downloadButton) {
        this.view = view;
        this.context = context;
        this.progressBar = progressBar;
        this.openButton = openButton;
        this.downloadButton = downloadButton;
    }
}
