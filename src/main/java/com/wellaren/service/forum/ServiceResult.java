package com.wellaren.service.forum;

/** A server call's outcome: the data, or the server's message when it failed. */
public class ServiceResult<T> {
    public boolean success;
    public T data;
    public String message;
}
