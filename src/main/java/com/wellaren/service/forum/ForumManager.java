/*
 * Loads each forum module's flags, signed-in user, forum name and counters from its server and
 * stores them on the ForumModule objects of the config's own list, so every screen holding those
 * objects sees the result. Every request goes through call, which adds the token headers only when
 * both values are set and turns an error status into ServerError. loadUser treats a 401 as a
 * guest, getStatistics turns a ServerError into a failed ServiceResult and signOut reports any
 * failure as false, while loadConfig and loadForumInfo let exceptions propagate.
 */
package com.wellaren.service.forum;

import com.wellaren.model.forum.ForumConfig;
import com.wellaren.model.forum.ForumInfo;
import com.wellaren.model.forum.ForumModule;
import com.wellaren.model.forum.ForumStatistics;
import com.wellaren.model.forum.ForumUser;
import com.wellaren.util.ErrorLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Scanner;

/**
 * Talks to the forum modules' servers (module url + path, JSON, X-Token and X-Token-Secret headers) and
 * keeps what they answer in the modules. Call it off the main thread.
 */
public final class ForumManager {
    public String token;
    public String tokenSecret;
    /**
     * The list is held, not copied, so modules added to it later are found too.
     */
    private final List<ForumModule> modules;

    public ForumManager(List<ForumModule> modules) {
        this.modules = modules;
    }

    /**
     * Linear search by id; an unknown id gives null, and the loaders then throw
     * NullPointerException on it.
     */
    public ForumModule getModule(long moduleId) {
        for (ForumModule module : modules)
            if (module.id == moduleId)
                return module;
        return null;
    }

    /**
     * Both values must be set; a token without a secret counts as no credentials and sends no
     * headers.
     */
    public boolean hasCredentials() {
        return token != null && tokenSecret != null;
    }

    public void setCredentials(String token, String tokenSecret) {
        this.token = token;
        this.tokenSecret = tokenSecret;
    }

    public void loadConfig(long moduleId) throws IOException, JSONException {
        ForumModule module = getModule(moduleId);
        JSONObject json = call(module, "GET", "config");
        ForumConfig config = new ForumConfig();
        // optString with a null fallback leaves missing flags null, which ForumModule's checks
        // treat as off.
        config.signUpEnabled = json.optString("sign_up", null);
        config.guestMemberListEnabled = json.optString("guest_member_list", null);
        config.guestSearchEnabled = json.optString("guest_search", null);
        config.messagesEnabled = json.optString("messages", null);
        config.conversationsEnabled = json.optString("conversations", null);
        module.forumConfig = config;
    }

    /** Loads the signed-in user; with no credentials, or credentials the server refuses, the user is a guest. */
    public void loadUser(long moduleId) throws IOException, JSONException {
        ForumModule module = getModule(moduleId);
        // Cleared first, so a skipped or failed load leaves the module showing a guest.
        module.user = null;
        if (!hasCredentials())
            return;
        try {
            JSONObject json = call(module, "GET", "user");
            ForumUser user = new ForumUser();
            user.userId = json.getString("id");
            user.userName = json.optString("name", null);
            user.avatarUrl = json.optString("avatar", null);
            user.restricted = json.optBoolean("restricted");
            module.user = user;
        } catch (ServerError error) {
            // Only 401 means refused credentials; any other error status is rethrown with the user
            // already cleared.
            if (error.status != HttpURLConnection.HTTP_UNAUTHORIZED)
                throw error;
        }
    }

    /** Signs the credentials out on the server; false when there were none or the server refused. */
    public boolean signOut(long moduleId) {
        // Neither the stored credentials nor module.user are cleared here.
        if (!hasCredentials())
            return false;
        try {
            call(getModule(moduleId), "POST", "signout");
            return true;
        } catch (Exception ex) {
            ErrorLogger.log(ex);
            return false;
        }
    }

    public void loadForumInfo(long moduleId) throws IOException, JSONException {
        ForumModule module = getModule(moduleId);
        ForumInfo info = new ForumInfo();
        info.name = call(module, "GET", "forum").optString("name", null);
        module.forumInfo = info;
    }

    /** The forum's counters; an error status gives a failed result with the server's message. */
    public ServiceResult<ForumStatistics> getStatistics(long moduleId) throws IOException, JSONException {
        // success stays false unless the whole answer parsed; network and JSON errors still
        // propagate to the caller.
        ServiceResult<ForumStatistics> result = new ServiceResult<ForumStatistics>();
        try {
            JSONObject json = call(getModule(moduleId), "GET", "statistics");
            ForumStatistics statistics = new ForumStatistics();
            statistics.totalThreads = counter(json, "total_threads");
            statistics.totalPosts = counter(json, "total_posts");
            statistics.totalMembers = counter(json, "total_members");
            statistics.activeMembers = counter(json, "active_members");
            statistics.totalOnline = counter(json, "total_online");
            statistics.guestOnline = counter(json, "guest_online");
            result.data = statistics;
            result.success = true;
        } catch (ServerError error) {
            result.message = error.getMessage();
        }
        return result;
    }

    private static Integer counter(JSONObject json, String name) throws JSONException {
        // isNull is true for a missing key and a JSON null alike, e.g. {"total_posts": 12} gives
        // 12 for total_posts and null for total_threads.
        return json.isNull(name) ? null : json.getInt(name);
    }

    private JSONObject call(ForumModule module, String method, String path) throws IOException, JSONException {
        // The path is appended with no separator, so the module url must end where the path
        // begins.
        HttpURLConnection connection = (HttpURLConnection) new URL(module.url + path).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (hasCredentials()) {
                connection.setRequestProperty("X-Token", token);
                connection.setRequestProperty("X-Token-Secret", tokenSecret);
            }
            int status = connection.getResponseCode();
            // Error statuses keep their body on the error stream; it may be null, which the next
            // line reads as an empty object.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            JSONObject json = new JSONObject(in == null ? "{}" : new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            if (status >= 400)
                throw new ServerError(status, json.optString("message"));
            return json;
        } finally {
            connection.disconnect();
        }
    }

    /** An error status from the server, with its message. */
    static final class ServerError extends IOException {
        /**
         * Kept so loadUser can tell a 401 apart from other error statuses.
         */
        final int status;

        ServerError(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
