/*
 * Stand-in for the image library's view, whose pipeline needs native code: an ImageView that shows its
 * controller's drawable resource, or its Uri where ImageView can open it.
 */
package com.facebook.drawee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.imagepipeline.request.ImageRequest;

public class SimpleDraweeView extends ImageView {
    private PipelineDraweeController controller;

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PipelineDraweeController getController() {
        return controller;
    }

    public void setController(PipelineDraweeController controller) {
        this.controller = controller;
        ImageRequest request = controller.getImageRequest();
        if (request.getResourceId() != 0)
            setImageResource(request.getResourceId());
        else
            setImageURI(request.getSourceUri());
    }
}
