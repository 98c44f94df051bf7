package com.wellaren.model.forum;

/** One forum of the app, with what has been loaded from its server. */
public class ForumModule {
    public long id;
    public String name;
    /** The server's base url; paths are appended to it. */
    public String url;
    public ForumConfig forumConfig;
    public ForumUser user;
    public ForumInfo forumInfo;

    public boolean isSignedIn() {
        return user != null;
    }

    public boolean allowsGuestSearch() {
        return forumConfig != null && "1".equals(forumConfig.guestSearchEnabled);
    }

    public boolean supportsMessages() {
        return forumConfig != null && "1".equals(forumConfig.messagesEnabled);
    }

    public boolean supportsConversations() {
        return forumConfig != null && "1".equals(forumConfig.conversationsEnabled);
    }

    public boolean isRestricted() {
        return user != null && user.restricted;
    }
}
