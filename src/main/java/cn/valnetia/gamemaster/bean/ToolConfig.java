/*
 * Gson-mapped set of seven optional feature configs, each tied by @SerializedName to a JSON key.
 * Four is* flags report whether a particular config is present and enabled, and each returns false
 * when its object is null, so a missing JSON key reads as disabled. Unlike the other beans here,
 * it is not Parcelable.
 */
package cn.valnetia.gamemaster.bean;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

/**
 *  加速器小工具 配置信息
 */
public class ToolConfig {
    /**
     * "cardCounterCfg"：报牌器配置
     * [CardCounterCfg]
     * "hearthstoneDisconnect"：炉石断线重连配置
     * [ReconnectCfg]
     */
    @SerializedName("cardCounterCfg")
    private final CardCounterCfg cardCounterCfg;

    /**
     * Read from the JSON key gameSinicizationCfg; there is no is* flag for it.
     */
    @SerializedName("gameSinicizationCfg")
    private final GameSinicizationCfg gameSinicizationCfg;

    /**
     * The JSON key hearthstoneDisconnect maps to this differently named field; the key string, not
     * the field name, must match the JSON.
     */
    @SerializedName("hearthstoneDisconnect")
    private final ReconnectCfg reconnectCfg;

    /**
     * Filled from the JSON key mobaAuxiliaryLine, which differs from the field name.
     */
    @SerializedName("mobaAuxiliaryLine")
    private final MobaAuxiliaryCfg mobaAuxiliaryCfg;


    @SerializedName("jccStrategy")
    private final JccStrategyCfg jccStrategy;


    /**
     *  FPS游戏辅助准星
     */
    @SerializedName("fpsAuxiliaryAsteroid")
    private final FpsAuxiliaryAsteroidCfg fpsAuxiliaryAsteroid;


    /**
     * The key is spelled qucikGrabBag, and incoming JSON must use exactly that spelling.
     */
    @SerializedName("qucikGrabBag")
    private final QucikGrabBagCfg qucikGrabBag;






    /**
     * Argument order differs from field order: reconnectCfg is second and jccStrategyCfg is last,
     * so positional calls must follow this signature.
     */
    public ToolConfig(CardCounterCfg cardCounterCfg,
                      ReconnectCfg reconnectCfg,
                      GameSinicizationCfg gameSinicizationCfg,
                      MobaAuxiliaryCfg mobaAuxiliaryCfg,
                      FpsAuxiliaryAsteroidCfg fpsAuxiliaryCfg,
                      QucikGrabBagCfg qucikGrabBagCfg,
                      JccStrategyCfg jccStrategyCfg) {
        this.cardCounterCfg = cardCounterCfg;
        this.reconnectCfg = reconnectCfg;
        this.gameSinicizationCfg = gameSinicizationCfg;
        this.mobaAuxiliaryCfg = mobaAuxiliaryCfg;
        this.fpsAuxiliaryAsteroid = fpsAuxiliaryCfg;
        this.qucikGrabBag = qucikGrabBagCfg;
        this.jccStrategy = jccStrategyCfg;
    }

    public CardCounterCfg getCardCounterCfg() {
        return cardCounterCfg;
    }

    public FpsAuxiliaryAsteroidCfg getFpsAuxiliaryAsteroid() {
        return fpsAuxiliaryAsteroid;
    }

    public GameSinicizationCfg getGameSinicizationCfg() {
        return gameSinicizationCfg;
    }

    public JccStrategyCfg getJccStrategy() {
        return jccStrategy;
    }

    public MobaAuxiliaryCfg getMobaAuxiliaryCfg() {
        return mobaAuxiliaryCfg;
    }

    public QucikGrabBagCfg getQucikGrabBag() {
        return qucikGrabBag;
    }

    public ReconnectCfg getReconnectCfg() {
        return reconnectCfg;
    }

    /**
     * 副准星
     */
    public boolean isFPSCrosshair(){
        // False when the config is absent or its isEnabled returns false. For example, JSON
        // without fpsAuxiliaryAsteroid yields false.
        return fpsAuxiliaryAsteroid !=null && fpsAuxiliaryAsteroid.isEnabled();
    }

    /**
     * 宝箱
     */
    public boolean isGrabBag(){
        // Same null-then-enabled check as above, applied to qucikGrabBag.
        return qucikGrabBag !=null && qucikGrabBag.isEnabled();
    }


    public boolean isJccStrategy(){
        // Returns false if jccStrategy is null, without calling isEnabled.
        return jccStrategy !=null && jccStrategy.isEnabled();
    }


    /**
     * moba
     */
    public boolean isMobaGuideLine(){
        // Returns false when mobaAuxiliaryLine was missing from the JSON.
        return mobaAuxiliaryCfg !=null && mobaAuxiliaryCfg.isEnabled();
    }

    @NonNull
    @Override
    public String toString() {
        // Concatenation prints any null config as "null", so this works even when every field is
        // unset.
        return "ToolConfig{" +
                "cardCounterCfg=" + cardCounterCfg +
                ", reconnectCfg=" + reconnectCfg +
                ", gameSinicizationCfg=" + gameSinicizationCfg +
                ", mobaAuxiliaryCfg=" + mobaAuxiliaryCfg +
                ", fpsAuxiliaryAsteroid=" + fpsAuxiliaryAsteroid +
                ", qucikGrabBag=" + qucikGrabBag +
                ", jccStrategy=" + jccStrategy +
                '}';
    }
}
