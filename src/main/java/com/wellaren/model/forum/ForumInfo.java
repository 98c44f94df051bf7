/*
 * Holds the forum name that ForumManager.loadForumInfo reads from the server.
 */
package com.wellaren.model.forum;

public class ForumInfo {
    public String name;
}
