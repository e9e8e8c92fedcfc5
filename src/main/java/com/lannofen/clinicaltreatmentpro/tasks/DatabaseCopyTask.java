/*
 * Copies a bundled asset named `name` into the app's database path in 1 KB chunks. onPreExecute
 * reveals the progress container before the copy starts, and doInBackground publishes a percentage
 * after each chunk. onPostExecute then hides the container and runs `done`, but only on success.
 * On failure it hides the progress bar and leaves the failure text showing. doInBackground reports
 * back as "ok" or "error", and onPostExecute matches on those strings.
 */
package com.lannofen.clinicaltreatmentpro.tasks;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.lannofen.clinicaltreatmentpro.R;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a bundled database asset into the app's database path, showing percent progress in the
 * screen's container_download / circularProgressBar / txt_status, then runs the screen's next step;
 * a failed copy is told in txt_status.
 */
public class DatabaseCopyTask extends AsyncTask<Void, Integer, String> {
    private final Activity activity;
    private final String name;
    private final Runnable done;

    public DatabaseCopyTask(Activity activity, String name, Runnable done) {
        this.activity = activity;
        this.name = name;
        this.done = done;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        activity.findViewById(R.id.container_download).setVisibility(View.VISIBLE);
        ((TextView) activity.findViewById(R.id.txt_status)).setText("Copying files...wait...");
    }

    @Override
    protected String doInBackground(Void... voids) {
        File file = activity.getDatabasePath(name);
        // Creates the databases directory if it is absent, since FileOutputStream cannot create
        // missing parent directories.
        file.getParentFile().mkdirs();
        try (InputStream input = activity.getAssets().open(name); OutputStream output = new FileOutputStream(file)) {
            // The asset's length comes from openFd, which fails for compressed assets; that
            // IOException is caught below and yields "error".
            AssetFileDescriptor afd = activity.getAssets().openFd(name);
            long fileSize = afd.getLength();
            afd.close();
            byte[] buffer = new byte[1024];
            long total = 0;
            int length;
            while ((length = input.read(buffer)) > 0) {
                output.write(buffer, 0, length);
                total += length;
                // Multiplying as a long before dividing keeps small fractions from truncating to 0
                // and avoids int overflow. For example, 1024 of 2048 bytes gives 102400 / 2048 =
                // 50.
                publishProgress((int) (100L * total / fileSize));
            }
            return "ok";
        } catch (IOException e) {
            Log.e("clinicaltreatment", e.toString());
            // Any IOException from opening, sizing, reading or writing ends up here.
            return "error";
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        CircularProgressBar progress = activity.findViewById(R.id.circularProgressBar);
        // The maximum is set on every update, so progress values are read as percentages.
        progress.setProgressMax(100f);
        progress.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if ("ok".equals(result)) {
            activity.findViewById(R.id.container_download).setVisibility(View.GONE);
            done.run();
        } else {
            activity.findViewById(R.id.circularProgressBar).setVisibility(View.GONE);
            ((TextView) activity.findViewById(R.id.txt_status)).setText("Copying files failed.");
        }
    }
}
