/*
 * Shows the statistics fragment for the module id the intent carries, with the action bar coloured
 * from the app config.
 */
package com.wellaren.activity.forum;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumStatisticsFragment;

/** The statistics screen of the forum module named by the intent's ARG_MODULE_ID. */
public class ForumStatisticsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String barColor = ((ApplicationContext) getApplicationContext()).configManager.config.ActionBarBgColor;
        // Color.parseColor throws IllegalArgumentException if the config's colour string cannot be
        // parsed.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(barColor)));
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            // The id is passed on unchanged, and an intent without the extra gives 0; restored
            // instances skip this block because the fragment manager brings the old fragment back.
            arguments.putLong("ARG_MODULE_ID", getIntent().getLongExtra("ARG_MODULE_ID", 0));
            ForumStatisticsFragment fragment = new ForumStatisticsFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }
}
