// Stand-in for the User Messaging Platform SDK, which no registry here serves:
// the parameters of a consent request (none are set by the app).
package com.google.android.ump;

public final class ConsentRequestParameters {
    private ConsentRequestParameters() {
    }

    public static final class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
