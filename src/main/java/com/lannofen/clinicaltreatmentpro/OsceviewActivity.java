/*
 * Displays one OSCE assessment, chosen by the "id" extra, as a styled HTML page in a WebView.
 * onCreate reads the extras and calls initViews, which wires the bookmark and change-view buttons,
 * starts loading an interstitial ad and runs LoadContentTask. That task fetches the assessment on
 * a pool thread, then on the main thread wraps its body in a fixed stylesheet and an
 * accordion/dropdown script and hands the page to loadHtml. currentHtml keeps the finished page so
 * the change-view button can reload it in the other viewport mode. The ad loaded earlier is shown
 * after the user backs out.
 */
package com.lannofen.clinicaltreatmentpro;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.lannofen.clinicaltreatmentpro.Models.Assessment;
import com.lannofen.clinicaltreatmentpro.Models.Bookmark;
import com.lannofen.clinicaltreatmentpro.database.AppUtils;
import com.lannofen.clinicaltreatmentpro.database.OsceGuideDatabaseHelper;
import com.lannofen.clinicaltreatmentpro.database.InterstitialAdManager;

public class OsceviewActivity extends AppCompatActivity {

    ProgressBar progressBar;
    WebView webView;
    RelativeLayout buttonsContainer;
    LinearLayout changeViewContainer;
    LinearLayout bookmarkContainer;
    Context context;
    String title;
    /**
     * Row id of the assessment, or 0 when the intent carries no "id" extra. It is used for the
     * content query and for the bookmark lookups.
     */
    int contentId = 0;
    /**
     * Full page built by LoadContentTask; it stays null until that task finds content.
     */
    String currentHtml;
    /**
     * Read by loadHtml each time it runs; false keeps the WebView's default viewport handling.
     */
    boolean wideViewport = false;

    /**
     * Initialize all views
     */
    public void initViews() {
        // Called once from onCreate after setContentView, so every view lookup succeeds. The
        // content task started at the end relies on these fields already being set.
        progressBar = findViewById(R.id.progressbar);
        buttonsContainer = findViewById(R.id.container_buttons);
        changeViewContainer = findViewById(R.id.container_changeview);
        bookmarkContainer = findViewById(R.id.container_bookmark);
        webView = findViewById(R.id.webview);

        // on bookmark click
        bookmarkContainer.setOnClickListener(v -> {
            // The title row for contentId is what gets stored as the bookmark. If no row exists,
            // the click does nothing and shows no message.
            Bookmark bookmark = OsceGuideDatabaseHelper.getInstance(context).getOsceTitle(contentId);
            if (bookmark != null) {
                // A title id that already has a bookmark is refused, so this button bookmarks an
                // assessment at most once.
                if (OsceGuideDatabaseHelper.getInstance(context).getBookmarkByTitleId(contentId) != null) {
                    Toast.makeText(context, "Bookmark already added", Toast.LENGTH_LONG).show();
                } else {
                    long rowId = OsceGuideDatabaseHelper.getInstance(context).addBookmark(bookmark);
                    // addBookmark returns the inserted row id; a value of 0 or below is treated as
                    // a failed insert.
                    if(rowId > 0)
                        Toast.makeText(context, "Bookmark added successfully", Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(context, "Error: Unable to add bookmark", Toast.LENGTH_LONG).show();
                }
            }
        });

        // change view
        changeViewContainer.setOnClickListener(v -> {
            // The flag flips on each tap and the whole saved page is reloaded, because loadHtml
            // reads the flag only when it applies the settings.
            if(wideViewport) {
                wideViewport = false;
            } else {
                wideViewport = true;
            }
            loadHtml(currentHtml);
        });

        // The ad loads in the background from here on. Until its callback fires, interstitialAd
        // stays null and back presses show no ad.
        loadInterstitialAd();

        new LoadContentTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void loadHtml(String content) {
        // JavaScript must be on for the page's accordion, expand/collapse and dropdown scripts to
        // run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(wideViewport);
        // Each call installs fresh clients and settings before loading, so a reload picks up the
        // current viewport flag.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // JavaScript alert() calls are shown as a native dialog titled with the app name
                // instead of the WebView's default prompt.
                new AlertDialog.Builder(view.getContext())
                        .setTitle("Clinical Treatment Pro")
                        .setMessage(message).setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // nothing to do here
                            }
                        })
                        .create().show();
                // The alert is confirmed at once rather than when OK is tapped, so the page's
                // script does not wait on the dialog.
                result.confirm();
                return true;
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Returning true marks every console message as handled, so page console output is
                // not passed on to the default handler.
                return true;
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The page is revealed only after it finishes loading; LoadContentTask hid the
                // WebView before the load.
                webView.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning true stops the WebView from following any link in the page, so
                // navigation never leaves the loaded content.
                return true;
            }
        });
        // The base URL points at the assets images folder, so relative image paths in the stored
        // body resolve to bundled files. No history URL is kept.
        webView.loadDataWithBaseURL("file:///android_asset/images/", content, "text/html", "utf-8",null);
    }

    public void loadInterstitialAd(){
        // The ad unit id comes from InterstitialAdManager. A failed load leaves interstitialAd
        // null and is otherwise ignored.
        InterstitialAd.load(this, InterstitialAdManager.adUnitId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                // Stored on the activity so onBackPressed can show it later.
                OsceviewActivity.this.interstitialAd = interstitialAd;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {

            }
        });
    }
    InterstitialAd interstitialAd;

    @Override
    public void onBackPressed() {
        // super runs first, so the activity is already finishing when the ad is shown over it.
        super.onBackPressed();
        // The ad shows only when AppUtils.isDateChecked is false and an ad has finished loading.
        if(!AppUtils.isDateChecked) {
            if (interstitialAd != null) {
                interstitialAd.show(this);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_osceview);
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        context = this;
        // Missing extras fall back to 0 for the id and null for the title. With a null title the
        // action bar keeps its default title.
        contentId = getIntent().getIntExtra("id", 0);
        title = getIntent().getStringExtra("title");
        if (title != null)
            getSupportActionBar().setTitle(title);
        initViews();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation reuses the back path, so the same interstitial logic applies.
        onBackPressed();
        return true;
    }

    public class LoadContentTask extends AsyncTask<Void, Void, Assessment> {

        @Override
        protected Assessment doInBackground(Void... voids) {
            // Runs off the main thread because it queries the database; a null result means there
            // is no assessment for this id.
            return OsceGuideDatabaseHelper.getInstance(context).getOsceBodyByTitleId(contentId);
        }

        @Override
        protected void onPostExecute(Assessment content) {
            super.onPostExecute(content);
            // With no content, no page is built or loaded and the WebView stays hidden from
            // onPreExecute; only the spinner is removed.
            if (content != null) {
                StringBuilder html = new StringBuilder();
                html.append("<!DOCTYPE html>\n");
                html.append("<html lang=\"en\">\n");
                html.append("<head>\n");
                html.append("    <meta charset=\"UTF-8\">\n");
                html.append("    <title>Title</title>\n");
                html.append("    <style>\n");
                // Accordion header style. The script appended after the body makes each header
                // toggle the panel placed right after it.
                html.append("        .accordion {\n" +
                        "            background-color: #4a148c;\n" +
                        "            color: #fff;\n" +
                        "            cursor: pointer;\n" +
                        "            padding: 18px;\n" +
                        "            width: 100%;\n" +
                        "            border: none;\n" +
                        "            text-align: left;\n" +
                        "            outline: none;\n" +
                        "            font-size: 15px;\n" +
                        "            transition: 0.4s;\n" +
                        "        }\n");
                html.append("        .active, .accordion:hover {\n" +
                        "            background-color: #7c43bd;\n" +
                        "        }\n");
                // Panels start visible through display block in the stylesheet, not through an
                // inline style.
                html.append("        .panel {\n" +
                        "            padding: 0 18px;\n" +
                        "            display: block;\n" +
                        "            background-color: white;\n" +
                        "            overflow: hidden;\n" +
                        "        }\n");
                html.append("        .box {\n" +
                        "            width: 100%;\n" +
                        "            padding: 5px;\n" +
                        "            border: 1px solid #3399ff;\n" +
                        "            margin: 5px;\n" +
                        "        }\n");
                html.append("        .note{\n" +
                        "            width: 90%;\n" +
                        "            padding: 10px;\n" +
                        "            border-left: 5px solid #4a148c;\n" +
                        "            margin-top: 5px;\n" +
                        "            margin-left: 10px;\n" +
                        "            margin-right: 10px;\n" +
                        "            margin-bottom: 20px;\n" +
                        "            background-color: #bee5eb;\n" +
                        "            color: #4a148c;\n" +
                        "        }\n");
                html.append("        table {\n" +
                        "            table-layout: fixed;\n" +
                        "            width: 100%;\n" +
                        "        }\n");
                // Even table rows get a shaded background.
                html.append("        table tr:nth-child(even){background-color: #c4c2ff;}\n");
                html.append("        td {\n" +
                        "            width: 25%;\n" +
                        "            text-align: center;\n" +
                        "        }\n");
                html.append("        .td{\n" +
                        "            text-align: left;\n" +
                        "        }\n");
                html.append("        .box-header {\n" +
                        "            padding: 5px;\n" +
                        "            border-left: 5px solid #3399ff;\n" +
                        "            margin: 2px;\n" +
                        "            background-color: #b3b7bb;\n" +
                        "        }\n");
                html.append("        img {\n" +
                        "            width: 100%;\n" +
                        "            height: auto;\n" +
                        "            aspect-ratio: attr(width) / attr(height);\n" +
                        "        }\n");
                html.append("        .dropbtn {\n" +
                        "            background-color: #3498DB;\n" +
                        "            color: white;\n" +
                        "            padding: 10px 30px;\n" +
                        "            font-size: 16px;\n" +
                        "            border: none;\n" +
                        "            cursor: pointer;\n" +
                        "            width: 100%;\n" +
                        "        }\n");
                html.append("        .btn {\n" +
                        "            background-color: #3498DB;\n" +
                        "            color: white;\n" +
                        "            padding: 10px 30px;\n" +
                        "            font-size: 16px;\n" +
                        "            border: none;\n" +
                        "            cursor: pointer;\n" +
                        "            width: 100%;\n" +
                        "        }\n");
                // The button row sticks to the top while the page scrolls. The prefixed position
                // line comes first so browsers that understand both keep the standard sticky
                // value.
                html.append("        #row-buttons {\n" +
                        "            position: -webkit-sticky; /* Safari */\n" +
                        "            position: sticky;\n" +
                        "            top: 0;\n" +
                        "            margin: 0px;\n" +
                        "            background-color: #002a80;\n" +
                        "        }\n");
                html.append("" +
                        "        .dropbtn:hover, .dropbtn:focus {\n" +
                        "            background-color: #2980B9;\n" +
                        "        }\n");
                html.append("        .dropdown {\n" +
                        "            display: inline-block;\n" +
                        "        }\n");
                // Dropdown lists start hidden and only appear when myFunction adds the show class.
                html.append("        .dropdown-content {\n" +
                        "            display: none;\n" +
                        "            position: absolute;\n" +
                        "            background-color: #f1f1f1;\n" +
                        "            min-width: 160px;\n" +
                        "            max-height: 250px;\n" +
                        "            box-shadow: 0px 8px 16px 0px rgba(0, 0, 0, 0.2);\n" +
                        "            z-index: 1;\n" +
                        "            overflow: scroll;\n" +
                        "        }\n");
                html.append("        .dropdown-content a {\n" +
                        "            color: black;\n" +
                        "            padding: 10px 15px;\n" +
                        "            text-decoration: none;\n" +
                        "            display: block;\n" +
                        "        }\n");
                html.append("        .dropdown-content a:hover {\n" +
                        "            background-color: #ddd\n" +
                        "        }\n");
                html.append("        .show {\n" +
                        "            display: block;\n" +
                        "        }\n");
                html.append("        .column {\n" +
                        "            float: left;\n" +
                        "            width: 33.33%;\n" +
                        "        }\n");
                html.append("        .column2 {\n" +
                        "            float: left;\n" +
                        "            width: 50%;\n" +
                        "        }\n");
                html.append("        body {\n" +
                        "            margin: 0;\n" +
                        "        }\n");
                // h4
                html.append("        h4{\n" +
                        "            padding: 5px;\n" +
                        "            border-bottom: 2px solid #6f42c1;\n" +
                        "            margin-top: 5px;\n" +
                        "            margin-bottom: 5px;\n" +
                        "            color: #6f42c1;\n" +
                        "        }\n");

                // close style tag
                html.append("    </style>\n");
                html.append("</head>\n");

                // start body
                html.append("<body>");
                // content
                html.append(Html.fromHtml(content.body));
                // end body
                html.append("</body>\n");

                // The script sits after the body, so the accordion elements already exist when
                // getElementsByClassName runs. Panels have no inline display at first, so
                // panel.style.display is an empty string. The first click on a header therefore
                // sets it to none and collapses the panel, and the next click restores block.
                // collapse and expand set every panel at once. Any click outside a .dropbtn
                // element removes the show class from every open dropdown.
                html.append("<script>\n" +
                        "    var acc = document.getElementsByClassName(\"accordion\");\n" +
                        "    var i;\n" +
                        "    for (i = 0; i < acc.length; i++) {\n" +
                        "        acc[i].addEventListener(\"click\", function () {\n" +
                        "            this.classList.toggle(\"active\");\n" +
                        "            var panel = this.nextElementSibling;\n" +
                        "            if (panel.style.display === \"none\") {\n" +
                        "                panel.style.display = \"block\";\n" +
                        "            } else {\n" +
                        "                panel.style.display = \"none\";\n" +
                        "            }\n" +
                        "        });\n" +
                        "    }\n" +
                        "    function collapse(){\n" +
                        "        document.querySelectorAll(\".panel\").forEach(a=>a.style.display = \"none\");\n" +
                        "    }\n" +
                        "    function expand(){\n" +
                        "        document.querySelectorAll(\".panel\").forEach(a=>a.style.display = \"block\");\n\n" +
                        "    }\n" +
                        "    function myFunction() {\n" +
                        "        document.getElementById(\"myDropdown\").classList.toggle(\"show\");\n" +
                        "    }\n" +
                        "    window.onclick = function(event) {\n" +
                        "        if (!event.target.matches('.dropbtn')) {\n" +
                        "            var dropdowns = document.getElementsByClassName(\"dropdown-content\");\n" +
                        "            var i;\n" +
                        "            for (i = 0; i < dropdowns.length; i++) {\n" +
                        "                var openDropdown = dropdowns[i];\n" +
                        "                if (openDropdown.classList.contains('show')) {\n" +
                        "                    openDropdown.classList.remove('show');\n" +
                        "                }\n" +
                        "            }\n" +
                        "        }\n" +
                        "    }\n" +
                        "</script>\n");
                html.append("</html>");

                // Saved before loading so the change-view button can rebuild the WebView from the
                // same page.
                currentHtml = html.toString();
                loadHtml(currentHtml);
            }
            // Hidden whether or not content was found, so the spinner never stays after the query
            // ends.
            progressBar.setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The WebView stays hidden until onPageFinished fires, so the user sees only the
            // spinner while the query and the page load run.
            progressBar.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        }
    }

}
