/* Stand-in for the image library's image request: a Uri, or a drawable resource id (0 when none). */
package com.facebook.imagepipeline.request;

import android.net.Uri;

public final class ImageRequest {
    private final Uri sourceUri;
    private final int resourceId;

    ImageRequest(Uri sourceUri, int resourceId) {
        this.sourceUri = sourceUri;
        this.resourceId = resourceId;
    }

    public Uri getSourceUri() {
        return sourceUri;
    }

    public int getResourceId() {
        return resourceId;
    }
}
