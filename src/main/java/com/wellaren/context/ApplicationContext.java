package com.wellaren.context;

import android.app.Application;

import com.wellaren.service.forum.ForumManager;
import com.wellaren.service.forum.ForumPreferences;

/** The application: holds the app config and the forum services that the screens share. */
public class ApplicationContext extends Application {
    public ConfigManager configManager;
    public ForumManager forumManager;
    public ForumPreferences forumPreferences;

    @Override
    public void onCreate() {
        super.onCreate();
        configManager = new ConfigManager(this);
        forumManager = new ForumManager(configManager.config.forumModules);
        forumPreferences = new ForumPreferences(this);
    }
}
