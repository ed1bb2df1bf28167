/*
 * Stand-in for Play In-App Review (com.google.android.play.core.review.ReviewManager). There is no Play
 * Store: a request gives a ReviewInfo at once, and the review flow completes without showing anything.
 */
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ReviewManager {
    ReviewManager() {
    }

    public Task<ReviewInfo> requestReviewFlow() {
        return Tasks.forResult(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        if (reviewInfo == null) {
            throw new IllegalArgumentException("reviewInfo");
        }
        return Tasks.forResult(null);
    }
}
