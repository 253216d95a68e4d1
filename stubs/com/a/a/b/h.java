// Stand-in for the 360° video library's pinch settings: b(min), a(max), c(default) scale, chained.
// Nothing renders in the stand-in, so the scales are not kept.
package com.a.a.b;

public class h {

    public h b(float min) {
        return this;
    }

    public h a(float max) {
        return this;
    }

    public h c(float defaultScale) {
        return this;
    }
}
