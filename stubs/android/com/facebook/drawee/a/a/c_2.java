/*
 * Stand-in for the image library's controller and its builder: it holds the image request; c() builds it.
 * There is no animation or pipeline here, so the flag and the old controller change nothing.
 */
package com.facebook.drawee.a.a;

import com.facebook.imagepipeline.l.b_2;

public final class c_2 {
    private b_2 request;

    public c_2 a(b_2 request) {
        this.request = request;
        return this;
    }

    public c_2 a(boolean autoPlayAnimations) {
        return this;
    }

    public c_2 a(c_2 oldController) {
        return this;
    }

    public c_2 c() {
        return this;
    }

    public b_2 getRequest() {
        return request;
    }
}
