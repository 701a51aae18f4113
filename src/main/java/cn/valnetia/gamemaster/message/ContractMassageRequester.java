/*
 * Fetches the user's auto-renewal contract messages from the account service and hands them to a
 * ResultCallback as Notice objects. requestContractMessages passes an anonymous SimpleHttpHandler
 * to AccountApi. Every path that handler takes ends in deliver: a non-200 status, a missing body,
 * an empty response, a network error, a server error or a parsed body. deliver calls onFailure for
 * a null message list, and otherwise converts the list with toNotices and calls onSuccess.
 * UserMessage is the Gson shape of one element of the JSON array in the response.
 */
package cn.valnetia.gamemaster.message;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.bean.Notice;
import cn.valnetia.gamemaster.net.http.Response2;
import cn.valnetia.gamemaster.net.http.SimpleHttpHandler;
import cn.valnetia.gamemaster.service.AccountApi;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.utils.GsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 服务端通知消息请求
 */

public class ContractMassageRequester {
    private static final String MESSAGE_TAG = "ContractMassage";
    private static final String LOG_TAG = "DalvolinUser";

    /**
     * When reached from requestContractMessages, onSuccess always gets a non-null list, possibly
     * empty, because deliver only passes it the output of toNotices.
     */
    public interface ResultCallback {

        void onSuccess(@Nullable List<Notice> notices);

        void onFailure();
    }

    /**
     * 根据后台数据生成 notices
     * @param messages 数据
     */
    private static ArrayList<Notice> toNotices(@NonNull List<UserMessage> messages) {
        // Builds one Notice per message, in input order; an empty input gives an empty list, never
        // null.
        ArrayList<Notice> noticeArrayList = new ArrayList<>();
        for (UserMessage item : messages) {
            // messageTime fills both the first and third arguments and the title comes from a
            // string resource. The fifth argument is deductTime plus seven days in milliseconds
            // (7*24*60*60*1000 = 604,800,000), so a deductTime of 1,000,000 gives 605,800,000.
            Notice notice = new Notice(
                    item.getMessageTime(),
                    UiUtils.getStringById(null, R.string.notification_title_accel_auto_buy),
                    item.getMessageTime(),
                    System.currentTimeMillis(),
                    item.getDeductTime() + 7 * 24 * 60 * 60 * 1000L,
                    "0,1,2,3,4,5,6",
                    null
            );
            // The raw contract fields are set after construction, so the Notice carries the
            // original deduction time next to the derived value above.
            notice.setContractType(item.getContractType());
            notice.setDeductFee(item.getDeductFee());
            notice.setDeductTimeMills(item.getDeductTime());
            noticeArrayList.add(notice);
        }
        return noticeArrayList;
    }

    /**
     * 请求用户自动续费通知消息
     *
     */
    public static void requestContractMessages(@NonNull ResultCallback callback) {
        AccountApi.querySubscribeContractMessage(new SimpleHttpHandler() {
            @Override
            protected void onSuccess3(@NonNull Response2 response) {
                DalvolinLog.info(LOG_TAG, String.format("[%s] - request contract message response code:[%s]",
                        MESSAGE_TAG, response.code));
                // Only status 200 is parsed; any other status is reported through onFailure
                // without reading the body.
                if (200 == response.code) {
                    parseContractMessages(response.body);
                } else {
                    deliver(callback, null);
                }
            }

            private void parseContractMessages(@Nullable byte[] body) {
                // A null body counts as failure, not as an empty success.
                if (body == null) {
                    deliver(callback, null);
                    return;
                }
                // Starts as an empty list so that, if parsing throws, the callback still gets
                // onSuccess with no notices instead of onFailure.
                List<UserMessage> messages = new ArrayList<ContractMassageRequester.UserMessage>(2);
                // new String(byte[]) decodes with the platform default charset, and the parse
                // below uses the same decoding.
                DalvolinLog.info(LOG_TAG, String.format("[%s] - contract message: %s",
                        MESSAGE_TAG, new String(body)));
                try {
                    // getParameterized builds the runtime type List<UserMessage>, which Gson needs
                    // because generic type arguments are erased.
                    Type type = TypeToken.getParameterized(List.class, UserMessage.class).getType();
                    messages = GsonUtils.parseJsonType(new String(body), type);
                } catch (Throwable throwable) {
                    // Any Throwable from parsing is caught and logged with an empty tag and
                    // message, and the empty fallback list is delivered.
                    DalvolinLog.error("", "", throwable);
                }
                // If the parser returns null instead of throwing, deliver turns that into
                // onFailure.
                deliver(callback, messages);
            }

            @Override
            protected void onEmptyResponse() {
                DalvolinLog.warn(LOG_TAG, String.format("[%s] - request contract message failed", MESSAGE_TAG));
                deliver(callback, null);
            }

            @Override
            public void onNetworkError() {
                // SimpleHttpHandler's own onNetworkError does nothing, so this override is what
                // reports network failures to the callback.
                DalvolinLog.warn(LOG_TAG, String.format("[%s] - request contract message failed invalid network", MESSAGE_TAG));
                deliver(callback, null);
            }

            @Override
            public void onError(int code, String msg) {
                DalvolinLog.warn(LOG_TAG, String.format("[%s] - request contract message failed:%s", MESSAGE_TAG, msg));
                deliver(callback, null);
            }

            // Single exit for every path: null means failure, and anything else is converted and
            // reported as success.
            public void deliver(ContractMassageRequester.ResultCallback callback,
                                List<UserMessage> messages) {
                if (messages != null) {
                    callback.onSuccess(toNotices(messages));
                } else {
                    callback.onFailure();
                }
            }
        });
    }

    @Keep
    public static class UserMessage {
        @SerializedName("contractType")
        private String contractType;
        @SerializedName("deductTime")
        private long deductTime;
        @SerializedName("deductFee")
        private String deductFee;
        @SerializedName("messageTime")
        private long messageTime;

        /**
         * The last parameter is stored as messageTime.
         */
        public UserMessage(String contractType, long deductTime, String deductFee,
                           long orderSignDate) {
            this.contractType = contractType;
            this.deductTime = deductTime;
            this.deductFee = deductFee;
            this.messageTime = orderSignDate;
        }

        public String getContractType() {
            return contractType;
        }

        public String getDeductFee() {
            return deductFee;
        }

        public long getDeductTime() {
            return deductTime;
        }

        public long getMessageTime() {
            return messageTime;
        }

        public void setContractType(String contractType) {
            this.contractType = contractType;
        }

        public void setDeductFee(String deductFee) {
            this.deductFee = deductFee;
        }

        public void setDeductTime(long deductTime) {
            this.deductTime = deductTime;
        }

        public void setMessageTime(long orderSignDate) {
            this.messageTime = orderSignDate;
        }
    }
}
