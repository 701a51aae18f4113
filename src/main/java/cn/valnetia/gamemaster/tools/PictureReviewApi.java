/*
 * Runs the picture upload pipeline as a chain of HTTP callbacks, each of which starts the next
 * request. fetchPictureUrl asks for an upload key, and PictureUrlCallback reads fileId and fileUrl
 * from the reply and calls uploadPicture. FileUploadCallback, on a 200 or 201, approves
 * direct-type uploads at once or else calls checkCompliance. PictureComplianceCallback then reads
 * isApproved and reports approval or rejection. The listener passes unchanged down the chain, and
 * every empty reply, network error, other status or unreadable JSON ends in onFailure.
 */
package cn.valnetia.gamemaster.tools;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.net.http.Response2;
import cn.valnetia.gamemaster.net.http.SimpleHttpHandler;
import cn.valnetia.gamemaster.service.AccountApi;

import com.dalvolin.common.utils.StringUtils2;

import org.json.JSONException;
import org.json.JSONObject;

import dalvolin.logging.SdkLog;

public class PictureReviewApi {
    /** 类型: 图片 */
    public static final int TYPE_PICTURE = 1;
    /** 类型: 头像 */
    public static final int TYPE_AVATAR = 2;
    /** 类型: 不需审核 */
    public static final int TYPE_DIRECT = 3;

    /**
     * Can be entered on its own for a file that is already uploaded. fileId and fileUrl are handed
     * back on approval because the server reply only carries the verdict.
     */
    public static void checkCompliance(
            @NonNull String fileId,
            @NonNull String fileUrl,
            @NonNull ComplianceListener listener) {
        AccountApi.queryPictureCheckResult(fileId, new PictureComplianceCallback(fileId, fileUrl, listener));
    }

    public static void fetchPictureUrl(
            @NonNull byte[] imageData, int type,
            @NonNull ComplianceListener listener) {
        // The type is only carried along at this stage. After the upload, it decides whether the
        // compliance check runs.
        AccountApi.requestPictureUploadKey(type, new PictureUrlCallback(type, imageData, listener));
    }

    /**
     * 上传图片到 fileUrl, 成功后按类型直接通过或进行合规检查
     */
    public static void uploadPicture(
            int type,
            @NonNull String fileId,
            @NonNull String fileUrl,
            @NonNull byte[] imageData,
            @NonNull ComplianceListener listener) {
        // Takes the server-issued pair: the bytes are sent to fileUrl, and fileId is the key the
        // later compliance query uses.
        AccountApi.uploadImageToCos(fileUrl, imageData, new FileUploadCallback(type, fileId, fileUrl, listener));
    }

    /**
     * 执行合规检查的API的回调
     */
    private static class PictureComplianceCallback extends SimpleHttpHandler {

        private static final String KEY_IS_APPROVED = "isApproved";

        private final ComplianceListener listener;
        private final String pictureId;
        private final String pictureUrl;

        public PictureComplianceCallback(
                @NonNull String pictureId,
                @NonNull String pictureUrl,
                @NonNull ComplianceListener listener) {
            this.listener = listener;
            this.pictureId = pictureId;
            this.pictureUrl = pictureUrl;
        }

        private void notifyError() {
            listener.onFailure();
        }

        private void notifyRejected() {
            listener.onRejected();
        }

        private void notifyApproved() {
            listener.onApproved(pictureId, pictureUrl);
        }

        /**
         * The body is decoded with the platform default charset. A missing or unreadable
         * isApproved field throws JSONException, which counts as a failure, not a rejection.
         */
        private void parseCompliance(byte[] body) {
            if (body == null) {
                notifyError();
                return;
            }
            try {
                JSONObject json = new JSONObject(new String(body));
                if (json.getBoolean(KEY_IS_APPROVED)) {
                    notifyApproved();
                } else {
                    notifyRejected();
                }
            } catch (JSONException e) {
                notifyError();
            }
        }

        @Override
        public void onEmptyResponse() {
            notifyError();
        }

        @Override
        public void onNetworkError() {
            notifyError();
        }

        @Override
        protected void onSuccess3(@NonNull Response2 res) {
            final byte[] body = res.body;
            // The raw body is logged before the status check, so replies with other codes are
            // visible too.
            SdkLog.logDebug("[%s] - PictureComplianceCallback = %s", "DalvolinNet", body == null ? "null" : new String(body));
            // Only 200 leads to parsing. Any other code is a failure, even when a body came back.
            if (res.code == 200) {
                parseCompliance(res.body);
            } else {
                notifyError();
            }
        }
    }


    /**
     * 执行上传文件API的回调
     */
    private static class FileUploadCallback extends SimpleHttpHandler {

        private final int type;
        private final String fileId;
        private final String fileUrl;
        private final ComplianceListener listener;

        public FileUploadCallback(
                int type,
                @NonNull String fileId,
                @NonNull String fileUrl,
                @NonNull ComplianceListener listener) {
            this.type = type;
            this.fileId = fileId;
            this.fileUrl = fileUrl;
            this.listener = listener;
        }

        private void notifyFailure() {
            listener.onFailure();
        }

        @Override
        public void onEmptyResponse() {
            notifyFailure();
        }

        @Override
        public void onNetworkError() {
            notifyFailure();
        }

        @Override
        protected void onSuccess3(@NonNull Response2 res) {
            // 201 Created counts as success alongside 200. For example, TYPE_DIRECT with 201 calls
            // onApproved at once, while TYPE_PICTURE with 200 starts a second request for the
            // check result.
            if (res.code == 200 || res.code == 201) {
                if (type == TYPE_DIRECT) {
                    listener.onApproved(fileId, fileUrl);
                } else {
                    checkCompliance(fileId, fileUrl, listener);
                }
            } else {
                notifyFailure();
            }
        }
    }


    /**
     * 执行获取图片上传URL API的回调
     */
    private static class PictureUrlCallback extends SimpleHttpHandler {

        private static final String FILE_ID_KEY = "fileId";
        private static final String FILE_URL_KEY = "fileUrl";

        private final int type;
        private final byte[] imageData;
        private final ComplianceListener listener;

        public PictureUrlCallback(
                int type,
                @NonNull byte[] imageData,
                @NonNull ComplianceListener listener) {
            this.type = type;
            this.imageData = imageData;
            this.listener = listener;
        }

        private void notifyFailure() {
            listener.onFailure();
        }

        private void parseUrlResponse(byte[] responseBytes) {

            if (responseBytes == null) {
                notifyFailure();
                return;
            }
            JSONObject json;
            try {
                // getString throws JSONException when a key is absent, which also ends in
                // onFailure. An empty string gets past that, hence the explicit emptiness test
                // below.
                json = new JSONObject(new String(responseBytes));
                String fileId = json.getString(FILE_ID_KEY);
                String fileUrl = json.getString(FILE_URL_KEY);
                if (StringUtils2.isEmpty(fileId) || StringUtils2.isEmpty(fileUrl)) {
                    notifyFailure();
                    return;
                }
                // Passes on this callback's own type and listener so the next stage reports to the
                // same caller.
                uploadPicture(type, fileId, fileUrl, imageData, this.listener);
            } catch (JSONException e) {
                notifyFailure();
            }
        }

        @Override
        public void onEmptyResponse() {
            notifyFailure();
        }

        @Override
        public void onNetworkError() {
            notifyFailure();
        }

        @Override
        protected void onSuccess3(@NonNull Response2 res) {
            final byte[] body = res.body;
            SdkLog.logDebug("[%s] - temporaryKeyForPictureCallback body = %s", "DalvolinNet", body == null ? "null" : new String(body));
            if (res.code == 200) {
                parseUrlResponse(res.body);
            } else {
                notifyFailure();
            }
        }
    }

    /**
     * 对图片进行合规检查的回调
     */
    public interface ComplianceListener {
        /**
         * 当合规检查未通过
         */
        void onRejected();

        /**
         * 合规检查通过
         *
         * @param fileId  由服务器返回的fileId
         * @param fileUrl 由服务器返回的fileUrl
         */
        void onApproved(@NonNull String fileId, @NonNull String fileUrl);

        /**
         * 请求失败
         */
        void onFailure();
    }

}
