/*
 * Stand-in for the image library's request builder, whose obfuscated calls no served artifact holds:
 * a request for a Uri or for a drawable resource; a() builds it.
 */
package com.facebook.imagepipeline.l;

import android.net.Uri;

public final class b_2 {
    private Uri uri;
    private int resourceId;

    public static b_2 a(Uri uri) {
        b_2 request = new b_2();
        request.uri = uri;
        return request;
    }

    public static b_2 a(int resourceId) {
        b_2 request = new b_2();
        request.resourceId = resourceId;
        return request;
    }

    public b_2 a() {
        return this;
    }

    public Uri getUri() {
        return uri;
    }

    public int getResourceId() {
        return resourceId;
    }
}
