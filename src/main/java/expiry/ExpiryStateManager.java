/*
 * Keeps five pending VIP expiry flags in one shared instance. Each setter stores its flag and
 * tells observers only when that flag goes from off to on. Setting a flag that is already on, or
 * turning one off, notifies no one. Callers read the flags with the has methods to decide which
 * dialog is still due.
 */
package expiry;

import com.dalvolin.common.ObserverSupport;

import java.util.List;

/**
 * VIP expiry flags (expired Sc / expired purchased / soon-expire A, B, C) waiting for their home-page
 * dialog. Observers are told when a flag turns on; clearing a flag tells nobody.
 */
public class ExpiryStateManager extends ObserverSupport<ExpiryStateManager.ExpiryStateListener> {

    /**
     * There is one callback per flag, each called only when that flag turns on.
     */
    public interface ExpiryStateListener {
        void onExpiredPurchased();

        void onSoonExpireA();

        void onSoonExpireB();

        void onSoonExpireC();

        void onExpiredSc();
    }

    private static final ExpiryStateManager INSTANCE = new ExpiryStateManager();

    /**
     * The flags all start off and change only through their setters.
     */
    private boolean expiredSc;
    private boolean expiredPurchased;
    private boolean soonExpireA;
    private boolean soonExpireB;
    private boolean soonExpireC;

    public static ExpiryStateManager getInstance() {
        return INSTANCE;
    }

    public boolean hasExpiredSc() {
        return expiredSc;
    }

    public boolean hasExpiredPurchased() {
        return expiredPurchased;
    }

    public boolean hasSoonExpireA() {
        return soonExpireA;
    }

    public boolean hasSoonExpireB() {
        return soonExpireB;
    }

    public boolean hasSoonExpireC() {
        return soonExpireC;
    }

    public void setExpiredScPending(boolean pending) {
        // Only an off-to-on change counts. Calling true twice notifies once, and calling false
        // then true notifies again.
        boolean turnedOn = pending && !expiredSc;
        expiredSc = pending;
        // Observers are copied only when someone needs to be told, so the loop stays unaffected if
        // a listener unregisters during it.
        List<ExpiryStateListener> list = turnedOn ? cloneAllObservers() : null;
        if (list != null) {
            for (ExpiryStateListener listener : list) {
                listener.onExpiredSc();
            }
        }
    }

    public void setExpiredPurchasedPending(boolean pending) {
        // This follows the same off-to-on rule as the other flag setters.
        boolean turnedOn = pending && !expiredPurchased;
        expiredPurchased = pending;
        List<ExpiryStateListener> list = turnedOn ? cloneAllObservers() : null;
        if (list != null) {
            for (ExpiryStateListener listener : list) {
                listener.onExpiredPurchased();
            }
        }
    }

    public void setSoonExpireA(boolean pending) {
        // The same off-to-on rule applies, so a repeated true is silent.
        boolean turnedOn = pending && !soonExpireA;
        soonExpireA = pending;
        List<ExpiryStateListener> list = turnedOn ? cloneAllObservers() : null;
        if (list != null) {
            for (ExpiryStateListener listener : list) {
                listener.onSoonExpireA();
            }
        }
    }

    public void setSoonExpireB(boolean pending) {
        // The same off-to-on rule applies, so a repeated true is silent.
        boolean turnedOn = pending && !soonExpireB;
        soonExpireB = pending;
        List<ExpiryStateListener> list = turnedOn ? cloneAllObservers() : null;
        if (list != null) {
            for (ExpiryStateListener listener : list) {
                listener.onSoonExpireB();
            }
        }
    }

    public void setSoonExpireC(boolean pending) {
        // The same off-to-on rule applies, so a repeated true is silent.
        boolean turnedOn = pending && !soonExpireC;
        soonExpireC = pending;
        List<ExpiryStateListener> list = turnedOn ? cloneAllObservers() : null;
        if (list != null) {
            for (ExpiryStateListener listener : list) {
                listener.onSoonExpireC();
            }
        }
    }
}
