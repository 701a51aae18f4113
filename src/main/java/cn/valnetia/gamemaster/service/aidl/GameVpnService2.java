/*
 * Carries seventy-one service calls across processes over Binder, using a service base class, a
 * caller-side proxy and parcel helpers. asInterface gives callers either the same-process object
 * or a Proxy. Each Proxy method writes the interface token and its arguments into a pooled Parcel,
 * makes a blocking transact under a fixed code, checks the reply for an exception and then reads
 * the result. Stub.onTransact checks the token, switches on the code and hands off to a process
 * method. That method reads the arguments in the same order, calls the implementation and writes a
 * status and then a result. DefaultImpl answers every call with a Java default value.
 */
package cn.valnetia.gamemaster.service.aidl;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.List;

/**
 * 游戏VPN服务的 AIDL 接口
 */
public interface GameVpnService2 extends IInterface {

    /**
     * Interface token that Stub checks on every call. Stub and Proxy repeat this text as
     * literals, so all copies must stay identical or every call fails the token check.
     */
    String DESCRIPTOR = "cn.valnetia.gamemaster.service.aidl.IGameVpnService";

    /**
     * 默认实现
     */
    public static class DefaultImpl implements GameVpnService2 {

        /**
         * No Binder stands behind a DefaultImpl, so asBinder gives null. Code that needs a binder
         * from this object has nothing to work with. Checked method by method, every member here
         * does nothing and returns the Java default of its type: false, 0 or null.
         */
        @Override
        public IBinder asBinder() {
            return null;
        }

        /**
         * Command methods such as pause have empty bodies. The call returns at once and changes no
         * state. Despite the throws clause it never raises RemoteException, because no Binder call
         * takes place.
         */
        @Override
        public void pause() throws RemoteException {
        }

        @Override
        public void resume() throws RemoteException {
        }

        /**
         * Always false here, so a caller cannot tell a default answer from a real negative one by
         * the value alone.
         */
        @Override
        public boolean isVip() throws RemoteException {
            return false;
        }

        @Override
        public List<VpnAccState> getAccStates() throws RemoteException {
            // Null, not an empty list. If a Stub implementation returned null, writeParcelableList
            // would send a count of -1 and the caller's createTypedArrayList would rebuild null as
            // well. Callers of either path therefore have to handle a null list.
            return null;
        }

        @Override
        public List<VpnAccelGame> getAllGames() throws RemoteException {
            // Null as well; getAccStates above describes how a null list travels when a real
            // implementation returns one.
            return null;
        }

        /**
         * forceRefresh is ignored; the result is null whether the flag is true or false.
         */
        @Override
        public List<VpnAccelGame> getGameList(boolean forceRefresh) throws RemoteException {
            return null;
        }

        @Override
        public int getGameStatus(String packageId) throws RemoteException {
            // Status 0 is returned for every package name, null included.
            return 0;
        }

        @Override
        public String getServerAddress() throws RemoteException {
            // Null string. Over Binder, a null passed to writeString comes back from readString as
            // null too, so callers see the same value on either path.
            return null;
        }

        @Override
        public boolean isAppAccelerated(int state) throws RemoteException {
            return false;
        }

        @Override
        public boolean isGameAccelerated(int state) throws RemoteException {
            return false;
        }

        @Override
        public boolean isGameSupported(int gameId) throws RemoteException {
            // False for every gameId, whether negative, zero or positive.
            return false;
        }

        @Override
        public boolean isConnected() throws RemoteException {
            return false;
        }

        @Override
        public boolean isReady() throws RemoteException {
            return false;
        }

        @Override
        public boolean isRunning() throws RemoteException {
            // Every status query here, isRunning among them, answers false, so a caller waiting
            // for true on a DefaultImpl never sees it.
            return false;
        }

        @Override
        public boolean isTunnelActive() throws RemoteException {
            return false;
        }

        @Override
        public boolean isSupported() throws RemoteException {
            return false;
        }

        @Override
        public void setSpeedMode(boolean enabled) throws RemoteException {
        }

        @Override
        public void setAccelerateEnabled(boolean enabled) throws RemoteException {
        }

        @Override
        public void setWifiOnly(boolean wifiOnly) throws RemoteException {
        }

        @Override
        public void setNotificationEnabled(boolean enabled) throws RemoteException {
        }

        /**
         * Null package names and either flag value are accepted and dropped.
         */
        @Override
        public void setGameEnabled(String packageId, boolean enabled) throws RemoteException {
        }

        /**
         * None of the seven arguments is checked or kept; a call with null strings or a zero
         * timestamp returns normally.
         */
        @Override
        public void startVpn(int gameId, String accessToken, String gamePort, boolean supportUdp,
                             boolean supportTcp, long timestamp, String packageName) throws RemoteException {
        }

        /**
         * The token is not stored, so a later verifyToken on this object still returns false.
         */
        @Override
        public void setToken(String token) throws RemoteException {
        }

        /**
         * False for any array, null or empty included, so verification never succeeds through this
         * implementation.
         */
        @Override
        public boolean verifyToken(byte[] signature) throws RemoteException {
            return false;
        }

        @Override
        public void setAccount(String account) throws RemoteException {
        }

        @Override
        public void setQuality(int quality) throws RemoteException {
        }

        @Override
        public void setGameOption(int option, String value) throws RemoteException {
        }

        /**
         * The list is not read or stored, so a null list, an empty list and a full list all have
         * the same effect: none.
         */
        @Override
        public void setWhitelist(List<String> whitelistedApps) throws RemoteException {
        }

        @Override
        public void addAccelerateRule(int appId, String packageName, String packageName2, String packageName3, boolean shouldAccelerate) throws RemoteException {
        }

        @Override
        public void updateGame(int gameId, String gamePackage) throws RemoteException {
        }

        @Override
        public void removeGame(String packageName) throws RemoteException {
        }

        @Override
        public void updateRule(int appId, String packageName, String packageName2, int flag) throws RemoteException {
        }

        /**
         * Returns 0 without looking at the package, the id or the list.
         */
        @Override
        public int addGames(String gamePackage2, int gameId, List<String> games) throws RemoteException {
            return 0;
        }

        @Override
        public void addGame(int gameId, String gameName, String gamePackage2, int flag) throws RemoteException {
        }

        @Override
        public void addProxyRule(int state, String accelerateDomain, String noAccelerateDomain) throws RemoteException {
        }

        @Override
        public void setProxy(String host, String port) throws RemoteException {
        }

        @Override
        public void setProxyPort(String proxyHost, int proxyPort) throws RemoteException {
        }

        @Override
        public String getLocalAddress() throws RemoteException {
            return null;
        }

        /**
         * Neither DNS string is parsed, so malformed or null text is accepted without complaint.
         */
        @Override
        public void setDns(String primaryDns, String secondaryDns, boolean enableFallback) throws RemoteException {
        }

        /**
         * Returns false and ignores useCache.
         */
        @Override
        public boolean applyFlag(boolean useCache) throws RemoteException {
            return false;
        }

        /**
         * init, start, stop and the other lifecycle commands here accept any order of calls, since
         * none of them records state.
         */
        @Override
        public void init() throws RemoteException {
        }

        @Override
        public void start() throws RemoteException {
        }

        @Override
        public void disconnect() throws RemoteException {
        }

        @Override
        public void refresh() throws RemoteException {
        }

        @Override
        public void setDebug(boolean debug) throws RemoteException {
        }

        @Override
        public void clearCache() throws RemoteException {
        }

        @Override
        public void setEnabled(boolean enabled) throws RemoteException {
        }

        @Override
        public void release() throws RemoteException {
        }

        @Override
        public void setAutoMode(boolean autoMode) throws RemoteException {
        }

        @Override
        public void setLogLevel(int level) throws RemoteException {
        }

        @Override
        public void stop() throws RemoteException {
        }

        @Override
        public void close() throws RemoteException {
        }

        /**
         * Null for any package, so a lookup never yields a name here.
         */
        @Override
        public String getGameName(String gamePackage) throws RemoteException {
            return null;
        }

        @Override
        public int getNetworkType() throws RemoteException {
            return 0;
        }

        @Override
        public int getPingCount() throws RemoteException {
            return 0;
        }

        /**
         * The state is 0 here on every call; a real implementation's int is passed through Binder
         * unchanged by processGetState.
         */
        @Override
        public int getState() throws RemoteException {
            return 0;
        }

        @Override
        public void reset() throws RemoteException {
        }

        @Override
        public int getAppId(String packageName) throws RemoteException {
            return 0;
        }

        /**
         * Returns null, not defaultValue. The fallback the caller supplies is ignored, so a caller
         * relying on it has to substitute the default itself when null comes back.
         */
        @Override
        public String getConfig(String key, String defaultValue) throws RemoteException {
            return null;
        }

        @Override
        public int getPriority() throws RemoteException {
            return 0;
        }

        @Override
        public String getGamePackage(int gameId) throws RemoteException {
            return null;
        }

        /**
         * 0 is returned as the uid regardless of which process asks.
         */
        @Override
        public int getUid() throws RemoteException {
            return 0;
        }

        @Override
        public String getVersionName() throws RemoteException {
            return null;
        }

        /**
         * Version number 0 here, and getVersionName above gives null, so version checks against a
         * DefaultImpl see neither a number nor a name.
         */
        @Override
        public int getVersion() throws RemoteException {
            return 0;
        }

        @Override
        public String getTunnelName() throws RemoteException {
            return null;
        }

        /**
         * The Intent is neither read nor forwarded; null is accepted like any other value.
         */
        @Override
        public void sendIntent(Intent intent) throws RemoteException {
        }

        @Override
        public void setSessionId(int sessionId) throws RemoteException {
        }

        @Override
        public void setMode(int mode) throws RemoteException {
        }

        @Override
        public void setTimeout(int timeout) throws RemoteException {
        }

        @Override
        public void setRegion(int region) throws RemoteException {
        }

        /**
         * Any int is accepted without a range check, 0 and negative values included, because the
         * body is empty.
         */
        @Override
        public void setMtu(int mtu) throws RemoteException {
        }
    }

    /**
     * Parcel 读写辅助方法
     */
    public static class ParcelHelper {
        /**
         * Reads a value written with a presence marker first: 0 means null and nothing follows,
         * any other value means the object follows. Matches writeParcelableValue and
         * Proxy.executeVoidParcelableMethod.
         */
        private static <T> T readParcelableValue(Parcel in, Parcelable.Creator<T> creator) {
            // The marker is consumed first so that the creator starts at the object's own first
            // field. Leaving it for the creator would shift every later read.
            if (in.readInt() != 0) {
                // Example: for an Intent sent by Proxy.sendIntent, the parcel holds 1 and then the
                // Intent's fields. The creator reads exactly those fields, leaving the position at
                // whatever follows.
                return creator.createFromParcel(in);
            }
            // Marker 0 means nothing else was written for this value, so null is returned without
            // touching the creator.
            return null;
        }

        private static <T extends Parcelable> void writeParcelableList(Parcel out, List<T> values,
                                                                      int flags) {
            // A null list is written as the count -1, which createTypedArrayList on the reading
            // side turns back into null. An empty list writes 0 instead, so null and empty stay
            // distinct across the call.
            if (values == null) {
                out.writeInt(-1);
                return;
            }

            // The size is read once and serves as both the written count and the loop bound. The
            // count therefore matches the number of elements that follow, as long as nothing
            // changes the list while it is being written.
            int size = values.size();
            out.writeInt(size);

            for (int i = 0; i < size; i++) {
                // Each element gets its own presence marker. Example: a list [a, null] writes 2,
                // then 1 followed by a's fields, then 0. The reader rebuilds a two-element list
                // with null in the second slot.
                writeParcelableValue(out, values.get(i), flags);
            }
        }

        private static <T extends Parcelable> void writeParcelableValue(Parcel out, T value,
                                                                        int flags) {
            // 1 announces an object, matching the readInt() != 0 test in readParcelableValue and
            // the per-element test in createTypedArrayList.
            if (value != null) {
                out.writeInt(1);
                // flags goes straight to the element. Stub always passes 1, the value of
                // Parcelable.PARCELABLE_WRITE_RETURN_VALUE, which marks the object as a return
                // value being written into a reply.
                value.writeToParcel(out, flags);
            } else {
                // 0 stands for a null element, and no object bytes follow it.
                out.writeInt(0);
            }
        }
    }

    /**
     * Binder 服务端基类
     */
    public static abstract class Stub extends Binder implements GameVpnService2 {
        /**
         * Transaction numbers are part of the wire contract with the other process. The switch in
         * onTransact and the literals in Proxy repeat these numbers rather than referring to
         * them, so a renumbering must be made in all three places. A new method should take an
         * unused number inside 1..16777215 so older peers never confuse it with an existing call.
         */
        static final int TRANSACTION_addAccelerateRule = 20;
        /**
         * Codes run from 1 to 71 and each is used by exactly one method, so the next free number
         * is 72. The list is sorted by name, not by code.
         */
        static final int TRANSACTION_addGame = 42;
        static final int TRANSACTION_addGames = 6;
        static final int TRANSACTION_addProxyRule = 69;
        static final int TRANSACTION_applyFlag = 65;
        static final int TRANSACTION_clearCache = 35;
        static final int TRANSACTION_close = 61;
        static final int TRANSACTION_disconnect = 52;
        static final int TRANSACTION_getAccStates = 22;
        static final int TRANSACTION_getAllGames = 56;
        static final int TRANSACTION_getAppId = 57;
        static final int TRANSACTION_getConfig = 54;
        static final int TRANSACTION_getGameList = 21;
        static final int TRANSACTION_getGameName = 29;
        static final int TRANSACTION_getGamePackage = 44;
        static final int TRANSACTION_getGameStatus = 58;
        static final int TRANSACTION_getLocalAddress = 33;
        static final int TRANSACTION_getNetworkType = 11;
        static final int TRANSACTION_getPingCount = 9;
        static final int TRANSACTION_getPriority = 12;
        static final int TRANSACTION_getServerAddress = 26;
        static final int TRANSACTION_getState = 2;
        static final int TRANSACTION_getTunnelName = 27;
        static final int TRANSACTION_getUid = 38;
        static final int TRANSACTION_getVersion = 19;
        static final int TRANSACTION_getVersionName = 47;
        static final int TRANSACTION_init = 40;
        static final int TRANSACTION_isAppAccelerated = 14;
        static final int TRANSACTION_isConnected = 10;
        static final int TRANSACTION_isGameAccelerated = 8;
        static final int TRANSACTION_isGameSupported = 15;
        static final int TRANSACTION_isReady = 63;
        static final int TRANSACTION_isRunning = 1;
        static final int TRANSACTION_isSupported = 62;
        static final int TRANSACTION_isTunnelActive = 30;
        static final int TRANSACTION_isVip = 34;
        static final int TRANSACTION_pause = 36;
        static final int TRANSACTION_refresh = 67;
        static final int TRANSACTION_release = 31;
        static final int TRANSACTION_removeGame = 25;
        static final int TRANSACTION_reset = 28;
        static final int TRANSACTION_resume = 39;
        static final int TRANSACTION_sendIntent = 60;
        static final int TRANSACTION_setAccelerateEnabled = 51;
        static final int TRANSACTION_setAccount = 49;
        static final int TRANSACTION_setAutoMode = 13;
        static final int TRANSACTION_setDebug = 45;
        static final int TRANSACTION_setDns = 23;
        static final int TRANSACTION_setEnabled = 32;
        static final int TRANSACTION_setGameEnabled = 71;
        static final int TRANSACTION_setGameOption = 64;
        static final int TRANSACTION_setLogLevel = 17;
        static final int TRANSACTION_setMode = 5;
        static final int TRANSACTION_setMtu = 37;
        static final int TRANSACTION_setNotificationEnabled = 53;
        static final int TRANSACTION_setProxy = 48;
        static final int TRANSACTION_setProxyPort = 18;
        static final int TRANSACTION_setQuality = 66;
        static final int TRANSACTION_setRegion = 46;
        static final int TRANSACTION_setSessionId = 24;
        static final int TRANSACTION_setSpeedMode = 59;
        static final int TRANSACTION_setTimeout = 55;
        static final int TRANSACTION_setToken = 68;
        static final int TRANSACTION_setWhitelist = 70;
        static final int TRANSACTION_setWifiOnly = 50;
        static final int TRANSACTION_start = 3;
        static final int TRANSACTION_startVpn = 16;
        static final int TRANSACTION_stop = 4;
        static final int TRANSACTION_updateGame = 41;
        static final int TRANSACTION_updateRule = 43;
        /**
         * verifyToken carries a byte array; its code 7 appears again as a literal in
         * Proxy.verifyToken and as case 7 in onTransact.
         */
        static final int TRANSACTION_verifyToken = 7;

        /**
         * 构造函数
         */
        public Stub() {
            // Registers this object under the descriptor so that queryLocalInterface in the same
            // process returns it. The string must equal the one asInterface queries, or
            // same-process callers are given a Proxy and every call is parceled for nothing.
            attachInterface(this, "cn.valnetia.gamemaster.service.aidl.IGameVpnService");
        }

        /**
         * 将IBinder转换为接口
         *
         * @param obj IBinder对象
         * @return GameVpnService2实例
         */
        public static GameVpnService2 asInterface(IBinder obj) {
            // A null binder gives null rather than a Proxy around nothing, so callers must test
            // the result before calling through it.
            if (obj == null) {
                return null;
            }
            // In the service's own process this finds the Stub registered by the constructor's
            // attachInterface. For a binder from another process it gives null.
            IInterface iin = obj.queryLocalInterface("cn.valnetia.gamemaster.service.aidl.IGameVpnService");
            // A local object that is not a GameVpnService2 is also wrapped in a Proxy, so a
            // mismatch costs parceling but never a ClassCastException.
            if (iin == null || !(iin instanceof GameVpnService2)) {
                return new Proxy(obj);
            }
            // Same-process calls go straight to the implementation as ordinary Java calls on the
            // caller's thread, using the caller's own argument objects, and no Parcel is built.
            return (GameVpnService2) iin;
        }

        @Override
        public IBinder asBinder() {
            // The Stub is itself the Binder, so handing asBinder() to another process exports this
            // very object.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes 1 through 16777215 are the range for ordinary calls, and only those carry the
            // token. enforceInterface reads the token and throws SecurityException when it differs
            // from the descriptor, so a peer built against another interface is stopped before any
            // argument is read.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface("cn.valnetia.gamemaster.service.aidl.IGameVpnService");
            }

            // INTERFACE_TRANSACTION：返回接口描述符
            if (code == 0x5f4e5446) {
                // This reply has no status word in front of the descriptor, unlike the call
                // replies below, which start with writeNoException.
                reply.writeString("cn.valnetia.gamemaster.service.aidl.IGameVpnService");
                // Returning true tells the Binder runtime that the code was handled and the reply
                // is valid.
                return true;
            } else {
                // Each case reads arguments in exactly the order the matching Proxy helper wrote
                // them and returns true to mark the call as handled.
                switch (code) {
                    // Example: Proxy.isRunning sends code 1 with only the token. This case calls
                    // processIsRunning, which answers with a status word and then 1 or 0.
                    case 1: {
                        return processIsRunning(data, reply);
                    }
                    case 2: {
                        return processGetState(data, reply);
                    }
                    case 3: {
                        return processStart(data, reply);
                    }
                    case 4: {
                        return processStop(data, reply);
                    }
                    case 5: {
                        return processSetMode(data, reply);
                    }
                    case 6: {
                        return processAddGames(data, reply);
                    }
                    case 7: {
                        return processVerifyToken(data, reply);
                    }
                    case 8: {
                        return processIsGameAccelerated(data, reply);
                    }
                    case 9: {
                        return processGetPingCount(data, reply);
                    }
                    case 10: {
                        return processIsConnected(data, reply);
                    }
                    case 11: {
                        return processGetNetworkType(data, reply);
                    }
                    case 12: {
                        return processGetPriority(data, reply);
                    }
                    case 13: {
                        return processSetAutoMode(data, reply);
                    }
                    case 14: {
                        return processIsAppAccelerated(data, reply);
                    }
                    case 15: {
                        return processIsGameSupported(data, reply);
                    }
                    // Code 16 carries the longest argument list, seven values including a long,
                    // all read by processStartVpn.
                    case 16: {
                        return processStartVpn(data, reply);
                    }
                    case 17: {
                        return processSetLogLevel(data, reply);
                    }
                    case 18: {
                        return processSetProxyPort(data, reply);
                    }
                    case 19: {
                        return processGetVersion(data, reply);
                    }
                    case 20: {
                        return processAddAccelerateRule(data, reply);
                    }
                    case 21: {
                        return processGetGameList(data, reply);
                    }
                    case 22: {
                        return processGetAccStates(data, reply);
                    }
                    case 23: {
                        return processSetDns(data, reply);
                    }
                    case 24: {
                        return processSetSessionId(data, reply);
                    }
                    case 25: {
                        return processRemoveGame(data, reply);
                    }
                    case 26: {
                        return processGetServerAddress(data, reply);
                    }
                    case 27: {
                        return processGetTunnelName(data, reply);
                    }
                    case 28: {
                        return processReset(data, reply);
                    }
                    case 29: {
                        return processGetGameName(data, reply);
                    }
                    case 30: {
                        return processIsTunnelActive(data, reply);
                    }
                    case 31: {
                        return processRelease(data, reply);
                    }
                    case 32: {
                        return processSetEnabled(data, reply);
                    }
                    case 33: {
                        return processGetLocalAddress(data, reply);
                    }
                    case 34: {
                        return processIsVip(data, reply);
                    }
                    case 35: {
                        return processClearCache(data, reply);
                    }
                    case 36: {
                        return processPause(data, reply);
                    }
                    case 37: {
                        return processSetMtu(data, reply);
                    }
                    case 38: {
                        return processGetUid(data, reply);
                    }
                    case 39: {
                        return processResume(data, reply);
                    }
                    case 40: {
                        return processInit(data, reply);
                    }
                    case 41: {
                        return processUpdateGame(data, reply);
                    }
                    case 42: {
                        return processAddGame(data, reply);
                    }
                    case 43: {
                        return processUpdateRule(data, reply);
                    }
                    case 44: {
                        return processGetGamePackage(data, reply);
                    }
                    case 45: {
                        return processSetDebug(data, reply);
                    }
                    case 46: {
                        return processSetRegion(data, reply);
                    }
                    case 47: {
                        return processGetVersionName(data, reply);
                    }
                    case 48: {
                        return processSetProxy(data, reply);
                    }
                    case 49: {
                        return processSetAccount(data, reply);
                    }
                    case 50: {
                        return processSetWifiOnly(data, reply);
                    }
                    case 51: {
                        return processSetAccelerateEnabled(data, reply);
                    }
                    case 52: {
                        return processDisconnect(data, reply);
                    }
                    case 53: {
                        return processSetNotificationEnabled(data, reply);
                    }
                    case 54: {
                        return processGetConfig(data, reply);
                    }
                    case 55: {
                        return processSetTimeout(data, reply);
                    }
                    case 56: {
                        return processGetAllGames(data, reply);
                    }
                    case 57: {
                        return processGetAppId(data, reply);
                    }
                    case 58: {
                        return processGetGameStatus(data, reply);
                    }
                    case 59: {
                        return processSetSpeedMode(data, reply);
                    }
                    case 60: {
                        return processSendIntent(data, reply);
                    }
                    case 61: {
                        return processClose(data, reply);
                    }
                    case 62: {
                        return processIsSupported(data, reply);
                    }
                    case 63: {
                        return processIsReady(data, reply);
                    }
                    case 64: {
                        return processSetGameOption(data, reply);
                    }
                    case 65: {
                        return processApplyFlag(data, reply);
                    }
                    case 66: {
                        return processSetQuality(data, reply);
                    }
                    case 67: {
                        return processRefresh(data, reply);
                    }
                    case 68: {
                        return processSetToken(data, reply);
                    }
                    case 69: {
                        return processAddProxyRule(data, reply);
                    }
                    case 70: {
                        return processSetWhitelist(data, reply);
                    }
                    case 71: {
                        return processSetGameEnabled(data, reply);
                    }
                    // Codes that no case names, such as 72 from a newer peer, fall to
                    // Binder.onTransact. That method handles the platform's own codes and returns
                    // false for the rest.
                    default: {
                        return super.onTransact(code, data, reply, flags);
                    }
                }
            }
        }

        /**
         * Holds only the remote binder and keeps no other state. Each interface method forwards to
         * a private helper chosen by its argument types, and that overload fixes the order in
         * which the values are written.
         */
        private static class Proxy implements GameVpnService2 {
            /**
             * Set once in the constructor and used by every helper for transact.
             */
            private IBinder remote;

            Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped binder, so passing this Proxy's binder to asInterface
                // elsewhere gives a fresh Proxy over the same remote object.
                return this.remote;
            }

            public String getInterfaceDescriptor() {
                // Matches DESCRIPTOR and the token every helper writes.
                return "cn.valnetia.gamemaster.service.aidl.IGameVpnService";
            }

            @Override
            public void pause() throws RemoteException {
                // No arguments: only the token goes out, and the reply carries only the status
                // word.
                executeVoidMethod(36);
            }

            @Override
            public void resume() throws RemoteException {
                executeVoidMethod(39);
            }

            @Override
            public boolean isVip() throws RemoteException {
                // The reply holds an int after the status; executeBooleanMethod maps any nonzero
                // value to true.
                return executeBooleanMethod(34);
            }

            @Override
            public List<VpnAccState> getAccStates() throws RemoteException {
                // VpnAccState.CREATOR rebuilds each element. The reply must have been written by
                // writeParcelableList so that the count and presence markers line up.
                return executeListMethod(22, VpnAccState.CREATOR);
            }

            @Override
            public List<VpnAccelGame> getAllGames() throws RemoteException {
                return executeListMethod(56, VpnAccelGame.CREATOR);
            }

            @Override
            public List<VpnAccelGame> getGameList(boolean includeDisabled) throws RemoteException {
                // The boolean goes out as 1 or 0 ahead of the call; the service side reads it as
                // an int and compares it with 0.
                return executeListMethod(21, VpnAccelGame.CREATOR, includeDisabled);
            }

            @Override
            public int getGameStatus(String gamePackage) throws RemoteException {
                // The package string is written with writeString, so null is carried as null and
                // read back by readString on the service side.
                return executeIntMethod(58, gamePackage);
            }

            @Override
            public String getServerAddress() throws RemoteException {
                // Reads one String back with readString; a null from the service stays null.
                return executeStringMethod(26);
            }

            @Override
            public boolean isAppAccelerated(int appId) throws RemoteException {
                // The int is sent unchanged and arrives as isAppAccelerated's only argument.
                return executeBooleanMethod(14, appId);
            }

            @Override
            public boolean isGameAccelerated(int appId) throws RemoteException {
                // Uses the same one-int boolean helper as isAppAccelerated, told apart only by
                // code 8 versus 14.
                return executeBooleanMethod(8, appId);
            }

            @Override
            public boolean isGameSupported(int gameId) throws RemoteException {
                return executeBooleanMethod(15, gameId);
            }

            @Override
            public boolean isConnected() throws RemoteException {
                return executeBooleanMethod(10);
            }

            @Override
            public boolean isReady() throws RemoteException {
                // isReady, isRunning, isConnected and the other argument-less queries share the
                // zero-argument boolean helper.
                return executeBooleanMethod(63);
            }

            @Override
            public boolean isRunning() throws RemoteException {
                return executeBooleanMethod(1);
            }

            @Override
            public boolean isTunnelActive() throws RemoteException {
                return executeBooleanMethod(30);
            }

            @Override
            public boolean isSupported() throws RemoteException {
                return executeBooleanMethod(62);
            }

            @Override
            public void setSpeedMode(boolean enabled) throws RemoteException {
                // Booleans such as this one travel as 1 or 0 through the one-boolean helper, and
                // the service reads them with readInt() != 0.
                executeVoidMethod(59, enabled);
            }

            @Override
            public void setAccelerateEnabled(boolean enabled) throws RemoteException {
                executeVoidMethod(51, enabled);
            }

            @Override
            public void setWifiOnly(boolean enabled) throws RemoteException {
                executeVoidMethod(50, enabled);
            }

            @Override
            public void setNotificationEnabled(boolean enabled) throws RemoteException {
                executeVoidMethod(53, enabled);
            }

            @Override
            public void setGameEnabled(String packageName, boolean enabled) throws RemoteException {
                // String before boolean; processSetGameEnabled reads them in that order.
                executeVoidMethod(71, packageName, enabled);
            }

            @Override
            public void startVpn(int startTime, String gameId, String count, boolean flags, boolean toggle2, long result, String flag) throws RemoteException {
                // Values leave in declaration position: int, String, String, boolean, boolean,
                // long, String, whatever the local names say. processStartVpn binds them by
                // position, so the first String here becomes the implementation's accessToken.
                executeVoidMethod(16, startTime, gameId, count, flags, toggle2, result, flag);
            }

            @Override
            public void setToken(String token) throws RemoteException {
                // The token string goes out as given, null included; the Proxy keeps no copy.
                executeVoidMethod(68, token);
            }

            @Override
            public boolean verifyToken(byte[] tokenData) throws RemoteException {
                // writeByteArray writes a length and then the bytes, with -1 for a null array.
                // createByteArray on the service side returns null for -1, so null and an empty
                // array stay distinct.
                return executeBooleanMethod(7, tokenData);
            }

            @Override
            public void setAccount(String account) throws RemoteException {
                executeVoidMethod(49, account);
            }

            @Override
            public void setQuality(int quality) throws RemoteException {
                executeVoidMethod(66, quality);
            }

            @Override
            public void setGameOption(int gameId, String optionKey) throws RemoteException {
                // Argument types pick the overload. Calling with (String, int) instead would
                // select the helper that setProxyPort uses and write the String first, and
                // processSetGameOption would then misread it.
                executeVoidMethod(64, gameId, optionKey);
            }

            @Override
            public void setWhitelist(List<String> tcpPorts) throws RemoteException {
                // writeStringList writes the count, -1 for null, then each string;
                // processSetWhitelist rebuilds the list with createStringArrayList.
                executeVoidMethod(70, tcpPorts);
            }

            @Override
            public void addAccelerateRule(int startTime, String gameId, String count, String flags, boolean toggle2) throws RemoteException {
                // Five values go out: an int, three Strings, then the boolean as 1 or 0.
                executeVoidMethod(20, startTime, gameId, count, flags, toggle2);
            }

            @Override
            public void updateGame(int gameId, String token) throws RemoteException {
                // int then String, read back in the same order by processUpdateGame.
                executeVoidMethod(41, gameId, token);
            }

            @Override
            public void removeGame(String gamePackage) throws RemoteException {
                // A null package is sent as null; the service implementation decides what that
                // means.
                executeVoidMethod(25, gamePackage);
            }

            @Override
            public void updateRule(int startTime, String flag, String count, int gameId) throws RemoteException {
                // int, String, String, int; both ints travel unchanged and the two Strings keep
                // their positions.
                executeVoidMethod(43, startTime, flag, count, gameId);
            }

            @Override
            public int addGames(String device, int gameId, List<String> count) throws RemoteException {
                // The only call that sends a string list and reads an int back.
                return executeIntMethod(6, device, gameId, count);
            }

            @Override
            public void addGame(int gameId, String gameName, String gamePackage, int type) throws RemoteException {
                // Same layout as updateRule (int, String, String, int), but under code 42, so the
                // code alone tells the service which method is meant.
                executeVoidMethod(42, gameId, gameName, gamePackage, type);
            }

            @Override
            public void addProxyRule(int startTime, String config, String count) throws RemoteException {
                // int then two Strings; the service binds them to addProxyRule's parameters by
                // position.
                executeVoidMethod(69, startTime, config, count);
            }

            @Override
            public void setProxy(String tag, String defaultValue) throws RemoteException {
                // Two Strings in order; either may be null.
                executeVoidMethod(48, tag, defaultValue);
            }

            @Override
            public void setProxyPort(String device, int gameId) throws RemoteException {
                // String then int through the (String, int) helper, the reverse of setGameOption's
                // layout.
                executeVoidMethod(18, device, gameId);
            }

            @Override
            public String getLocalAddress() throws RemoteException {
                return executeStringMethod(33);
            }

            @Override
            public void setDns(String gamePackage, String startTime, boolean dnsServers) throws RemoteException {
                // Two Strings, then the boolean as 1 or 0, matching processSetDns.
                executeVoidMethod(23, gamePackage, startTime, dnsServers);
            }

            @Override
            public boolean applyFlag(boolean enabled) throws RemoteException {
                // The boolean is sent as 1 or 0, and a boolean comes back the same way.
                return executeBooleanMethod(65, enabled);
            }

            @Override
            public void init() throws RemoteException {
                executeVoidMethod(40);
            }

            @Override
            public void start() throws RemoteException {
                // start, stop, init and the other argument-less commands share the helper that
                // takes only a code; the code is the only thing that tells them apart.
                executeVoidMethod(3);
            }

            @Override
            public void disconnect() throws RemoteException {
                executeVoidMethod(52);
            }

            @Override
            public void refresh() throws RemoteException {
                executeVoidMethod(67);
            }

            @Override
            public void setDebug(boolean enabled) throws RemoteException {
                executeVoidMethod(45, enabled);
            }

            @Override
            public void clearCache() throws RemoteException {
                executeVoidMethod(35);
            }

            @Override
            public void setEnabled(boolean enabled) throws RemoteException {
                executeVoidMethod(32, enabled);
            }

            @Override
            public void release() throws RemoteException {
                executeVoidMethod(31);
            }

            @Override
            public void setAutoMode(boolean enabled) throws RemoteException {
                executeVoidMethod(13, enabled);
            }

            @Override
            public void setLogLevel(int level) throws RemoteException {
                executeVoidMethod(17, level);
            }

            @Override
            public void stop() throws RemoteException {
                executeVoidMethod(4);
            }

            @Override
            public void close() throws RemoteException {
                executeVoidMethod(61);
            }

            @Override
            public String getGameName(String packageName) throws RemoteException {
                // Sends the package string and reads one string back, which may be null.
                return executeStringMethod(29, packageName);
            }

            @Override
            public int getNetworkType() throws RemoteException {
                // Uses the zero-argument int helper shared with getPingCount, getState,
                // getPriority, getUid and getVersion.
                return executeIntMethod(11);
            }

            @Override
            public int getPingCount() throws RemoteException {
                return executeIntMethod(9);
            }

            @Override
            public int getState() throws RemoteException {
                return executeIntMethod(2);
            }

            @Override
            public void reset() throws RemoteException {
                executeVoidMethod(28);
            }

            @Override
            public int getAppId(String packageName) throws RemoteException {
                // String out, int back, through the same helper as getGameStatus.
                return executeIntMethod(57, packageName);
            }

            @Override
            public String getConfig(String name, String defaultValue) throws RemoteException {
                // Both strings go out in order. The service's getConfig decides what comes back,
                // including whether defaultValue is used.
                return executeStringMethod(54, name, defaultValue);
            }

            @Override
            public int getPriority() throws RemoteException {
                return executeIntMethod(12);
            }

            @Override
            public String getGamePackage(int gameId) throws RemoteException {
                // One int out, one possibly null String back.
                return executeStringMethod(44, gameId);
            }

            @Override
            public int getUid() throws RemoteException {
                return executeIntMethod(38);
            }

            @Override
            public String getVersionName() throws RemoteException {
                return executeStringMethod(47);
            }

            @Override
            public int getVersion() throws RemoteException {
                return executeIntMethod(19);
            }

            @Override
            public String getTunnelName() throws RemoteException {
                return executeStringMethod(27);
            }

            @Override
            public void sendIntent(Intent intent) throws RemoteException {
                // The only call with a Parcelable argument. It goes through the helper that writes
                // a presence marker, so null can be passed.
                executeVoidParcelableMethod(60, intent);
            }

            @Override
            public void setSessionId(int sessionId) throws RemoteException {
                executeVoidMethod(24, sessionId);
            }

            @Override
            public void setMode(int mode) throws RemoteException {
                // Modes, regions, timeouts, MTUs and session ids all travel as plain ints, with no
                // range check on this side.
                executeVoidMethod(5, mode);
            }

            @Override
            public void setTimeout(int timeout) throws RemoteException {
                executeVoidMethod(55, timeout);
            }

            @Override
            public void setRegion(int region) throws RemoteException {
                executeVoidMethod(46, region);
            }

            @Override
            public void setMtu(int mtu) throws RemoteException {
                executeVoidMethod(37, mtu);
            }

            // ========== Helper方法 ==========

            private void executeVoidMethod(int transactionCode) throws RemoteException {
                // Parcels come from the platform pool and must not be touched after recycle. Every
                // helper follows the same sequence: token, arguments, transact, readException,
                // result.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token must be the first thing in data, because onTransact calls
                    // enforceInterface before reading any argument.
                    data.writeInterfaceToken("cn.valnetia.gamemaster.service.aidl.IGameVpnService");
                    // Flags 0 makes a two-way call: the thread blocks until the service has
                    // written its reply.
                    this.remote.transact(transactionCode, data, reply, 0);
                    // readException reads the status word the service wrote first and rethrows any
                    // exception it reports here. Callers therefore see service failures as
                    // exceptions from this method.
                    reply.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool on every exit,
                    // including when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Serves each command with a single boolean: setSpeedMode, setAccelerateEnabled,
             * setWifiOnly, setNotificationEnabled, setDebug, setEnabled and setAutoMode.
             */
            private void executeVoidMethod(int transactionCode, boolean param) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("cn.valnetia.gamemaster.service.aidl.IGameVpnService");
                    // true goes out as 1 and false as 0; the service treats any nonzero int as
                    // true.
                    data.writeInt(param ? 1 : 0);
                    this.remote.transact(transactionCode, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Serves setQuality, setLogLevel, setSessionId, setMode, setTimeout, setRegion and
             * setMtu, each sending one int.
             */
            private void executeVoidMethod(int transactionCode, int param) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("cn.valnetia.gamemaster.service.aidl.IGameVpnService");
                    // The int is written as given; negative values and 0 pass through unchanged.
                    data.writeInt(param);
                    this.remote.transact(transactionCode, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Serves setToken, setAccount and removeGame, each sending one String.
             */
            private void executeVoidMethod(int transactionCode, String param) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("cn.valnetia.gamemaster.service.aidl.IGameVpnService");
                    // writeString accepts null, and the service side reads it back as null.
                    data.writeString(param);
                    this.remote.transact(transactionCode, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Serves setGameEnabled only; the boolean follows the string, so the service has to
             * read the string first.
             */
            private void executeVoidMethod(int transactionCode, String param1, boolean param2) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("cn.valnetia.gamemaster.service.aidl.IGameVpnService");
                    data.writeString(param1);
                    data.writeInt(param2 ? 1 : 0);
                    this.remote.transact(transactionCode, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Serves setProxy only; the second string follows the first directly, and the service
             * reads them in the same order.
             */
            private void executeVoidMethod(int transactionCode, String param1, String param2) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("cn.valnetia.gamemaster.service.aidl.IGameVpnService");
                    data.writeString(param1);
                    data.writeString(param2);
                    this.remote.transact(transactionCode, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Serves setWhitelist only.
             */
            private void executeVoidMethod(int transactionCode, List<String> list) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("cn.valnetia.gamemaster.service.aidl.IGameVpnService");
                    // writeStringList writes the element count, or -1 for a null list, followed by
                    // each string.
                    data.writeStringList(list);
                    this.remote.transact(transactionCode, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Serves setGameOption and updateGame. The int comes first in this overload, and the
             * (String, int) overload below writes the reverse.
             */
            private void executeVoidMethod(int transactionCode, int param1, String param2) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("cn.valnetia.gamemaster.service.aidl.IGameVpnService");
                    data.writeInt(param1);
                    data.writeString(param2);
                    this.remote.transact(transactionCode, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Serves addProxyRule only: int, String, String.
             */
            private void executeVoidMethod(int transactionCode, int param1, String param2, String param3) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("cn.valnetia.gamemaster.service.aidl.IGameVpnService");
                    data.writeInt(param1);
                    data.writeString(param2);
                    data.writeString(param3);
                    this.remote.transact(transactionCode, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Serves setDns only; the boolean comes last.
             */
            private void executeVoidMethod(int transactionCode, String param1, String param2, boolean param3) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("cn.valnetia.gamemaster.service.aidl.IGameVpnService");
                    data.writeString(param1);
                    data.writeString(param2);
                    data.writeInt(param3 ? 1 : 0);
                    this.remote.transact(transactionCode, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Serves startVpn only; the writes below are the exact sequence processStartVpn reads
             * back.
             */
            private void executeVoidMethod(int transactionCode, int param1, String param2, String param3, boolean param4, boolean param5, long param6, String param7) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("cn.valnetia.gamemaster.service.aidl.IGameVpnService");
                    data.writeInt(param1);
                    data.writeString(param2);
                    data.writeString(param3);
                    // Each boolean takes a full int, 1 or 0, so the long starts after two ints
                    // here.
                    data.writeInt(param4 ? 1 : 0);
                    data.writeInt(param5 ? 1 : 0);
                    // writeLong keeps all 64 bits. The service has to read it with readLong, not
                    // readInt, or the last String would be read from the wrong position.
                    data.writeLong(param6);
                    data.writeString(param7);
                    this.remote.transact(transactionCode, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Serves addAccelerateRule: the boolean follows three Strings and is read last by
             * processAddAccelerateRule.
             */
            private void executeVoidMethod(int transactionCode, int param1, String param2, String param3, String param4, boolean param5) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("cn.valnetia.gamemaster.service.aidl.IGameVpnService");
                    data.writeInt(param1);
                    data.writeString(param2);
                    data.writeString(param3);
                    data.writeString(param4);
                    data.writeInt(param5 ? 1 : 0);
                    this.remote.transact(transactionCode, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Java picks this overload or the (int, String) one by static argument types. Swapping
             * two arguments at a call site therefore changes the wire order without a compile
             * error.
             */
            private void executeVoidMethod(int transactionCode, String param1, int param2) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("cn.valnetia.gamemaster.service.aidl.IGameVpnService");
                    data.writeString(param1);
                    data.writeInt(param2);
                    this.remote.transact(transactionCode, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Shared by updateRule and addGame, which differ only in their codes, 43 and 42.
             */
            private void executeVoidMethod(int transactionCode, int param1, String param2, String param3, int param4) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("cn.valnetia.gamemaster.service.aidl.IGameVpnService");
                    data.writeInt(param1);
                    data.writeString(param2);
                    data.writeString(param3);
                    data.writeInt(param4);
                    this.remote.transact(transactionCode, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            private void executeVoidParcelableMethod(int transactionCode, Intent intent) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("cn.valnetia.gamemaster.service.aidl.IGameVpnService");
                    // Presence marker: 1 followed by the Intent's fields, or 0 alone for null.
                    // readParcelableValue on the service side reads the marker first.
                    if (intent != null) {
                        data.writeInt(1);
                        // Flags 0, because this is an argument, not a return value.
                        intent.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.remote.transact(transactionCode, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Serves isVip, isConnected, isReady, isRunning, isTunnelActive and isSupported.
             */
            private boolean executeBooleanMethod(int transactionCode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("cn.valnetia.gamemaster.service.aidl.IGameVpnService");
                    this.remote.transact(transactionCode, data, reply, 0);
                    reply.readException();
                    // Any nonzero int reads as true: 1 gives true, 0 gives false.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Serves applyFlag only: one boolean out, one boolean back.
             */
            private boolean executeBooleanMethod(int transactionCode, boolean param) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("cn.valnetia.gamemaster.service.aidl.IGameVpnService");
                    data.writeInt(param ? 1 : 0);
                    this.remote.transact(transactionCode, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Serves verifyToken only; the length prefix lets the service's createByteArray size
             * its copy exactly.
             */
            private boolean executeBooleanMethod(int transactionCode, byte[] byteArray) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("cn.valnetia.gamemaster.service.aidl.IGameVpnService");
                    data.writeByteArray(byteArray);
                    this.remote.transact(transactionCode, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Serves isAppAccelerated, isGameAccelerated and isGameSupported, each sending one
             * int.
             */
            private boolean executeBooleanMethod(int transactionCode, int param) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("cn.valnetia.gamemaster.service.aidl.IGameVpnService");
                    data.writeInt(param);
                    this.remote.transact(transactionCode, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            private int executeIntMethod(int transactionCode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("cn.valnetia.gamemaster.service.aidl.IGameVpnService");
                    this.remote.transact(transactionCode, data, reply, 0);
                    reply.readException();
                    // The int is returned exactly as the service wrote it; no default applies, so
                    // 0 means the service returned 0.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Serves getGameStatus and getAppId: a String out, an int back.
             */
            private int executeIntMethod(int transactionCode, String param) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("cn.valnetia.gamemaster.service.aidl.IGameVpnService");
                    data.writeString(param);
                    this.remote.transact(transactionCode, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Serves addGames: String, int, then the string list, read in that order by
             * processAddGames.
             */
            private int executeIntMethod(int transactionCode, String param1, int param2, List<String> list) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("cn.valnetia.gamemaster.service.aidl.IGameVpnService");
                    data.writeString(param1);
                    data.writeInt(param2);
                    data.writeStringList(list);
                    this.remote.transact(transactionCode, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Serves getServerAddress, getLocalAddress, getVersionName and getTunnelName.
             */
            private String executeStringMethod(int transactionCode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("cn.valnetia.gamemaster.service.aidl.IGameVpnService");
                    this.remote.transact(transactionCode, data, reply, 0);
                    reply.readException();
                    // readString returns null when the service returned null.
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Serves getConfig only: two Strings out, one back.
             */
            private String executeStringMethod(int transactionCode, String param1, String param2) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("cn.valnetia.gamemaster.service.aidl.IGameVpnService");
                    data.writeString(param1);
                    data.writeString(param2);
                    this.remote.transact(transactionCode, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Serves getGameName only.
             */
            private String executeStringMethod(int transactionCode, String param) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("cn.valnetia.gamemaster.service.aidl.IGameVpnService");
                    data.writeString(param);
                    this.remote.transact(transactionCode, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Serves getGamePackage: an int out, a possibly null String back.
             */
            private String executeStringMethod(int transactionCode, int param) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("cn.valnetia.gamemaster.service.aidl.IGameVpnService");
                    data.writeInt(param);
                    this.remote.transact(transactionCode, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Serves getAccStates and getAllGames, which differ only in code and creator.
             */
            private <T> List<T> executeListMethod(int transactionCode, Parcelable.Creator<T> creator) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("cn.valnetia.gamemaster.service.aidl.IGameVpnService");
                    this.remote.transact(transactionCode, data, reply, 0);
                    reply.readException();
                    // createTypedArrayList reads the count first: -1 gives null and 0 gives an
                    // empty list. For each element, a marker of 0 gives a null slot, while a
                    // nonzero marker hands the parcel to the creator.
                    return reply.createTypedArrayList(creator);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            private <T> List<T> executeListMethod(int transactionCode, Parcelable.Creator<T> creator, boolean param) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("cn.valnetia.gamemaster.service.aidl.IGameVpnService");
                    // Serves getGameList: the boolean goes out as 1 or 0 before the call.
                    data.writeInt(param ? 1 : 0);
                    this.remote.transact(transactionCode, data, reply, 0);
                    reply.readException();
                    return reply.createTypedArrayList(creator);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * Every process method receives data already past the token, since onTransact read it, and
         * reads only its own arguments.
         */
        private boolean processIsRunning(Parcel data, Parcel reply) throws RemoteException {
            // If the implementation throws, control leaves before writeNoException, so no status
            // or result is written here.
            boolean result = isRunning();
            // The status word has to come before the result, because Proxy calls readException
            // before reading the value.
            reply.writeNoException();
            // Written as 1 or 0, which Proxy decodes with readInt() != 0.
            reply.writeInt(result ? 1 : 0);
            return true;
        }

        private boolean processGetState(Parcel data, Parcel reply) throws RemoteException {
            // The int state passes through unchanged; neither side maps it.
            int state = getState();
            reply.writeNoException();
            reply.writeInt(state);
            return true;
        }

        private boolean processStart(Parcel data, Parcel reply) throws RemoteException {
            // this.start() dispatches to the subclass that implements the interface, since Stub
            // declares no body for it.
            this.start();
            reply.writeNoException();
            return true;
        }

        private boolean processStop(Parcel data, Parcel reply) throws RemoteException {
            this.stop();
            reply.writeNoException();
            return true;
        }

        private boolean processSetMode(Parcel data, Parcel reply) throws RemoteException {
            // Ints such as the mode are passed on unchecked, so any range check belongs in the
            // implementation.
            int mode = data.readInt();
            this.setMode(mode);
            reply.writeNoException();
            return true;
        }

        private boolean processAddGames(Parcel data, Parcel reply) throws RemoteException {
            // Position, not name, decides meaning: this is the String that Proxy.addGames wrote
            // first, and it becomes the implementation's first parameter.
            String gameId = data.readString();
            int appId = data.readInt();
            // createStringArrayList returns null for a count of -1, so a null list sent by the
            // caller reaches addGames as null.
            List<String> ports = data.createStringArrayList();
            int result = this.addGames(gameId, appId, ports);
            reply.writeNoException();
            // The int result goes after the status, where executeIntMethod reads it.
            reply.writeInt(result);
            return true;
        }

        private boolean processVerifyToken(Parcel data, Parcel reply) throws RemoteException {
            // createByteArray returns null for the length -1, so a null array from the caller
            // reaches verifyToken as null.
            byte[] signature = data.createByteArray();
            boolean verified = verifyToken(signature);
            reply.writeNoException();
            reply.writeInt(verified ? 1 : 0);
            return true;
        }

        private boolean processIsGameAccelerated(Parcel data, Parcel reply) throws RemoteException {
            int gameId = data.readInt();
            // The one int is handed over unchanged and the answer goes back as 1 or 0.
            boolean result = isGameAccelerated(gameId);
            reply.writeNoException();
            reply.writeInt(result ? 1 : 0);
            return true;
        }

        private boolean processGetPingCount(Parcel data, Parcel reply) throws RemoteException {
            int count = getPingCount();
            reply.writeNoException();
            reply.writeInt(count);
            return true;
        }

        private boolean processIsConnected(Parcel data, Parcel reply) throws RemoteException {
            boolean connected = isConnected();
            reply.writeNoException();
            reply.writeInt(connected ? 1 : 0);
            return true;
        }

        private boolean processGetNetworkType(Parcel data, Parcel reply) throws RemoteException {
            int type = getNetworkType();
            reply.writeNoException();
            reply.writeInt(type);
            return true;
        }

        private boolean processGetPriority(Parcel data, Parcel reply) throws RemoteException {
            int priority = getPriority();
            reply.writeNoException();
            reply.writeInt(priority);
            return true;
        }

        private boolean processSetAutoMode(Parcel data, Parcel reply) throws RemoteException {
            // Any nonzero int counts as true, not only 1.
            boolean enabled = data.readInt() != 0;
            setAutoMode(enabled);
            reply.writeNoException();
            return true;
        }

        private boolean processIsAppAccelerated(Parcel data, Parcel reply) throws RemoteException {
            int appId = data.readInt();
            boolean result = isAppAccelerated(appId);
            reply.writeNoException();
            reply.writeInt(result ? 1 : 0);
            return true;
        }

        private boolean processIsGameSupported(Parcel data, Parcel reply) throws RemoteException {
            int gameId = data.readInt();
            boolean result = isGameSupported(gameId);
            reply.writeNoException();
            reply.writeInt(result ? 1 : 0);
            return true;
        }

        /**
         * Seven fields in the order Proxy.startVpn writes them. The long is read with readLong to
         * match writeLong.
         */
        private boolean processStartVpn(Parcel data, Parcel reply) throws RemoteException {
            int gameId = data.readInt();
            String accessToken = data.readString();
            String gamePort = data.readString();
            boolean supportUdp = data.readInt() != 0;
            boolean supportTcp = data.readInt() != 0;
            // readLong takes eight bytes. readInt would leave four behind, and packageName would
            // then be read from the middle of the long.
            long timestamp = data.readLong();
            String packageName = data.readString();
            startVpn(gameId, accessToken, gamePort, supportUdp, supportTcp, timestamp, packageName);
            reply.writeNoException();
            return true;
        }

        private boolean processSetLogLevel(Parcel data, Parcel reply) throws RemoteException {
            int level = data.readInt();
            // The level is passed on as read, with no clamping.
            setLogLevel(level);
            reply.writeNoException();
            return true;
        }

        /**
         * String before int, matching the overload Proxy.setProxyPort uses.
         */
        private boolean processSetProxyPort(Parcel data, Parcel reply) throws RemoteException {
            String proxyHost = data.readString();
            int proxyPort = data.readInt();
            setProxyPort(proxyHost, proxyPort);
            reply.writeNoException();
            return true;
        }

        private boolean processGetVersion(Parcel data, Parcel reply) throws RemoteException {
            // The version int goes back after the status, unchanged.
            int version = getVersion();
            reply.writeNoException();
            reply.writeInt(version);
            return true;
        }

        private boolean processAddAccelerateRule(Parcel data, Parcel reply) throws RemoteException {
            // Five fields (int, three Strings, boolean) are bound by position to
            // addAccelerateRule, whatever the local variable names.
            int appId = data.readInt();
            String appName = data.readString();
            String remoteConfig = data.readString();
            String extras = data.readString();
            boolean gameAccelerate = data.readInt() != 0;
            addAccelerateRule(appId, appName, remoteConfig, extras, gameAccelerate);
            reply.writeNoException();
            return true;
        }

        private boolean processGetGameList(Parcel data, Parcel reply) throws RemoteException {
            // The flag is read before the call, and its meaning is left to the implementation's
            // getGameList.
            boolean onlyInstalled = data.readInt() != 0;
            List<VpnAccelGame> result = getGameList(onlyInstalled);
            reply.writeNoException();
            // flags 1 marks the elements as return values. A null result becomes count -1 and
            // reaches the caller as null.
            ParcelHelper.writeParcelableList(reply, result, 1);
            return true;
        }

        private boolean processGetAccStates(Parcel data, Parcel reply) throws RemoteException {
            List<VpnAccState> result = getAccStates();
            reply.writeNoException();
            // Same encoding as getGameList; the other side reads it with VpnAccState.CREATOR.
            ParcelHelper.writeParcelableList(reply, result, 1);
            return true;
        }

        /**
         * Two Strings then a boolean as int, the order Proxy.setDns writes.
         */
        private boolean processSetDns(Parcel data, Parcel reply) throws RemoteException {
            String primaryDns = data.readString();
            String secondaryDns = data.readString();
            boolean fallback = data.readInt() != 0;
            setDns(primaryDns, secondaryDns, fallback);
            reply.writeNoException();
            return true;
        }

        private boolean processSetSessionId(Parcel data, Parcel reply) throws RemoteException {
            int sessionId = data.readInt();
            setSessionId(sessionId);
            reply.writeNoException();
            return true;
        }

        private boolean processRemoveGame(Parcel data, Parcel reply) throws RemoteException {
            String gamePackage = data.readString();
            // A null package string is passed on as null.
            removeGame(gamePackage);
            reply.writeNoException();
            return true;
        }

        private boolean processGetServerAddress(Parcel data, Parcel reply) throws RemoteException {
            String address = getServerAddress();
            reply.writeNoException();
            // writeString carries null, so a null result reaches the caller as null.
            reply.writeString(address);
            return true;
        }

        private boolean processGetTunnelName(Parcel data, Parcel reply) throws RemoteException {
            String name = getTunnelName();
            reply.writeNoException();
            reply.writeString(name);
            return true;
        }

        private boolean processReset(Parcel data, Parcel reply) throws RemoteException {
            this.reset();
            reply.writeNoException();
            return true;
        }

        private boolean processGetGameName(Parcel data, Parcel reply) throws RemoteException {
            String gamePackage = data.readString();
            String gameName = getGameName(gamePackage);
            reply.writeNoException();
            reply.writeString(gameName);
            return true;
        }

        private boolean processIsTunnelActive(Parcel data, Parcel reply) throws RemoteException {
            // Answered as 1 or 0 after the status.
            boolean active = isTunnelActive();
            reply.writeNoException();
            reply.writeInt(active ? 1 : 0);
            return true;
        }

        private boolean processRelease(Parcel data, Parcel reply) throws RemoteException {
            this.release();
            reply.writeNoException();
            return true;
        }

        private boolean processSetEnabled(Parcel data, Parcel reply) throws RemoteException {
            boolean enabled = data.readInt() != 0;
            setEnabled(enabled);
            reply.writeNoException();
            return true;
        }

        private boolean processGetLocalAddress(Parcel data, Parcel reply) throws RemoteException {
            String address = getLocalAddress();
            reply.writeNoException();
            reply.writeString(address);
            return true;
        }

        private boolean processIsVip(Parcel data, Parcel reply) throws RemoteException {
            boolean vip = isVip();
            reply.writeNoException();
            reply.writeInt(vip ? 1 : 0);
            return true;
        }

        private boolean processClearCache(Parcel data, Parcel reply) throws RemoteException {
            clearCache();
            reply.writeNoException();
            return true;
        }

        private boolean processPause(Parcel data, Parcel reply) throws RemoteException {
            this.pause();
            reply.writeNoException();
            return true;
        }

        private boolean processSetMtu(Parcel data, Parcel reply) throws RemoteException {
            // The MTU int is passed on as read; 0 and negative values are not filtered here.
            int mtu = data.readInt();
            setMtu(mtu);
            reply.writeNoException();
            return true;
        }

        private boolean processGetUid(Parcel data, Parcel reply) throws RemoteException {
            // The int from the implementation is sent as it is.
            int uid = getUid();
            reply.writeNoException();
            reply.writeInt(uid);
            return true;
        }

        private boolean processResume(Parcel data, Parcel reply) throws RemoteException {
            this.resume();
            reply.writeNoException();
            return true;
        }

        private boolean processInit(Parcel data, Parcel reply) throws RemoteException {
            this.init();
            reply.writeNoException();
            return true;
        }

        private boolean processUpdateGame(Parcel data, Parcel reply) throws RemoteException {
            int appId = data.readInt();
            String appName = data.readString();
            // int then String, as Proxy.updateGame wrote them.
            updateGame(appId, appName);
            reply.writeNoException();
            return true;
        }

        private boolean processAddGame(Parcel data, Parcel reply) throws RemoteException {
            int appId = data.readInt();
            String appName = data.readString();
            String packageName = data.readString();
            // addGame's last int is read after both Strings, matching the (int, String, String,
            // int) helper.
            int flag = data.readInt();
            addGame(appId, appName, packageName, flag);
            reply.writeNoException();
            return true;
        }

        private boolean processUpdateRule(Parcel data, Parcel reply) throws RemoteException {
            int appId = data.readInt();
            // The first String goes to updateRule's second parameter and the second String to its
            // third, by read order.
            String packageName = data.readString();
            String appName = data.readString();
            int flag = data.readInt();
            this.updateRule(appId, packageName, appName, flag);
            reply.writeNoException();
            return true;
        }

        private boolean processGetGamePackage(Parcel data, Parcel reply) throws RemoteException {
            int gameId = data.readInt();
            // Any int id is passed on; what an unknown id returns is up to the implementation.
            String gamePackage = getGamePackage(gameId);
            reply.writeNoException();
            reply.writeString(gamePackage);
            return true;
        }

        private boolean processSetDebug(Parcel data, Parcel reply) throws RemoteException {
            boolean enabled = data.readInt() != 0;
            setDebug(enabled);
            reply.writeNoException();
            return true;
        }

        private boolean processSetRegion(Parcel data, Parcel reply) throws RemoteException {
            int region = data.readInt();
            setRegion(region);
            reply.writeNoException();
            return true;
        }

        private boolean processGetVersionName(Parcel data, Parcel reply) throws RemoteException {
            String name = getVersionName();
            reply.writeNoException();
            reply.writeString(name);
            return true;
        }

        private boolean processSetProxy(Parcel data, Parcel reply) throws RemoteException {
            // Two Strings, read in the order Proxy.setProxy wrote them and passed on in that
            // order.
            String tag = data.readString();
            String defaultValue = data.readString();
            setProxy(tag, defaultValue);
            reply.writeNoException();
            return true;
        }

        private boolean processSetAccount(Parcel data, Parcel reply) throws RemoteException {
            String account = data.readString();
            setAccount(account);
            reply.writeNoException();
            return true;
        }

        private boolean processSetWifiOnly(Parcel data, Parcel reply) throws RemoteException {
            // The flag is decoded with readInt() != 0 before the call.
            boolean wifiOnly = data.readInt() != 0;
            setWifiOnly(wifiOnly);
            reply.writeNoException();
            return true;
        }

        private boolean processSetAccelerateEnabled(Parcel data, Parcel reply) throws RemoteException {
            boolean enabled = data.readInt() != 0;
            setAccelerateEnabled(enabled);
            reply.writeNoException();
            return true;
        }

        private boolean processDisconnect(Parcel data, Parcel reply) throws RemoteException {
            this.disconnect();
            reply.writeNoException();
            return true;
        }

        private boolean processSetNotificationEnabled(Parcel data, Parcel reply) throws RemoteException {
            boolean enabled = data.readInt() != 0;
            setNotificationEnabled(enabled);
            reply.writeNoException();
            return true;
        }

        private boolean processGetConfig(Parcel data, Parcel reply) throws RemoteException {
            String name = data.readString();
            String defaultValue = data.readString();
            // The implementation gets both strings, and its answer, null included, is written back
            // with writeString.
            String config = getConfig(name, defaultValue);
            reply.writeNoException();
            reply.writeString(config);
            return true;
        }

        private boolean processSetTimeout(Parcel data, Parcel reply) throws RemoteException {
            int timeout = data.readInt();
            setTimeout(timeout);
            reply.writeNoException();
            return true;
        }

        private boolean processGetAllGames(Parcel data, Parcel reply) throws RemoteException {
            List<VpnAccelGame> games = getAllGames();
            reply.writeNoException();
            // flags 1 again; a null list is sent as count -1.
            ParcelHelper.writeParcelableList(reply, games, 1);
            return true;
        }

        private boolean processGetAppId(Parcel data, Parcel reply) throws RemoteException {
            String packageName = data.readString();
            int appId = getAppId(packageName);
            reply.writeNoException();
            reply.writeInt(appId);
            return true;
        }

        private boolean processGetGameStatus(Parcel data, Parcel reply) throws RemoteException {
            String gamePackage = data.readString();
            // The String read above goes in as given, null included, and the int status comes back
            // unchanged.
            int status = getGameStatus(gamePackage);
            reply.writeNoException();
            reply.writeInt(status);
            return true;
        }

        private boolean processSetSpeedMode(Parcel data, Parcel reply) throws RemoteException {
            boolean enabled = data.readInt() != 0;
            setSpeedMode(enabled);
            reply.writeNoException();
            return true;
        }

        private boolean processSendIntent(Parcel data, Parcel reply) throws RemoteException {
            // readParcelableValue checks the marker Proxy.sendIntent wrote. 0 yields null without
            // reading further; nonzero lets Intent.CREATOR read the Intent.
            Intent intent = ParcelHelper.readParcelableValue(data, Intent.CREATOR);
            sendIntent(intent);
            reply.writeNoException();
            return true;
        }

        private boolean processClose(Parcel data, Parcel reply) throws RemoteException {
            // this.close() calls the implementation's close; the Stub adds nothing before or after
            // it except the status word.
            this.close();
            reply.writeNoException();
            return true;
        }

        private boolean processIsSupported(Parcel data, Parcel reply) throws RemoteException {
            boolean supported = isSupported();
            reply.writeNoException();
            reply.writeInt(supported ? 1 : 0);
            return true;
        }

        private boolean processIsReady(Parcel data, Parcel reply) throws RemoteException {
            boolean ready = isReady();
            reply.writeNoException();
            reply.writeInt(ready ? 1 : 0);
            return true;
        }

        /**
         * int then String, as Proxy.setGameOption writes them.
         */
        private boolean processSetGameOption(Parcel data, Parcel reply) throws RemoteException {
            int option = data.readInt();
            // The String follows the int, so the int must be read first.
            String value = data.readString();
            setGameOption(option, value);
            reply.writeNoException();
            return true;
        }

        private boolean processApplyFlag(Parcel data, Parcel reply) throws RemoteException {
            // The input flag and the result both travel as ints, 1 or 0.
            boolean flag = data.readInt() != 0;
            boolean result = applyFlag(flag);
            reply.writeNoException();
            reply.writeInt(result ? 1 : 0);
            return true;
        }

        private boolean processSetQuality(Parcel data, Parcel reply) throws RemoteException {
            // The quality int goes through unchecked.
            int quality = data.readInt();
            setQuality(quality);
            reply.writeNoException();
            return true;
        }

        private boolean processRefresh(Parcel data, Parcel reply) throws RemoteException {
            this.refresh();
            reply.writeNoException();
            return true;
        }

        private boolean processSetToken(Parcel data, Parcel reply) throws RemoteException {
            // The token is read with readString, so a null sent by the caller arrives as null.
            String token = data.readString();
            setToken(token);
            reply.writeNoException();
            return true;
        }

        private boolean processAddProxyRule(Parcel data, Parcel reply) throws RemoteException {
            // int then two Strings, bound by position to addProxyRule.
            int appId = data.readInt();
            String appName = data.readString();
            String packageName = data.readString();
            addProxyRule(appId, appName, packageName);
            reply.writeNoException();
            return true;
        }

        private boolean processSetWhitelist(Parcel data, Parcel reply) throws RemoteException {
            // The list is rebuilt as a new ArrayList of strings, or as null for a count of -1.
            List<String> whitelistedApps = data.createStringArrayList();
            setWhitelist(whitelistedApps);
            reply.writeNoException();
            return true;
        }

        private boolean processSetGameEnabled(Parcel data, Parcel reply) throws RemoteException {
            String packageName = data.readString();
            // The boolean comes after the package string. Reading it first would take the string's
            // length prefix as the flag.
            boolean enabled = data.readInt() != 0;
            setGameEnabled(packageName, enabled);
            reply.writeNoException();
            return true;
        }
    }

    /**
     * Parameter names differ between these declarations, DefaultImpl and Proxy. Only the types
     * and their positions are part of the wire contract.
     */
    void addAccelerateRule(int type, String blackPackage, String blackDomain, String whitePackage, boolean enabled) throws RemoteException;

    /**
     * Code 42 carries int, String, String, int, with no reply value.
     */
    void addGame(int gameId, String name, String packageName, int appId) throws RemoteException;

    /**
     * Code 6 sends a String, an int and a string list, and gets an int back after the status.
     */
    int addGames(String device, int gameId, List<String> count) throws RemoteException;

    /**
     * Code 69 carries int, String, String.
     */
    void addProxyRule(int type, String blackDomain, String whiteDomain) throws RemoteException;

    /**
     * Code 65: boolean in, boolean out, each as 1 or 0.
     */
    boolean applyFlag(boolean enabled) throws RemoteException;

    void clearCache() throws RemoteException;

    void close() throws RemoteException;

    void disconnect() throws RemoteException;

    /**
     * Code 22 takes no arguments. The reply is a count and then one marker-prefixed VpnAccState
     * per element, so null entries and a null list are both possible.
     */
    List<VpnAccState> getAccStates() throws RemoteException;

    /**
     * Code 56 uses the same list encoding with VpnAccelGame elements.
     */
    List<VpnAccelGame> getAllGames() throws RemoteException;

    int getAppId(String packageName) throws RemoteException;

    /**
     * Code 54 sends two Strings and gets one String back; any of them may be null.
     */
    String getConfig(String key, String defaultValue) throws RemoteException;

    /**
     * Code 21 sends one boolean and gets a VpnAccelGame list back.
     */
    List<VpnAccelGame> getGameList(boolean installed) throws RemoteException;

    String getGameName(String packageName) throws RemoteException;

    String getGamePackage(int gameId) throws RemoteException;

    /**
     * Code 58 sends a String and gets an int back.
     */
    int getGameStatus(String packageName) throws RemoteException;

    String getLocalAddress() throws RemoteException;

    int getNetworkType() throws RemoteException;

    int getPingCount() throws RemoteException;

    int getPriority() throws RemoteException;

    String getServerAddress() throws RemoteException;

    /**
     * Code 2 takes no arguments and returns one int unchanged.
     */
    int getState() throws RemoteException;

    String getTunnelName() throws RemoteException;

    int getUid() throws RemoteException;

    int getVersion() throws RemoteException;

    String getVersionName() throws RemoteException;

    void init() throws RemoteException;

    /**
     * Code 14 sends one int and gets a boolean back as 1 or 0.
     */
    boolean isAppAccelerated(int state) throws RemoteException;

    boolean isConnected() throws RemoteException;

    boolean isGameAccelerated(int state) throws RemoteException;

    /**
     * Code 15 has the same layout as isAppAccelerated.
     */
    boolean isGameSupported(int gameId) throws RemoteException;

    boolean isReady() throws RemoteException;

    boolean isRunning() throws RemoteException;

    boolean isSupported() throws RemoteException;

    boolean isTunnelActive() throws RemoteException;

    boolean isVip() throws RemoteException;

    void pause() throws RemoteException;

    void refresh() throws RemoteException;

    void release() throws RemoteException;

    /**
     * Code 25 carries one String, possibly null.
     */
    void removeGame(String gamePackage) throws RemoteException;

    void reset() throws RemoteException;

    void resume() throws RemoteException;

    /**
     * May be null. Proxy and processSendIntent carry null through the presence marker.
     */
    void sendIntent(Intent intent) throws RemoteException;

    void setAccelerateEnabled(boolean enabled) throws RemoteException;

    void setAccount(String account) throws RemoteException;

    void setAutoMode(boolean enabled) throws RemoteException;

    void setDebug(boolean enabled) throws RemoteException;

    /**
     * Code 23 carries two Strings, then the boolean as 1 or 0.
     */
    void setDns(String primaryDns, String secondaryDns, boolean enableFallback) throws RemoteException;

    void setEnabled(boolean enabled) throws RemoteException;

    /**
     * Code 71 carries a String, then a boolean.
     */
    void setGameEnabled(String packageName, boolean enabled) throws RemoteException;

    /**
     * Code 64 carries an int, then a String.
     */
    void setGameOption(int gameId, String optionKey) throws RemoteException;

    void setLogLevel(int level) throws RemoteException;

    void setMode(int mode) throws RemoteException;

    void setMtu(int mtu) throws RemoteException;

    void setNotificationEnabled(boolean enabled) throws RemoteException;

    /**
     * Code 48 carries two Strings.
     */
    void setProxy(String host, String port) throws RemoteException;

    /**
     * Code 18 carries a String, then an int, the reverse of setGameOption.
     */
    void setProxyPort(String proxyHost, int proxyPort) throws RemoteException;

    void setQuality(int quality) throws RemoteException;

    void setRegion(int region) throws RemoteException;

    void setSessionId(int sessionId) throws RemoteException;

    void setSpeedMode(boolean enabled) throws RemoteException;

    void setTimeout(int timeout) throws RemoteException;

    void setToken(String token) throws RemoteException;

    /**
     * Code 70 carries a string list, with -1 standing for null.
     */
    void setWhitelist(List<String> tcpPorts) throws RemoteException;

    void setWifiOnly(boolean wifiOnly) throws RemoteException;

    /**
     * Code 3 carries only the interface token, the same shape as stop (4), init (40) and the other
     * argument-less commands.
     */
    void start() throws RemoteException;

    /**
     * Every implementation receives the fields in this order. Both Proxy and processStartVpn
     * depend on it.
     */
    void startVpn(int gameId, String accessToken, String gamePort, boolean supportUdp, boolean supportTcp, long timestamp, String packageName) throws RemoteException;

    void stop() throws RemoteException;

    /**
     * Code 41 carries an int, then a String.
     */
    void updateGame(int gameId, String name) throws RemoteException;

    /**
     * Code 43 carries int, String, String, int, the same layout addGame uses under 42.
     */
    void updateRule(int type, String blackPackage, String whitePackage, int appId) throws RemoteException;

    /**
     * Code 7 sends a length-prefixed byte array, -1 for null, and gets a boolean back as 1 or 0.
     */
    boolean verifyToken(byte[] token) throws RemoteException;

}
