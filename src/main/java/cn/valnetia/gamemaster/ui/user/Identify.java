package cn.valnetia.gamemaster.ui.user;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.LocalUserInfo;

import com.dalvolin.common.ObserverSupport;

import java.util.List;

/**
 * The older identify (VIP / auth state) API: its queries read the token response that
 * {@link UserAuthManager} holds; identify and request run an auth through it and hand the
 * result to the given listener and to every added one.
 */
public class Identify {

    private static final Identify INSTANCE = new Identify();

    public enum IdentifyStatus {
        IDENTIFY_INIT,
        IDENTIFY_SUCCESS,
        IDENTIFY_FAILED,
        IDENTIFY_UNAUTHORIZED
    }

    public static IdentifyStatus identifyStatus = IdentifyStatus.IDENTIFY_INIT;

    public enum VIPStatus {
        VIP_NO_ACTIVATED,
        VIP_FREE,
        VIP_VALID,
        VIP_EXPIRED,
        USER_NOT_LOGIN
    }

    @NonNull
    private final ObserverSupport<IdentifyListener> listeners = new ObserverSupport<>();

    private Identify() {
        // Every auth result, whoever asked for it, reaches the added listeners as an identify event.
        UserAuthManager.getInstance().addAccountObserver(new UserAuthManager.AccountObserver() {
            @Override
            public void onAccountInfoChanged(UserAuthManager.AccountInfo accountInfo) {
                IdentifyEvent event = new IdentifyEvent();
                for (IdentifyListener listener : listeners()) {
                    listener.onIdentifyEvent(event);
                    listener.onIdentifyChanged(event);
                }
            }
        });
    }

    public static Identify getInstance() {
        return INSTANCE;
    }

    public void addListener(IdentifyListener listener) {
        listeners.registerObserver(listener);
    }

    public void removeListener(IdentifyListener listener) {
        listeners.unregisterObserver(listener);
    }

    /**
     * Identifies again; the result goes to the added listeners.
     */
    public void request(IdentifyRequest request) {
        identify(null);
    }

    /**
     * Identifies again; the result goes to {@code listener} (when not null) and the added listeners.
     */
    public void identify(@Nullable final IdentifyListener listener) {
        UserAuthManager.getInstance().authenticate(new UserAuthManager.AuthCallback() {
            @Override
            public void onSuccess(UserAuthManager.AccountInfo accountInfo) {
                identifyStatus = IdentifyStatus.IDENTIFY_SUCCESS;
                IdentifyResult result = new IdentifyResult();
                for (IdentifyListener l : listeners(listener)) {
                    l.onIdentifySuccess();
                    l.onIdentifyResult(result);
                    l.onResult(result);
                }
            }

            @Override
            public void onFailed(int responseCode) {
                identifyStatus = responseCode == 401 ? IdentifyStatus.IDENTIFY_UNAUTHORIZED : IdentifyStatus.IDENTIFY_FAILED;
                for (IdentifyListener l : listeners(listener)) {
                    l.onServerFailed(responseCode);
                }
            }

            @Override
            public void dismissDialog() {
                identifyStatus = IdentifyStatus.IDENTIFY_FAILED;
                for (IdentifyListener l : listeners(listener)) {
                    l.onFailed();
                }
            }

            @Override
            public void onError(int responseCode) {
                identifyStatus = IdentifyStatus.IDENTIFY_FAILED;
                for (IdentifyListener l : listeners(listener)) {
                    l.onNetworkFailed(responseCode);
                }
            }
        });
    }

    @NonNull
    private List<IdentifyListener> listeners(@Nullable IdentifyListener first) {
        List<IdentifyListener> list = listeners();
        if (first != null && !list.contains(first)) {
            list.add(0, first);
        }
        return list;
    }

    @NonNull
    private List<IdentifyListener> listeners() {
        List<IdentifyListener> list = listeners.cloneAllObservers();
        return list != null ? list : new java.util.ArrayList<IdentifyListener>();
    }

    /**
     * Identifies again after the account changed (e.g. a third-party account was bound or unbound).
     */
    public static void update() {
        getInstance().identify(null);
    }

    public static boolean isIdentified() {
        return identifyStatus == IdentifyStatus.IDENTIFY_SUCCESS;
    }

    /**
     * @return the identify status's number: 0 init, 1 success, 2 failed, 3 unauthorized
     */
    public static int getLoginState() {
        return identifyStatus.ordinal();
    }

    public static boolean isVip() {
        return UserAuthManager.isVipValid();
    }

    /**
     * A mobile or a PC (super) VIP has the VIP privileges.
     */
    public static boolean hasVipPrivilege() {
        return UserAuthManager.isVipValid() || UserAuthManager.isVipValidByPc();
    }

    public static boolean isNewUser(int userState) {
        return userState == USER_STATE_NEW;
    }

    /**
     * The user state a new account has.
     */
    private static final int USER_STATE_NEW = 1;

    /**
     * @return the auto-renew contract status: 3 while a contract is active
     */
    public static int getVipStatus() {
        return UserAuthManager.getContractStatus();
    }

    /**
     * @return whether the user pays the contracted (auto-renew) price
     */
    public static boolean getPriceType() {
        return UserAuthManager.isContractStatusActive();
    }

    public static VIPStatus getMobileVipStatus() {
        return VIPStatus.valueOf(UserAuthManager.getDomesticVipStatus().name());
    }

    public static VIPStatus getPcVipStatus() {
        return VIPStatus.valueOf(UserAuthManager.getPcInternationalVipStatus().name());
    }

    public static String getMobileVipExpireTime() {
        return UserAuthManager.getDomesticExpireTimeString();
    }

    public static String getPcVipExpireTime() {
        return UserAuthManager.getPcInternationalExpireTime();
    }

    public static String getVipExpireTime() {
        return UserAuthManager.getDomesticExpireTimeString();
    }

    public static String getVipExpireDate() {
        return getMobileVipExpireTime();
    }

    public static String getSvipExpireDate() {
        return getPcVipExpireTime();
    }

    public static String getExpireTime() {
        return UserAuthManager.getAccelExpiredTime();
    }

    public static String getServiceId() {
        return UserAuthManager.getShortId();
    }

    @Nullable
    public static String getIdentityToken() {
        return UserAuthManager.getAccelToken();
    }

    /**
     * @return the real-name identity status of the logged-in user (0 without one); 3 keeps the phone
     * binding from being changed
     */
    public static int getBindState() {
        LocalUserInfo userInfo = AccountManager.getInstance().getLocalUserInfo();
        return userInfo != null ? userInfo.getIdentityStatus() : 0;
    }

    public static int getAccountType() {
        return UserAuthManager.getUserType();
    }

    /**
     * @return 2 for a super (PC) VIP, 1 for a VIP, 0 otherwise
     */
    public static int getVipType() {
        return UserAuthManager.isVipValidByPc() ? 2 : UserAuthManager.isVipValid() ? 1 : 0;
    }

    /**
     * Receives identify results; override only the calls needed.
     */
    public static abstract class IdentifyListener {

        public void onIdentifySuccess() {
        }

        public void onIdentifyResult(IdentifyResult result) {
        }

        public void onResult(IdentifyResult result) {
        }

        public void onIdentifyEvent(IdentifyEvent event) {
        }

        public void onIdentifyChanged(IdentifyEvent event) {
        }

        public void onFailed() {
        }

        public void onNetworkFailed(int result) {
        }

        public void onServerFailed(int errCode) {
        }
    }

    public static class IdentifyAdapter extends IdentifyListener {
    }

    /**
     * A finished identify.
     */
    public static final class IdentifyResult {
    }

    /**
     * The account's auth info changed.
     */
    public static final class IdentifyEvent {
    }

    /**
     * A request to identify again.
     */
    public static final class IdentifyRequest {
    }
}
