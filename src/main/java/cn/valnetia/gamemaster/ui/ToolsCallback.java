package cn.valnetia.gamemaster.ui;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.tools.PictureReviewApi;

import com.fort.andjni.JniLib;

/**
 * Receives the review outcome for a picture: approved with a review id and URL, rejected, or
 * failed.
 */
class ToolsCallback implements PictureReviewApi.ComplianceListener {

    ActivityUserCenter center;

    ToolsCallback(ActivityUserCenter center) {
        JniLib.cV(ToolsCallback.class, this, center, 108);
    }

    @Override
    public void onFailure() {
        JniLib.cV(ToolsCallback.class, this, 105);
    }

    @Override
    public void onApproved(@NonNull String reviewId, @NonNull String pictureUrl) {
        JniLib.cV(ToolsCallback.class, this, reviewId, pictureUrl, 106);
    }

    @Override
    public void onRejected() {
        JniLib.cV(ToolsCallback.class, this, 107);
    }
}
