/*
 * Keeps each module's token and secret in the private "forum" preferences under keys built from
 * the module id, e.g. id 1 gives token_1 and token_secret_1.
 */
package com.wellaren.service.forum;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.model.forum.ForumModule;

/** The stored token and secret of each forum module; null removes them. */
public final class ForumPreferences {
    private final SharedPreferences preferences;

    public ForumPreferences(Context context) {
        preferences = context.getSharedPreferences("forum", Context.MODE_PRIVATE);
    }

    public String getToken(ForumModule module) {
        // Returns null when nothing is stored.
        return preferences.getString("token_" + module.id, null);
    }

    public String getTokenSecret(ForumModule module) {
        return preferences.getString("token_secret_" + module.id, null);
    }

    public void setToken(ForumModule module, String token) {
        put("token_" + module.id, token);
    }

    public void setTokenSecret(ForumModule module, String tokenSecret) {
        put("token_secret_" + module.id, tokenSecret);
    }

    private void put(String key, String value) {
        // A null value removes the key instead of storing null; apply updates memory at once and
        // writes to disk later.
        SharedPreferences.Editor editor = preferences.edit();
        (value == null ? editor.remove(key) : editor.putString(key, value)).apply();
    }
}
