/*
 * Entry screen: it sets up the toolbar, builds a new GoogleLibs for itself, and hands off to
 * Search. When it is opened with intent data, which is the 4shared sign-in callback, it finishes
 * that sign-in through SmartLogin. The search button starts Search with the typed text as the
 * "query" extra.
 */
package com.lanvotix.downloader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lanvotix.downloader.R;
import com.lanvotix.downloader.utils.GoogleLibs;
import com.lanvotix.downloader.utils.SmartLogin;

public class MainActivity extends Menu {

    /**
     * Static and replaced on every onCreate, so it holds the helper of the most recently created
     * main screen.
     */
    public static GoogleLibs googleLibs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        googleLibs = new GoogleLibs(this);

        //4shared sign-in callback
        if (getIntent().getData() != null) {
            // With false, SmartLogin reads oauth_verifier from this intent's data, so this call is
            // only safe once the data is known to be non-null.
            new SmartLogin(this, false);
        }

        final EditText query = (EditText) findViewById(R.id.query);
        Button buttonSearch = (Button) findViewById(R.id.buttonSearch);
        buttonSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, Search.class);
                // The text is read when the button is clicked, not when the listener is set, so an
                // empty field sends "".
                intent.putExtra("query", query.getText().toString());
                startActivity(intent);
            }
        });
    }//end onCreate

}//end class
