/*
 * The member that ForumManager.loadUser builds from the server's user answer.
 */
package com.wellaren.model.forum;

public class ForumUser {
    public String userId;
    public String userName;
    public String avatarUrl;
    public boolean restricted;
}
