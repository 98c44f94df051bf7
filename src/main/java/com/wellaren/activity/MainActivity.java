/*
 * Starts the app on the account screen of the first forum module in the app config, after
 * colouring the action bar from the config; onSignOut swaps in a fresh account screen the same
 * way.
 */
package com.wellaren.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumAccountFragment;

/** The launcher: the account screen of the app config's first forum module. */
public class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String barColor = ((ApplicationContext) getApplicationContext()).configManager.config.ActionBarBgColor;
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(barColor)));
        // On recreation the fragment manager restores the old fragment, so a new one is added only
        // on first creation.
        if (savedInstanceState == null)
            showAccount();
    }

    /** After a sign-out the account screen is shown afresh. */
    public void onSignOut() {
        showAccount();
    }

    private void showAccount() {
        Bundle arguments = new Bundle();
        // An empty module list makes get(0) throw IndexOutOfBoundsException.
        arguments.putLong("ARG_MODULE_ID",
                ((ApplicationContext) getApplicationContext()).configManager.config.forumModules.get(0).id);
        ForumAccountFragment fragment = new ForumAccountFragment();
        fragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }
}
