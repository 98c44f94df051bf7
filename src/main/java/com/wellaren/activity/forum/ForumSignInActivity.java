package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/** A screen of the rest of the program, declared here so that its intent opens it. */
public class ForumSignInActivity extends AppCompatActivity {
}
