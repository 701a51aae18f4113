/*
 * Holds one feature configuration block read from JSON. It has an enabled switch, a title,
 * description and tutorial URL for display, and a nested clientParams object, all final after
 * construction.
 */
package cn.valnetia.gamemaster.bean;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class FpsAuxiliaryAsteroidCfg {

    @SerializedName("isEnabled")
    private final boolean isEnabled;

    @SerializedName("title")
    private final String title;

    @SerializedName("description")
    private final String description;

    @SerializedName("tutorialUrl")
    private final String tutorialUrl;

    @SerializedName("clientParams")
    private final ClientParams clientParams;

    public FpsAuxiliaryAsteroidCfg(boolean isEnabled, String title, String description, String tutorialUrl, ClientParams clientParams) {
        this.isEnabled = isEnabled;
        this.title = title;
        this.description = description;
        this.tutorialUrl = tutorialUrl;
        this.clientParams = clientParams;
    }

    public ClientParams getClientParams() {
        return clientParams;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public String getTutorialUrl() {
        return tutorialUrl;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    @NonNull
    @Override
    public String toString() {
        return "FpsAuxiliaryAsteroidCfg{" +
                "isEnabled=" + isEnabled +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", tutorialUrl='" + tutorialUrl + '\'' +
                ", clientParams='" + clientParams + '\'' +
                '}';
    }

    /**
     * A non-static inner class, so each instance is tied to an enclosing FpsAuxiliaryAsteroidCfg.
     * Nothing here assigns its one string, which has no setter. It does not override toString, so
     * the outer toString prints its default object form.
     */
    public class ClientParams {
        private String test;

        public String getTest() {
            return test;
        }
    }
}
