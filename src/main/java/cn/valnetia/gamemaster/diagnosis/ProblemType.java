package cn.valnetia.gamemaster.diagnosis;

import cn.valnetia.gamemaster.netcheck.NetworkCheck;

/**
 * The network problems the network detail page tells about: the connection problems the network
 * check finds, and the delay levels of a working connection.
 */
public enum ProblemType {
    Normal,
    WifiFailRetrieveAddress,
    NetworkAuthorizationForbidded,
    WifiUnavailable,
    WifiShouldAuthorize,
    WAPPoint,
    MobileUnavailable,
    AirplaneMode,
    WifiMobileClosed,
    NetworkDisconnect,
    AssignAddress,
    HighDelay,
    NoDelay,
    BadAffect,
    WideNetworkException,
    UnknownProblem;

    /**
     * The problem a network check found; OK gives Normal (the caller then looks at the delay).
     */
    public static ProblemType of(NetworkCheck.CheckOutcome.Summary summary) {
        switch (summary) {
            case OK:
                return Normal;
            case AIRPLANE_MODE:
                return AirplaneMode;
            case NETWORK_DISCONNECT:
                return NetworkDisconnect;
            case WIFI_MOBILE_CLOSED:
                return WifiMobileClosed;
            case NETWORK_AUTHORIZATION_FORBIDDED:
                return NetworkAuthorizationForbidded;
            case WAP_POINT:
                return WAPPoint;
            case MOBILE_UNAVAILABLE:
                return MobileUnavailable;
            case WIFI_UNAVAILABLE:
                return WifiUnavailable;
            case WIFI_SHOULD_AUTHORIZE:
                return WifiShouldAuthorize;
            case WIFI_FAIL_RETRIEVE_ADDRESS:
                return WifiFailRetrieveAddress;
            case IP_ADDR_ASSIGN_PENDING:
                return AssignAddress;
            default:
                return UnknownProblem;
        }
    }
}
