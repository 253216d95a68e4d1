// Stand-in for the 360° video library's lens distortion settings: a(boolean) and a(float), chained.
// Nothing renders in the stand-in, so the settings are not kept.
package com.a.a.b;

public class a_2 {

    public a_2 a(boolean defaultEnabled) {
        return this;
    }

    public a_2 a(float scale) {
        return this;
    }
}
