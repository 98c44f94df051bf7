package com.wellaren.model.forum;

/** The forum's flags, as the server sends them: "1" on, "0" off. */
public class ForumConfig {
    public String signUpEnabled;
    public String guestMemberListEnabled;
    public String guestSearchEnabled;
    public String messagesEnabled;
    public String conversationsEnabled;
}
