package model;

import androidx.annotation.Keep;

import java.util.List;

/**
 * The translate server's answer for one screenshot.
 */
@Keep
public class TranslateResponse {

    private List<TranslateResultItem> results;

    public List<TranslateResultItem> getResults() {
        return results;
    }
}
