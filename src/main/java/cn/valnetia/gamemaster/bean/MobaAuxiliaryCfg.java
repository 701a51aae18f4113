package cn.valnetia.gamemaster.bean;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

/**
 * MOBA辅助配置信息
 *
 */
public class MobaAuxiliaryCfg {
    @SerializedName("isEnabled")
    private final boolean isEnabled;
    @SerializedName("title")
    private final String title;
    @SerializedName("description")
    private final String description;
    @SerializedName("tutorialUrl")
    private final String tutorialUrl;
    /**
     * This is null when the JSON has no "clientParams" object.
     */
    @SerializedName("clientParams")
    private final ClientParams clientParams;

    public MobaAuxiliaryCfg(boolean isEnabled, String title, String description, String tutorialUrl, ClientParams clientParams) {
        this.isEnabled = isEnabled;
        this.title = title;
        this.description = description;
        this.tutorialUrl = tutorialUrl;
        this.clientParams = clientParams;
    }

    public ClientParams getClientParams() {
        return this.clientParams;
    }

    public String getDescription() {
        return this.description;
    }

    public String getTitle() {
        return this.title;
    }

    public String getTutorialUrl() {
        return this.tutorialUrl;
    }

    public boolean isEnabled() {
        return this.isEnabled;
    }

    @NonNull
    public String toString() {
        // clientParams is printed through ClientParams' default Object.toString. The output shows
        // class name and hash, not the test value.
        return "MobaAuxiliaryCfg{isEnabled=" + this.isEnabled + ", title='" + this.title + '\'' + ", description='" + this.description + '\'' + ", tutorialUrl='" + this.tutorialUrl + '\'' + ", clientParams='" + this.clientParams + '\'' + '}';
    }

    public class ClientParams {
        private String test;

        public String getTest() {
            return test;
        }
    }

}
