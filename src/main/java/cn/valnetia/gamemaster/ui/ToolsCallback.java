/*
 * Forwards PictureReviewApi review results to ActivityUserCenter.onAvatarReviewed: approval passes
 * the reviewed picture URL, while failure and rejection both pass null, which the page treats as
 * an upload failure.
 */
package cn.valnetia.gamemaster.ui;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.tools.PictureReviewApi;

class ToolsCallback implements PictureReviewApi.ComplianceListener {

    ActivityUserCenter center;

    ToolsCallback(ActivityUserCenter center) {
        this.center = center;
    }

    @Override
    public void onFailure() {
        center.onAvatarReviewed(null);
    }

    @Override
    public void onApproved(@NonNull String reviewId, @NonNull String pictureUrl) {
        center.onAvatarReviewed(pictureUrl);
    }

    @Override
    public void onRejected() {
        center.onAvatarReviewed(null);
    }
}
