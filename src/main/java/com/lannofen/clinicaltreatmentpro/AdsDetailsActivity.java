/*
 * Displays one inbox message, chosen by the integer "id" extra, with its title as text and its
 * body as HTML in a WebView. Showing the message marks it read in the content database. The Delete
 * button removes it and returns to the inbox. A Visit button is wired up only when the message
 * carries a web address.
 */
package com.lannofen.clinicaltreatmentpro;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lannofen.clinicaltreatmentpro.Models.PrescriptionItem;
import com.lannofen.clinicaltreatmentpro.database.ContentDatabaseHelper;

public class AdsDetailsActivity extends AppCompatActivity {

    TextView titleText;
    WebView bodyView;
    ContentDatabaseHelper database;
    Button deleteButton, visitButton;
    Context context;
    public static String TAG = "clinicaltreatment";
    PrescriptionItem message;

    /**
     * msg must be non-null, because its fields are read directly without a check.
     */
    public void showMessage(PrescriptionItem msg) {

        titleText = (TextView) findViewById(R.id.txt_inboxtitle);
        bodyView = (WebView) findViewById(R.id.web_inboxbody);
        deleteButton = (Button) findViewById(R.id.btn_inboxDelete);
        visitButton = (Button) findViewById(R.id.btn_inboxVisit);
        String url = msg.webUrl;
        // A url of one character or fewer, such as "/", leaves the Visit button at its layout
        // default visibility and without a click handler.
        if (url != null && url.length() > 1) {
            Log.e(TAG, "Web Url: " + msg.webUrl);
            visitButton.setVisibility(View.VISIBLE);
            visitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The address is opened through an ACTION_VIEW intent. If no app can handle
                    // it, the exception is only logged and the screen stays open.
                    try {
                        String url = msg.webUrl;
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception exception) {
                        Log.e(TAG, "Web Url Open: " + exception.toString());
                    }
                }
            });
        }
        titleText.setText(msg.title);
        // The body is wrapped in a minimal html and body pair so that loadDataWithBaseURL renders
        // it as text/html in UTF-8.
        String html = "<html><body>" + msg.body + "</body></html>";
        bodyView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
        // The message is marked read each time it is shown, so reopening a message that is already
        // read just writes 1 again.
        database.setInboxRead(msg.id, 1);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                database.deleteInboxMessage(msg.id);
                // After deletion a new InboxActivity is started and this screen is finished, so
                // the deleted message does not stay on the back stack.
                Intent intent = new Intent(context, InboxActivity.class);
                startActivity(intent);
                finish();
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ads_details);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Message");
        context = this;

        database =  ContentDatabaseHelper.getInstance(AdsDetailsActivity.this);
        Intent intent = getIntent();
        // A missing extra gives id 0, which is looked up like any other id.
        int id = intent.getIntExtra("id", 0);
        PrescriptionItem msg = database.getInboxMessageById(id);
        message = msg;
        showMessage(msg);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation runs the normal back behaviour and then explicitly starts InboxActivity
        // before finishing, so up leads to a fresh inbox list.
        onBackPressed();
        startActivity(new Intent(context, InboxActivity.class));
        finish();
        return true;
    }
}
