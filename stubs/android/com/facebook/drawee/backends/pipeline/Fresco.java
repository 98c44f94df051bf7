/*
 * Stand-in for the image library's entry point, whose pipeline needs native code (its loader finds no
 * native library directory under Robolectric): newDraweeControllerBuilder() gives a new controller builder.
 */
package com.facebook.drawee.backends.pipeline;

public final class Fresco {
    public static PipelineDraweeControllerBuilder newDraweeControllerBuilder() {
        return new PipelineDraweeControllerBuilder();
    }
}
