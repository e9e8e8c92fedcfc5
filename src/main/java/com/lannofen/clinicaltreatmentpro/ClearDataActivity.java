/*
 * Recovery screen that, on one button tap, deletes the app's databases and every entry in its
 * private data directory except lib, then opens FullscreenActivity. initViews wires the button to
 * the two AppUtils database deletions followed by clearAppData. clearAppData walks the data
 * directory and removes each entry with deleteRecursive.
 */
package com.lannofen.clinicaltreatmentpro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lannofen.clinicaltreatmentpro.database.AppUtils;

import java.io.File;

public class ClearDataActivity extends AppCompatActivity {
    public static String logTag = "clinicaltreatment";
    Context context;
    Button clearButton;
    TextView messageView;
    ProgressBar progressBar;

    /**
     * Deletes children depth-first before the directory itself, since a directory must be empty
     * before it can be deleted. It returns false as soon as any entry fails and leaves the
     * remaining entries in place.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory != null && fileOrDirectory.isDirectory())
            for (String child : fileOrDirectory.list())
                if(!deleteRecursive(new File(fileOrDirectory, child)))
                    return false;

        return fileOrDirectory.delete();
    }

    public void clearAppData() {
        progressBar.setVisibility(View.VISIBLE);
        clearButton.setVisibility(View.GONE);

        File cache = getCacheDir();
        // The parent of the cache directory is the app's private data directory.
        File appDir = new File(cache.getParent());

        if (appDir.exists()) {
            String[] children = appDir.list();
            for (String s : children) {
                // Every top-level entry except lib is deleted. The result of deleteRecursive is
                // not used, and the log line is written either way.
                if (!s.equals("lib")) {
                    deleteRecursive(new File(appDir, s));
                    Log.e(logTag, "File /data/data/APP_PACKAGE/" + s +" DELETED");
                }
            }

            messageView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            messageView.setText("Cache and app data has been fixed. Kindly restart the app to work again");
            // The new screen is started but this one is not finished, so it stays in the back
            // stack.
            Intent startIntent = new Intent(context, FullscreenActivity.class);
            startActivity(startIntent);
        }
    }

    public void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.progressBar_cleardata);
        messageView = (TextView) findViewById(R.id.txt_msg);
        clearButton = (Button) findViewById(R.id.btn_cleardata);

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The databases are removed through AppUtils before the directory sweep.
                AppUtils.deleteCtDatabase(context);

                // Deleting Old Database if exist
                AppUtils.deleteOldDatabase(context);

                clearAppData();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clear_data);

        context = this;

        // Setting Actionbar title
        getSupportActionBar().setTitle("Help Assistant");

        initViews();
    }
}
