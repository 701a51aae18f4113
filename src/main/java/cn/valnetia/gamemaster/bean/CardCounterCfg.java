/*
 * Settings for the card counter feature: an enable flag, a title, a description and a tutorial
 * URL. SerializedName fixes each JSON key, so renaming a field does not change the format it reads
 * or writes.
 */
package cn.valnetia.gamemaster.bean;

import com.google.gson.annotations.SerializedName;

public class CardCounterCfg {
    @SerializedName("isEnabled")
    private final boolean isEnabled;

    @SerializedName("title")
    private final String title;

    @SerializedName("description")
    private final String description;

    @SerializedName("tutorialUrl")
    private final String tutorialUrl;

    public CardCounterCfg(boolean isEnabled, String title, String description, String tutorialUrl) {
        this.isEnabled = isEnabled;
        this.title = title;
        this.description = description;
        this.tutorialUrl = tutorialUrl;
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

    @Override
    public String toString() {
        // Prints all four fields, with string values in single quotes and null strings printed as
        // null.
        return "CardCounterCfg{" +
                "isEnabled=" + isEnabled +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", tutorialUrl='" + tutorialUrl + '\'' +
                '}';
    }
}
