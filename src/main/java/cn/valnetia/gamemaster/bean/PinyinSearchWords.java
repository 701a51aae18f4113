package cn.valnetia.gamemaster.bean;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/**
 * 搜索热词
 *
 */
@Keep
public class PinyinSearchWords {
    /**
     * Each list may be null independently, so check each one before iterating. The constructor
     * stores the references as given, so later changes by the supplier show up here.
     */
    @Nullable
    private final List<String> hotSearch;
    @Nullable
    private final List<String> fullPinyin;
    @Nullable
    private final List<String> shortPinyin;

    public PinyinSearchWords(@Nullable List<String> hotSearch, @Nullable List<String> fullPinyin, @Nullable List<String> shortPinyin) {
        this.hotSearch = hotSearch;
        this.fullPinyin = fullPinyin;
        this.shortPinyin = shortPinyin;
    }

    @Nullable
    public List<String> getFullPinyin() {
        return this.fullPinyin;
    }

    @Nullable
    public List<String> getHotSearch() {
        return this.hotSearch;
    }

    @Nullable
    public List<String> getShortPinyin() {
        return this.shortPinyin;
    }

    @NonNull
    public String toString() {
        return "PinyinSearchWords{hotSearch=" + this.hotSearch + ", fullPinyin=" + this.fullPinyin + ", shortPinyin=" + this.shortPinyin + "}";
    }
}
