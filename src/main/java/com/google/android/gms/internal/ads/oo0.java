/*
 * Interface declaring five methods that take mixes of boolean flags, an int, strings and an
 * AdParameters object; it defines signatures only.
 */
package com.google.android.gms.internal.ads;

import adparams.AdParameters;

public interface oo0 {
    void O(boolean flag, int value, boolean secondFlag);

    void X(String first, String second, int value);

    void b(AdParameters parameters, boolean flag, boolean secondFlag);

    void h0(boolean flag, int value, String first, String second, boolean secondFlag);

    void v(boolean flag, int value, String text, boolean secondFlag, boolean thirdFlag);
}
