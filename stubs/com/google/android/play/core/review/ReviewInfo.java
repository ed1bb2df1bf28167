/*
 * Stand-in for Play In-App Review (com.google.android.play.core.review.ReviewInfo), which Maven Central does
 * not serve: the token that allows one review flow.
 */
package com.google.android.play.core.review;

public final class ReviewInfo {
    ReviewInfo() {
    }
}
