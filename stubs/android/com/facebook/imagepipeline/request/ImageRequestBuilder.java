/*
 * Stand-in for the image library's request builder: a request for a Uri or for a drawable resource;
 * build() makes it.
 */
package com.facebook.imagepipeline.request;

import android.net.Uri;

public final class ImageRequestBuilder {
    private Uri sourceUri;
    private int resourceId;

    public static ImageRequestBuilder newBuilderWithSource(Uri sourceUri) {
        ImageRequestBuilder builder = new ImageRequestBuilder();
        builder.sourceUri = sourceUri;
        return builder;
    }

    public static ImageRequestBuilder newBuilderWithResourceId(int resourceId) {
        ImageRequestBuilder builder = new ImageRequestBuilder();
        builder.resourceId = resourceId;
        return builder;
    }

    public ImageRequest build() {
        return new ImageRequest(sourceUri, resourceId);
    }
}
