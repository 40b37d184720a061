package com.lanvotix.downloader.activity;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.lanvotix.downloader.R;

public class Menu extends AppCompatActivity {

    //Every screen's options menu: its one item opens Setting
    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        menu.add(R.string.setting_title).setIntent(new Intent(this, Setting.class));
        return true;
    }

}//end class
