package model;

import androidx.annotation.Keep;

import java.util.List;

/**
 * One translated line of a screenshot, as the translate server gives it: the text, its box on the
 * screen (left, top, height, width in px) and how sure the server is of it.
 */
@Keep
public class TranslateResultItem {

    private String text;
    private List<Integer> locations;
    private int credit;

    public String getText() {
        return text;
    }

    public List<Integer> getLocations() {
        return locations;
    }

    public int getCredit() {
        return credit;
    }
}
