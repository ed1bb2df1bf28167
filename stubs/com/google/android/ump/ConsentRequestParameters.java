/*
 * Stand-in for the User Messaging Platform's request parameters (com.google.android.ump.ConsentRequestParameters),
 * which no registry serves: the default parameters, built by its Builder.
 */
package com.google.android.ump;

public class ConsentRequestParameters {
    public static class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }

    ConsentRequestParameters() {
    }
}
