/*
 * Settings screen that shows stored preferences on switches and a font seek bar, writes each
 * change back through AppPreferences2, and manages three downloadable database files. onCreate
 * gets the shared helpers and the current user, then calls initViews, setupListeners,
 * setupPakLibrary and setupLibraryIndicator in that order, because later methods use views and
 * fields set by earlier ones. The main database update goes from a tap on the update image,
 * through CheckDatabaseTask or straight to showUpdateDialog, into downloadDatabase, which writes a
 * temporary file and then swaps it in for ct_v5.db. Two optional library files are shown only for
 * certain user country ids. Each is offered for download when absent and for deletion when
 * present.
 */
package com.lannofen.clinicaltreatmentpro;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.lannofen.clinicaltreatmentpro.Models.AppDetails;
import com.lannofen.clinicaltreatmentpro.Models.User;
import com.lannofen.clinicaltreatmentpro.database.AppPreferences2;
import com.lannofen.clinicaltreatmentpro.database.AppUtils;
import com.lannofen.clinicaltreatmentpro.database.DatabaseHelper;
import com.lannofen.clinicaltreatmentpro.database.ContentDatabaseHelper;
import com.lannofen.clinicaltreatmentpro.database.DialogHelper;
import com.lannofen.clinicaltreatmentpro.database.PinnedHttpClient;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.xw.repo.BubbleSeekBar;

import java.io.File;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.liulishuo.filedownloader.FileDownloader;

public class SettingsActivity extends AppCompatActivity {
    /**
     * Holds the activity itself so the anonymous listeners and the inner task can build toasts and
     * dialogs with it.
     */
    Context context;
    Switch collapseSystemSwitch, darkThemeSwitch, notificationSwitch, pediatricSwitch, fdaBrandsSwitch;
    /**
     * Source of the local database version, read when the screen opens, when the update image is
     * tapped, and again after the server check.
     */
    ContentDatabaseHelper databaseManager = null;
    /**
     * Preference store that every switch and the seek bar read from in initViews and write to in
     * setupListeners.
     */
    AppPreferences2 settings = null;
    ImageView updateImage;
    /**
     * Provides the user in onCreate and the server version details in CheckDatabaseTask.
     */
    DatabaseHelper repository;
    /**
     * Written on the background thread by CheckDatabaseTask.doInBackground and read in
     * onPostExecute. It stays null if repository is null, and then the read there throws inside
     * its try and is only logged.
     */
    AppDetails versionInfo;
    ProgressBar checkProgressBar;
    TextView progressResultText, dbVersionText, localBrandsText, indProgressText, pakProgressText, pakDownloadText, pakInstalledText, pakDeleteText;
    BubbleSeekBar fontSeekBar;
    TextView fontTestText;
    /**
     * updateProgressBar tracks the main database download and pakProgressBar the pharmabook.db
     * download. Both take raw byte counts rather than percentages.
     */
    CircularProgressBar updateProgressBar, pakProgressBar;
    RelativeLayout pakLayout;
    FrameLayout termsContainer, privacyContainer;
    /**
     * Read once in onCreate. When null, both library sections are hidden and the local brands text
     * keeps its layout default.
     */
    User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_settings);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setTitle("Settings");

        context = this;
        // Must run before any FileDownloader.getImpl() call made by the download listeners below.
        FileDownloader.setup(this.getApplication());
        databaseManager = ContentDatabaseHelper.getInstance(context);
        settings  = new AppPreferences2(context);
        repository = DatabaseHelper.getInstance(context);
        // Visibility decisions below use this single read, so a user change made elsewhere shows
        // only after the activity is recreated.
        user = repository.getUser(); // for local brands and library setup


        // initViews must run first: the other three methods use the views it looks up and the
        // switch states it sets.
        initViews();
        setupListeners();
        setupPakLibrary();
        setupLibraryIndicator();
    }

    /**
     * Looks up the views and copies the current preference values into them. No listeners are
     * attached yet.
     */
    public void initViews(){
        checkProgressBar = this.findViewById(R.id.progress_checkdatabaseupdate);
        updateProgressBar = this.findViewById(R.id.circularProgressBar_updatedatabase);
        updateImage = this.findViewById(R.id.img_updatedatabase);
        indProgressText = this.findViewById(R.id.txt_progress_ind);
        pakProgressText = this.findViewById(R.id.txt_progress_pak);

        progressResultText = this.findViewById(R.id.txt_progressresult);

        collapseSystemSwitch = this.findViewById(R.id.switch_togglecollapsesystem);
        darkThemeSwitch = this.findViewById(R.id.switch_toggledarktheme);
        pediatricSwitch = this.findViewById(R.id.switch_pediatric);
        notificationSwitch = this.findViewById(R.id.switch_toggleshownotification);
        // The switches are set before setupListeners attaches their change listeners, so these
        // initial setChecked calls do not write the same values back to preferences.
        boolean showCollapse = settings.isCollapseSystems();
        collapseSystemSwitch.setChecked(showCollapse);
        boolean showDarkTheme = settings.isDarkTheme();
        darkThemeSwitch.setChecked(showDarkTheme);
        boolean pediatric = settings.isPediatric();
        pediatricSwitch.setChecked(pediatric);
        boolean showNotification = settings.isShowNotification();
        notificationSwitch.setChecked(showNotification);

        dbVersionText = this.findViewById(R.id.txt_databaseversion);
        localBrandsText = this.findViewById(R.id.txt_localbrandscountry);
        fdaBrandsSwitch = this.findViewById(R.id.switch_fdabrands);
        fdaBrandsSwitch.setChecked(settings.isFdaBrands());

        fontSeekBar = this.findViewById(R.id.seekbar_font);
        fontTestText = this.findViewById(R.id.txt_testfont);
        // The sample text is sized from the bar's own reported progress so it matches what the bar
        // shows. TextView.setTextSize with a plain number uses sp units.
        fontSeekBar.setProgress(settings.getFontSize());
        fontTestText.setTextSize(fontSeekBar.getProgress());
        termsContainer = this.findViewById(R.id.container_terms);
        privacyContainer = this.findViewById(R.id.container_privacy_policy);

    }

    /**
     * Shows the libraryind.db section and wires either its download or its delete action,
     * depending on whether the file exists when this method runs.
     */
    public void setupLibraryIndicator(){
        CircularProgressBar libraryIndBar = this.findViewById(R.id.circularProgressBar_libraryind);
        RelativeLayout libraryIndLayout = this.findViewById(R.id.rl_libraryind);
        TextView indDownload = this.findViewById(R.id.txt_libraryind_download);
        TextView indInstalled = this.findViewById(R.id.txt_libraryind_isinstalled);
        TextView indDelete = this.findViewById(R.id.txt_libraryind_delete);


        // Only country id 101 sees this section. The file check below still runs and attaches
        // listeners while the section is hidden.
        if(user != null && user.countryId == 101){
            libraryIndLayout.setVisibility(View.VISIBLE);
        }else{
            libraryIndLayout.setVisibility(View.GONE);
        }

        // The file lives in the app's database directory, and its existence is checked only once
        // here to pick the branch.
        File libraryIndDb = new File(this.getApplication().getDatabasePath("libraryind.db").getAbsolutePath());
        if(!libraryIndDb.exists()){
            //Download
            indDownload.setVisibility(View.VISIBLE);
            indInstalled.setVisibility(View.GONE);
            indDelete.setVisibility(View.GONE);

            indDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Built from PinnedHttpClient.primaryUrl, while the main database update in
                    // showUpdateDialog uses AppUtils.baseUrl.
                    String indUrl = PinnedHttpClient.primaryUrl + "/database/libraryind.db";
                    FileDownloader.getImpl().create(indUrl).setPath(libraryIndDb.getPath()).setListener(new FileDownloadLargeFileListener() {

                        @Override
                        protected void warn(BaseDownloadTask task) {

                        }

                        @Override
                        protected void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {

                        }

                        @Override
                        protected void completed(BaseDownloadTask task) {
                            // Moves the section to its installed state. The delete link is not
                            // shown here and appears only when this method runs again and finds
                            // the file.
                            indDownload.setVisibility(View.GONE);
                            libraryIndBar.setVisibility(View.GONE);
                            indProgressText.setVisibility(View.GONE);

                            indInstalled.setVisibility(View.VISIBLE);
                        }

                        @Override
                        protected void error(BaseDownloadTask task, Throwable e) {
                            // Reports the failure and logs it. The progress bar and percentage
                            // text are left as they were.
                            Toast.makeText(context, "An error occured. Kindly try again.", Toast.LENGTH_LONG).show();

                            Log.e("clinicaltreatment", e.toString());
                        }

                        @Override
                        protected void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                            //Show progress
                            Log.e("clinicaltreatment", "Pending");
                            // Swaps the download link for the progress bar and percentage text as
                            // soon as the library reports the task is queued.
                            indDownload.setVisibility(View.GONE);
                            libraryIndBar.setVisibility(View.VISIBLE);
                            indProgressText.setVisibility(View.VISIBLE);
                        }

                        @Override
                        protected void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                            // Show progress
                            long progressInPercentage = (soFarBytes * 100) / totalBytes;

                            // The bar is driven by raw byte counts. The text shows a whole
                            // percentage computed in long arithmetic, e.g. 2,500,000 of 10,000,000
                            // bytes gives 250,000,000 / 10,000,000 = 25, shown as "25%".
                            libraryIndBar.setProgressMax(totalBytes);
                            libraryIndBar.setProgress(soFarBytes);

                            Log.e("clinicaltreatment", "Progress: " + progressInPercentage);
                            indProgressText.setText(progressInPercentage + "%");
                        }
                    }).start();
                }
            });
        }else{
            //Installed.
            //Delete here.
            indDownload.setVisibility(View.GONE);
            indInstalled.setVisibility(View.VISIBLE);
            indDelete.setVisibility(View.VISIBLE);

            indDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                    dialog.setTitle("Warning");
                    dialog.setMessage("Do you really want to delete Pakistan Drug Index?");
                    // Not cancelable, so the dialog closes only through Yes or No.
                    dialog.setCancelable(false);
                    dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Removes the file and hides the installed and delete labels. The
                            // download link is not shown again until this method runs on a new
                            // screen.
                            libraryIndDb.delete();
                            indDelete.setVisibility(View.GONE);
                            indInstalled.setVisibility(View.GONE);
                        }
                    });
                    dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog.create().show();
                }
            });
        }



    }
    /**
     * Wires the update image, the preference switches, the font seek bar and the two policy links,
     * and fills the version and local brands texts.
     */
    public void setupListeners(){

        updateImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A version of -1 skips the server check. Any other version goes through
                // CheckDatabaseTask, which compares it with the server first.
                if(databaseManager.readDatabaseVersion() == -1){
                    // Unknown database version: show the update dialog right away.
                    showUpdateDialog(context);
                }
                else{
                    new CheckDatabaseTask().execute();
                }
            }
        });

        collapseSystemSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each switch only stores its new state here. Nothing else on this screen reacts
                // to the change.
                settings.setCollapseSystems(isChecked);
            }
        });

        darkThemeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.setDarkTheme(isChecked);
            }
        });

        pediatricSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.setPediatric(isChecked);
            }
        });
        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.setShowNotification(isChecked);
            }
        });

        fdaBrandsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.setFdaBrands(isChecked);
            }
        });

        // Shown exactly as read, so an unknown version appears as -1.
        int currentDatabaseVersion = databaseManager.readDatabaseVersion();
        dbVersionText.setText(String.valueOf(currentDatabaseVersion));

        // Default text, replaced when the user's country id is 101 or 167. These are the same ids
        // that unlock the two library sections.
        String overseaBrands = " (Local brands not available)";
        if(user != null && (user.countryId == 101 || user.countryId == 167)){
            overseaBrands = " (Local brands available)";
        }
        if(user != null)
            localBrandsText.setText(overseaBrands);


        fontSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                // Runs on every progress change, whether or not the user made it. It resizes the
                // sample and saves the size each time.
                fontTestText.setTextSize(progress);
                settings.setFontSize(progress);
            }

            @Override
            public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {

            }

            @Override
            public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {

            }
        });

        termsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the page with whatever app handles ACTION_VIEW for the URL. The path is
                // appended to AppUtils.baseUrl.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(AppUtils.baseUrl + "/terms_ctpro.php"));
                startActivity(intent);
            }
        });

        privacyContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(AppUtils.baseUrl + "/policies/ctpro_privacy_policy.html"));
                startActivity(intent);
            }
        });
    }

    /**
     * Downloads to localPath and shows progress on updateProgressBar. On completion it swaps the
     * temporary file into place.
     */
    private void downloadDatabase(String downloadUrl, String localPath){

        FileDownloader.getImpl().create(downloadUrl).setPath(localPath).setListener(new FileDownloadLargeFileListener() {

            @Override
            protected void warn(BaseDownloadTask task) {

            }

            @Override
            protected void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {

            }

            @Override
            protected void completed(BaseDownloadTask task) {
                updateProgressBar.setVisibility(View.GONE);
                // The paths are rebuilt here instead of using localPath, so the swap only takes
                // effect when the caller downloaded to tmp_ct_v5.db, as showUpdateDialog does.
                File tmpFile = new File(getApplication().getDatabasePath("tmp_ct_v5.db").getAbsolutePath());
                File dbFile = new File(getApplication().getDatabasePath("ct_v5.db").getAbsolutePath());
                // The old database is deleted only if the temporary file exists, so a missing
                // download never removes the current ct_v5.db.
                if(tmpFile.exists()){
                    dbFile.delete();
                    tmpFile.renameTo(dbFile);
                }
                Toast.makeText(context, "Database updated successfully", Toast.LENGTH_LONG).show();
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                Toast.makeText(context, "An error occured. Kindly try again.", Toast.LENGTH_LONG).show();

                Log.e("clinicaltreatment", e.toString());
            }

            @Override
            protected void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                //Show progress

                Log.e("clinicaltreatment", "Pending");
                // Hides the check spinner in case it is still showing, and shows the circular bar
                // for the download itself.
                checkProgressBar.setVisibility(View.GONE);
                updateProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                // Show progress
                long progressInPercentage = (soFarBytes / totalBytes);


                // Max and progress are raw byte counts, so the bar fills in proportion to bytes
                // received.
                updateProgressBar.setProgressMax(totalBytes);
                updateProgressBar.setProgress(soFarBytes);
            }
        }).start();

    }

    /**
     * Same pattern as setupLibraryIndicator, but for pharmabook.db, shown only for country id
     * 101's counterpart id 167, with its views kept in fields.
     */
    public void setupPakLibrary() {
        pakLayout = this.findViewById(R.id.rl_paklibrary);
        pakDownloadText  = this.findViewById(R.id.txt_paklibrary_download);
        pakInstalledText = this.findViewById(R.id.txt_isinstalled);
        pakDeleteText    = this.findViewById(R.id.txt_deletelibrarypak);
        pakProgressBar   = this.findViewById(R.id.circularProgressBar);

        // Only country id 167 sees this section. The listener wiring below runs either way.
        if(user != null && user.countryId == 167){
            pakLayout.setVisibility(View.VISIBLE);
        }else{
            pakLayout.setVisibility(View.GONE);
        }

        File pakFile = new File(this.getApplication().getDatabasePath("pharmabook.db").getAbsolutePath());
        if(!pakFile.exists()){
            //Download
            pakDownloadText.setVisibility(View.VISIBLE);
            // Repeats the setup done in onCreate before the click listener can start a download.
            FileDownloader.setup(this.getApplication());
            pakDownloadText.setOnClickListener(new View.OnClickListener() {
                // Built once when the listener object is created, not on each click.
                String pakUrl = PinnedHttpClient.primaryUrl + "/database/pharmabook.db";
                @Override
                public void onClick(View v) {
                    // Progress views and the "wait..." text appear right on the click, before the
                    // library's pending callback arrives.
                    pakProgressText.setVisibility(View.VISIBLE);
                    pakProgressText.setText("wait...");
                    pakDownloadText.setVisibility(View.GONE);
                    pakProgressBar.setVisibility(View.VISIBLE);
                    FileDownloader.getImpl().create(pakUrl).setPath(pakFile.getPath()).setListener(new FileDownloadLargeFileListener() {

                        @Override
                        protected void warn(BaseDownloadTask task) {

                        }

                        @Override
                        protected void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {

                        }

                        @Override

                        protected void completed(BaseDownloadTask task) {
                            pakDownloadText.setVisibility(View.GONE);
                            pakProgressBar.setVisibility(View.GONE);
                            pakProgressText.setVisibility(View.GONE);

                            pakInstalledText.setVisibility(View.VISIBLE);
                        }

                        @Override
                        protected void error(BaseDownloadTask task, Throwable e) {
                            // Shows the raw exception text in a dialog through DialogHelper,
                            // unlike the toast used for the other downloads. The progress views
                            // stay visible.
                            DialogHelper.showMessage(context, e.toString());
                            Log.e("clinicaltreatment", e.toString());
                        }

                        @Override
                        protected void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                            //Show progress
                            Log.e("clinicaltreatment", "Pending");
                            pakDownloadText.setVisibility(View.GONE);
                            pakProgressBar.setVisibility(View.VISIBLE);
                            pakProgressText.setVisibility(View.VISIBLE);
                        }

                        @Override
                        protected void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                            // Show progress
                            long progressInPercentage = (soFarBytes * 100) / totalBytes;

                            pakProgressBar.setProgressMax(totalBytes);
                            pakProgressBar.setProgress(soFarBytes);

                            pakProgressText.setText(progressInPercentage + "%");
                        }
                    }).start();
                }
            });
        }else{
            //Installed.
            //Delete here.
            pakDownloadText.setVisibility(View.GONE);
            pakInstalledText.setVisibility(View.VISIBLE);
            pakDeleteText.setVisibility(View.VISIBLE);

            pakDeleteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirmation dialog with no cancel outside its two buttons. Yes deletes
                    // pharmabook.db and hides the installed and delete labels.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                    dialog.setTitle("Warning");
                    dialog.setMessage("Do you really want to delete Pakistan Drug Index?");
                    dialog.setCancelable(false);
                    dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            pakFile.delete();
                            pakDeleteText.setVisibility(View.GONE);
                            pakInstalledText.setVisibility(View.GONE);
                        }
                    });
                    dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog.create().show();
                }
            });
        }

    }

    /**
     * The context parameter is used only to build the dialog. The download call inside uses the
     * activity's fields and getApplication().
     */
    public void showUpdateDialog(Context context){
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setCancelable(false);
        dialog.setTitle("Database Update");
        dialog.setMessage("New database version available. Do you want to update?");
        dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton("Update", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The download goes to tmp_ct_v5.db rather than ct_v5.db, so the current database
                // remains in place until downloadDatabase's completion swaps the files.
                String downloadUrl = AppUtils.baseUrl +  "/database/ct_v5.db";
                String destination = getApplication().getDatabasePath("tmp_ct_v5.db").getAbsolutePath();

                try{
                    // Hiding the update image keeps it from being tapped again while this download
                    // runs. Exceptions thrown while starting the download are only logged.
                    updateImage.setVisibility(View.GONE);
                    downloadDatabase(downloadUrl, destination);
                }catch (Exception e){
                    Log.e("clinicaltreatment", "DownloadUpdate: " + e.toString());
                }
            }
        });
        dialog.create().show();
    }
    /**
     * Three-step server check. onPreExecute swaps the image for a spinner, doInBackground fetches
     * AppDetails off the main thread, and onPostExecute compares versions. The String result is
     * always null and is not used.
     */
    public class CheckDatabaseTask extends AsyncTask <Void, Void, String>{

        @Override
        protected String doInBackground(Void... voids) {
            if(repository != null)
                versionInfo = repository.getAppDetails();
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Restores the image before the comparison, so after a failure or an app-too-old
            // result the user can tap again.
            updateImage.setVisibility(View.VISIBLE);
            checkProgressBar.setVisibility(View.GONE);
            try{
                int serverVersionCode = versionInfo.versionApp;
                int serverDatabaseVersionCode = versionInfo.versionDb;


                // App version is checked before database version, so an outdated app blocks the
                // database update. E.g. app 40 vs server 42 shows the toast; app 42 with local
                // database 7 vs server database 8 opens the update dialog.
                if(AppUtils.getVersionCode(context) < serverVersionCode){ // App must be updated first
                    Toast.makeText(context, "Error: Kindly update the app version first", Toast.LENGTH_LONG).show();
                }
                else if(databaseManager.readDatabaseVersion() < serverDatabaseVersionCode){ // Update the database
                    // Show the update dialog.
                    showUpdateDialog(context);
                }
                else{ // Nothing to update.
                    // Hides the update image when the local database is already current.
                    updateImage.setVisibility(View.GONE);
                    Toast.makeText(context, "Database is uptodate", Toast.LENGTH_LONG).show();
                }

            }catch (Exception ex){
                Log.e("clinicaltreatment", "Post: " + ex.toString());
            }


        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            updateImage.setVisibility(View.GONE);
            checkProgressBar.setVisibility(View.VISIBLE);
        }
    }





    /**
     * The action bar's up arrow acts like back, and returning true marks the navigation as
     * handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
