/*
 * Lets the logged-in user view and edit their profile. onResume reloads the nickname and avatar
 * from AccountManager and closes the page when nobody is logged in. Tapping the avatar opens a
 * picture picker, whose path goes through updateNickname to PictureReviewApi, then back through
 * ToolsCallback to onAvatarReviewed. onAvatarReviewed saves the reviewed URL with AccountApi.
 * SaveAvatarCallback then clears the busy state and, on success, stores the local file URL as an
 * override that refreshUserInfo prefers over the server avatar. The avatarPath field carries the
 * chosen file from the picker step to the save step.
 */
package cn.valnetia.gamemaster.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.LocalUserInfo;
import cn.valnetia.gamemaster.dialog.LoadingDialog;
import cn.valnetia.gamemaster.net.http.NetCallback;
import cn.valnetia.gamemaster.net.http.Response2;
import cn.valnetia.gamemaster.service.AccountApi;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.tools.PictureReviewApi;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.user.UserAuthManager;
import cn.valnetia.gamemaster.ui.view.WebUrls;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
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

    /**
     * Timeout in milliseconds passed to AccountApi.updateAvatar.
     */
    private static final int TIMEOUT_MS = 5000;

    private RelativeLayout rootLayout;
    private final AvatarClickListener clickListener = new AvatarClickListener();

    /** 正在上传的头像图片（本地文件） */
    private String avatarPath;

    // 初始化控件
    private void initView() {
        rootLayout = findViewById(R.id.layout_user_center_root);
        findViewById(R.id.layout_user_center_avatar).setOnClickListener(clickListener);
        findViewById(R.id.layout_user_center_nickname).setOnClickListener(clickListener);
        findViewById(R.id.layout_user_center_cd_key).setOnClickListener(clickListener);
    }

    /**
     * Called from every onResume, so edits made on other pages, such as a new nickname, show up
     * when the user returns.
     */
    private void refreshUserInfo() {
        LocalUserInfo userInfo = AccountManager.getInstance().getLocalUserInfo();
        // 未登录（例如在别处退出了登录）时没有个人信息可以编辑
        if (userInfo == null) {
            finish();
            return;
        }
        TextView nicknameText = findViewById(R.id.text_user_center_nickname);
        nicknameText.setText(userInfo.getEffectiveAppNickName());
        // The override is the local file URL stored after a successful save, so the newly chosen
        // picture keeps showing in place of the server's avatar URL.
        String avatarUrl = LocalUserInfo.getOverrideUserName() != null ? LocalUserInfo.getOverrideUserName() : userInfo.getAvatarUrl();
        Glide.with(this).load(avatarUrl).placeholder(R.drawable.user_info_unlogin_head)
                .into((ImageView) findViewById(R.id.image_user_head_portrait));
    }

    private void openCdkWebView() {
        // With base URL B this yields B/vendor_cdk/#/?channel=android_shouyou.
        String fmt = "%s/vendor_cdk/#/?%s";
        String param = "channel=android_shouyou";
        String url = String.format(fmt, WebUrls.getBaseUrl(), param);
        ActivityWeb.startWebPage(this, url, -1, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center);
        setTitle(R.string.activity_label_user_center);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the loading dialog in case the page is destroyed while an avatar upload is
        // still busy.
        LoadingDialog.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 昵称、头像可能在别的页面改过
        refreshUserInfo();
    }

    /**
     * 上传头像期间显示加载框，页面不响应点击
     */
    private void setBusy(boolean isBusy) {
        if (isBusy) {
            LoadingDialog.showLoading(this);
        } else {
            LoadingDialog.release();
        }
        // Only the root and the avatar row are disabled; the nickname and CDK rows keep their
        // listeners active during an upload.
        rootLayout.setEnabled(!isBusy);
        findViewById(R.id.layout_user_center_avatar).setEnabled(!isBusy);
    }

    /**
     * 头像的审核结果：通过时把审核后的地址设为头像，否则提示上传失败
     */
    void onAvatarReviewed(@Nullable String pictureUrl) {
        // ToolsCallback passes null for both a failed and a rejected review, so both end the busy
        // state with the same failure toast.
        if (pictureUrl == null) {
            setBusy(false);
            ToastUtil.showStringResToast(R.string.dialog_select_avatars_upload_fail);
            return;
        }
        // The busy state set in updateNickname stays on until SaveAvatarCallback.onUploadResult
        // clears it.
        AccountApi.updateAvatar(pictureUrl, TIMEOUT_MS, new SaveAvatarCallback(this, avatarPath));
    }

    /**
     * Maps a CDK redemption reply to user feedback: 200 or 201 checks the body text, 202
     * re-authenticates at once, and any other code shows a server-error toast containing that
     * code.
     */
    private static class CdkCallback extends NetCallback {

        private static final String CDK_INVALID_PERIOD_MESSAGE = "cdk is not in valid period";

        CdkCallback(@Nullable Activity activity) {
            super(activity);
        }

        @Override
        protected void onEmptyResponse() {
            // -1 stands in the toast where no HTTP code applies because the reply had no body.
            showServerError(-1);
        }

        @Override
        public void onNetworkError() {
            super.onNetworkError();
        }

        /**
         * 兑换已受理（202），会员状态随下一次鉴权生效
         */
        private void onCdkPending() {
            onCdkDone();
        }

        private void onCdkBytesReceived(byte[] bytes) {
            if (bytes == null) {
                showServerError(-1);
            } else {
                onCdkResponse(bytes);
            }
        }

        private void showServerError(int errorCode) {
            // The resource string is a format template that takes the numeric error code.
            String msg = UiUtils.getStringById(null, R.string.vip_server_error);
            msg = String.format(msg, errorCode);

            ToastUtil.showToast(msg);
        }

        /**
         * 兑换码不在有效期内时服务器回答 CDK_INVALID_PERIOD_MESSAGE
         */
        private void onCdkResponse(byte[] bytes) {
            // The body is decoded with the platform default charset, and a substring match then
            // picks the outcome: expired-period text shows a toast, anything else counts as a
            // successful redemption.
            String message = new String(bytes);
            if (message.contains(CDK_INVALID_PERIOD_MESSAGE)) {
                ToastUtil.showToast(CDK_INVALID_PERIOD_MESSAGE);
            } else {
                onCdkDone();
            }
        }

        /**
         * 兑换完成：重新鉴权以取得新的会员状态
         */
        private void onCdkDone() {
            UserAuthManager.getInstance().retryAuth();
        }

        @Override
        protected void onSuccess3(@NonNull Response2 resp) {
            // For example, 202 leads to retryAuth without reading the body, while 404 shows the
            // server-error toast with 404.
            switch (resp.code) {
                case 200:
                case 201:
                    onCdkBytesReceived(resp.body);
                    break;
                case 202:
                    onCdkPending();
                    break;
                default:
                    showServerError(resp.code);
            }
        }
    }

    private static class SaveAvatarCallback extends NetCallback{

        /**
         * Held weakly because the reply can arrive after the page has been closed; every use
         * re-checks the referent.
         */
        private final WeakReference<ActivityUserCenter> centerRef;
        private final String avatarPath;

        public  SaveAvatarCallback(@NonNull ActivityUserCenter activity, @NonNull String avatarPath){
            super(activity);
            this.centerRef = new WeakReference<ActivityUserCenter>(activity);
            this.avatarPath = avatarPath;
        }

        /**
         * The busy state is cleared only when the page still exists, but the success or failure
         * statistic is sent either way.
         */
        private void onUploadResult(boolean result){
            ActivityUserCenter activity = centerRef.get();
            if (!UiUtils.isActivityGone(activity)) {
                activity.setBusy(false);
            }
            UmengStatistic.sendEventByNameWithValue(AppMain.getContext(), "change_avatar", result ? "succeed" : "failed");
        }

        @Override
        public void onEmptyResponse(){
            onUploadResult(false);
        }

        @Override
        public void onNetworkError(){
            super.onNetworkError();
            onUploadResult(false);
        }

        @Override
        protected CharSequence getErrorMessage() {
            return UiUtils.getStringById(null, R.string.activity_set_nickname_timeout_remind);
        }

        @Override
        protected void onSuccess3(@NonNull Response2 resp){
            byte[] respBody = resp.body;
            // The body is logged as text, or as an empty string when missing.
            SdkLog.logDebug("[%s] - SaveAvatarsCallback (ActivityUserCenter) response = %s", "DalvolinNet", respBody == null ? "" : new String(respBody));
            int resultCode = resp.code;
            if(resultCode == 200 || resultCode == 201) {
                onUploadResult(true);
                // The override is stored before checking the activity, so even if the page is
                // gone, the next refreshUserInfo shows the new local picture.
                String url = StringUtils2.toFileUrl(this.avatarPath);
                LocalUserInfo.setOverrideUserName(url);
                final ActivityUserCenter activity = this.centerRef.get();
                // When the page is gone or destroyed, the image is not reloaded here; the override
                // still takes effect on the next refresh.
                if (UiUtils.isActivityGone(activity) || activity.isDestroyed()) {
                    return;
                }
                ImageView headPortraitImageView = activity.findViewById(R.id.image_user_head_portrait);
                if (headPortraitImageView == null) {
                    return;
                }
                ((RequestBuilder) Glide.with(activity).asBitmap().load(url)
                        .placeholder(R.drawable.user_info_unlogin_head))
                        .into(headPortraitImageView);
            }else {
                onUploadResult(false);
                // 提示失败
                ToastUtil.showStringResToast(R.string.dialog_select_avatars_upload_fail);
            }
        }
    }

    /**
     * Routes taps on the three rows wired in initView by view id; any other id is ignored.
     */
    private class AvatarClickListener implements View.OnClickListener {

        ActivityUserCenter outer;

        private AvatarClickListener(){
            outer = ActivityUserCenter.this;
        }

        @Override
        @SuppressLint("NonConstantResourceId")
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_user_center_avatar:
                    outer.selectAvatar();
                    break;
                case R.id.layout_user_center_nickname:
                    UiUtils.launchActivity(outer, ActivitySetNickName.class);
                    break;
                case R.id.layout_user_center_cd_key:
                    outer.openCdkWebView();
                    break;
            }
        }
    }

    private void selectAvatar(){
        new PictureSelectDialog(this, new PictureSelectCallback()).show();
    }

    private class PictureSelectCallback implements PictureSelectDialog.OnSelectedListener {

        ActivityUserCenter outer;

        private PictureSelectCallback(){
            outer = ActivityUserCenter.this;
        }

        @Override
        public void onSelected(@NonNull String path){
            // Despite its name, updateNickname takes this image path and starts the avatar upload.
            outer.updateNickname(path);
        }
    }

    /**
     * 上传 path 处的图片作为头像：先上传并审核，审核通过后（{@link ToolsCallback}）保存为头像
     */
    private void updateNickname(String path){
        byte[] imageData;
        try {
            // Reads the whole file into memory before anything else; a read error shows the
            // failure toast and returns before the busy state is set.
            imageData = java.nio.file.Files.readAllBytes(new java.io.File(path).toPath());
        } catch (java.io.IOException e) {
            SdkLog.logException(e, "DalvolinUser");
            ToastUtil.showStringResToast(R.string.dialog_select_avatars_upload_fail);
            return;
        }
        // Stored before the request so onAvatarReviewed can hand the local path to
        // SaveAvatarCallback.
        avatarPath = path;
        setBusy(true);
        PictureReviewApi.fetchPictureUrl(imageData, PictureReviewApi.TYPE_AVATAR, new ToolsCallback(this));
    }

}
