/*
 * Stand-in for the User Messaging Platform's error (com.google.android.ump.FormError), which no registry serves:
 * the message a failed consent request gives.
 */
package com.google.android.ump;

public class FormError {
    private final String message;

    public FormError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
