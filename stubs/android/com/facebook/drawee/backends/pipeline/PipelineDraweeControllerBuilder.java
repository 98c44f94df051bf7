/*
 * Stand-in for the image library's controller builder: it holds the image request; build() makes the
 * controller. There is no animation or pipeline here, so the flag and the old controller change nothing.
 */
package com.facebook.drawee.backends.pipeline;

import com.facebook.imagepipeline.request.ImageRequest;

public final class PipelineDraweeControllerBuilder {
    private ImageRequest imageRequest;

    public PipelineDraweeControllerBuilder setImageRequest(ImageRequest imageRequest) {
        this.imageRequest = imageRequest;
        return this;
    }

    public PipelineDraweeControllerBuilder setAutoPlayAnimations(boolean autoPlayAnimations) {
        return this;
    }

    public PipelineDraweeControllerBuilder setOldController(PipelineDraweeController oldController) {
        return this;
    }

    public PipelineDraweeController build() {
        return new PipelineDraweeController(imageRequest);
    }
}
