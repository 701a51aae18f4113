package dalvolin.logging;

public class LogTags {

    /**
     * Every tag here is this prefix plus a suffix, e.g. QOS is "DalvolinQos". Renaming ROOT renames
     * them all.
     */
    public static final String ROOT = "Dalvolin";

    public static final String QOS = ROOT + "Qos";

    public static final String NET = ROOT + "Net";

    public static final String DATA = ROOT + "Data";

    public static final String MESSAGE = ROOT + "Message";

    public static final String PARALLEL = ROOT + "Parallel";

    public static final String GAME = ROOT + "Game";

    public static final String ACC = ROOT + "Acc";

    public static final String USER = ROOT + "User";

    public static final String AUTH = ROOT + "Auth";

    public static final String PROXY = ROOT + "Proxy";

    public static final String PAY = ROOT + "Pay";

    public static final String UPGRADE = ROOT + "Upgrade";

    public static final String STATISTIC = ROOT + "Statistic";

    public static final String INIT = ROOT + "Init";

    public static final String AD = ROOT + "AD";

    public static final String LOGGER = ROOT + "Logger";

    public static final String SA = ROOT + "SA";

    public static final String XJY = ROOT + "XJY";

    public static final String PAYWALL = ROOT + "Paywall";

    /**
     * Its value is "DalvolinMarketing", which VipMarketing also writes as its own literal. Changing
     * one does not change the other.
     */
    public static final String MARKETING = ROOT + "Marketing";

    /**
     * Holds constants only and is not meant to be instantiated.
     */
    private LogTags() {
        // Uninstantiatable
    }
}
