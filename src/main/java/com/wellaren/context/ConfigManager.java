/*
 * Parses the bundled JSON config once, in the constructor, into the public config object, which
 * the application and the screens then read and may change at run time.
 */
package com.wellaren.context;

import android.content.Context;

import com.wellaren.model.forum.ForumModule;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/** Reads the app config, assets/config.json: theme colours and forum modules. */
public final class ConfigManager {
    public final Config config = new Config();

    public ConfigManager(Context context) {
        try (InputStream in = context.getAssets().open("config.json")) {
            // The \\A delimiter makes next() return the whole file; an empty file throws
            // NoSuchElementException, which the catch below wraps.
            JSONObject json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            config.PrimaryBgColor = json.getString("PrimaryBgColor");
            config.ActionBarBgColor = json.getString("ActionBarBgColor");
            JSONArray modules = json.getJSONArray("forumModules");
            // Modules keep the file's order, so index 0, which the launcher uses, is the first one
            // listed.
            for (int index = 0; index < modules.length(); index++) {
                JSONObject item = modules.getJSONObject(index);
                ForumModule module = new ForumModule();
                module.id = item.getLong("id");
                module.name = item.getString("name");
                module.url = item.getString("url");
                config.forumModules.add(module);
            }
        } catch (Exception ex) {
            // A missing asset, a missing key or a value of the wrong type all end here, so the
            // application cannot start without a valid config.
            throw new IllegalStateException("The app config cannot be read", ex);
        }
    }

    public static final class Config {
        /** "DARK" for the dark layouts; any other value gives the light ones. */
        public String PrimaryBgColor;
        /** The action bar's colour, as Color.parseColor reads it. */
        public String ActionBarBgColor;
        public final List<ForumModule> forumModules = new ArrayList<ForumModule>();
    }
}
