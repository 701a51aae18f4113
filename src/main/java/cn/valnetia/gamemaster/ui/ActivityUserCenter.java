package cn.valnetia.gamemaster.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.LocalUserInfo;
import cn.valnetia.gamemaster.net.http.NetCallback;
import cn.valnetia.gamemaster.net.http.Response2;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.view.WebUrls;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.fort.andjni.JniLib;
import com.brisario.thirdpart.pictureselector.dialog.PictureSelectDialog;
import com.brisario.viewcommon.utils.ToastUtil;
import com.dalvolin.common.utils.StringUtils2;
import dalvolin.logging.SdkLog;

import java.lang.ref.WeakReference;

public class ActivityUserCenter extends ActivityBase {

    public static final String KEY_NICKNAME = "nickname";
    public static final String KEY_HEAD_PORTRAIT = "head_portrait";
    private static final String KEY_BACK = "back";
    private static final int REQUEST_CODE = 10000;

    private RelativeLayout rootLayout;
    private final AvatarClickListener clickListener = new AvatarClickListener();

    // 初始化控件
    private void initView() {
        JniLib.cV(ActivityUserCenter.class, this, 125);
    }

    private void refreshUserInfo() {
        JniLib.cV(ActivityUserCenter.class, this, 126);
    }

    private void openCdkWebView() {
        // The query comes after '#', so it sits in the fragment for the page script. Example:
        // <base>/vendor_cdk/#/?channel=android_shouyou.
        String fmt = "%s/vendor_cdk/#/?%s";
        String param = "channel=android_shouyou";
        String url = String.format(fmt, WebUrls.getBaseUrl(), param);
        ActivityWeb.startWebPage(this, url, -1, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        JniLib.cV(ActivityUserCenter.class, this, savedInstanceState, 122);
    }

    @Override
    protected void onDestroy() {
        JniLib.cV(ActivityUserCenter.class, this, 123);
    }

    @Override
    protected void onResume() {
        JniLib.cV(ActivityUserCenter.class, this, 124);
    }

    private void setBusy(boolean isBusy) {
        JniLib.cV(ActivityUserCenter.class, this, isBusy, 127);
    }

    private static class CdkCallback extends NetCallback {

        private static final String CDK_INVALID_PERIOD_MESSAGE = "cdk is not in valid period";

        CdkCallback(@Nullable Activity activity) {
            super(activity);
        }

        @Override
        protected void onEmptyResponse() {
            // An empty reply is shown as a server error with code -1.
            showServerError(-1);
        }

        @Override
        public void onNetworkError() {
            JniLib.cV(CdkCallback.class, this, 111);
        }

        private void onCdkPending() {
            JniLib.cV(CdkCallback.class, this, 113);
        }

        private void onCdkBytesReceived(byte[] bytes) {
            JniLib.cV(CdkCallback.class, this, bytes, 114);
        }

        private void showServerError(int errorCode) {
            // The resource needs one format placeholder, which receives the error code.
            String msg = UiUtils.getStringById(null, R.string.vip_server_error);
            msg = String.format(msg, errorCode);

            ToastUtil.showToast(msg);
        }

        private void onCdkResponse(byte[] bytes) {
            JniLib.cV(CdkCallback.class, this, bytes, 115);
        }

        private void onCdkDone() {
            JniLib.cV(CdkCallback.class, this, 116);
        }

        @Override
        protected void onSuccess3(@NonNull Response2 resp) {
            JniLib.cV(CdkCallback.class, this, resp, 112);
        }
    }

    /**
     * Handles the reply to saving an avatar. On success it records the new head image and shows it
     * if the page still exists. On failure it shows a toast.
     */
    private static class SaveAvatarCallback extends NetCallback{

        /**
         * This is held weakly so a slow upload does not keep a closed page alive. It may be null
         * by the time the reply arrives.
         */
        private final WeakReference<ActivityUserCenter> centerRef;
        private final String avatarPath;

        public  SaveAvatarCallback(@NonNull ActivityUserCenter activity, @NonNull String avatarPath){
            super(activity);
            this.centerRef = new WeakReference<ActivityUserCenter>(activity);
            this.avatarPath = avatarPath;
        }

        private void onUploadResult(boolean result){
            JniLib.cV(SaveAvatarCallback.class, this, result, 121);
        }

        @Override
        public void onEmptyResponse(){
            JniLib.cV(SaveAvatarCallback.class, this, 119);
        }

        @Override
        public void onNetworkError(){
            JniLib.cV(SaveAvatarCallback.class, this, 120);
        }

        /**
         * The nickname timeout reminder is reused as this request's error text.
         */
        @Override
        protected CharSequence getErrorMessage() {
            CharSequence retVal = UiUtils.getStringById(null, R.string.activity_set_nickname_timeout_remind);
            return retVal;
        }

        @Override
        protected void onSuccess3(@NonNull Response2 resp){
            byte[] respBody = resp.body;
            // A null body is logged as an empty string.
            SdkLog.logDebug("[%s] - SaveAvatarsCallback (ActivityUserCenter) response = %s", "DalvolinNet", respBody == null ? "" : new String(respBody));
            int resultCode = resp.code;
            // Both 200 and 201 count as a successful upload.
            if(resultCode == 200 || resultCode == 201) {
                // The result and the new head URL are recorded before the page check, so success
                // is kept even if the page has closed.
                onUploadResult(true);
                String url = StringUtils2.toFileUrl(this.avatarPath);
                LocalUserInfo.setOverrideUserHead(url);
                final ActivityUserCenter activity = this.centerRef.get();
                // Stop if the page is gone, since Glide cannot load into a destroyed activity.
                if (UiUtils.isActivityGone(activity) || activity.isDestroyed()) {
                    return;
                }
                ImageView headPortraitImageView = activity.findViewById(R.id.image_user_head_portrait);
                // The head view may be missing from the current layout. In that case the saved URL
                // is still used elsewhere.
                if (headPortraitImageView == null) {
                    return;
                }
                ((RequestBuilder) Glide.with(activity).t().load(url)
                        .placeholder(R.drawable.user_info_unlogin_head))
                        .into(headPortraitImageView);
            }else {
                // 提示失败
                ToastUtil.showStringResToast(R.string.dialog_select_avatars_upload_fail);
            }
        }
    }

    private class AvatarClickListener implements View.OnClickListener {

        ActivityUserCenter outer;

        private AvatarClickListener(){
            JniLib.cV(AvatarClickListener.class, this, ActivityUserCenter.this, 118);
        }

        @Override
        @SuppressLint("NonConstantResourceId")
        public void onClick(View v) {
            JniLib.cV(AvatarClickListener.class, this, v, 117);
        }
    }

    private void selectAvatar(){
        JniLib.cV(ActivityUserCenter.class, this, 128);
    }

    private class PictureSelectCallback implements PictureSelectDialog.OnSelectedListener {

        ActivityUserCenter outer;

        private PictureSelectCallback(){
            JniLib.cV(PictureSelectCallback.class, this, ActivityUserCenter.this, 110);
        }

        @Override
        public void onSelected(@NonNull String path){
            JniLib.cV(PictureSelectCallback.class, this, path, 109);
        }
    }

    private void updateNickname(String path){
        JniLib.cV(ActivityUserCenter.class, this, path, 129);
    }

}
