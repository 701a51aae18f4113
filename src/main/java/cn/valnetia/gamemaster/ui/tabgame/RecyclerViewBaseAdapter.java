/*
 * Base adapter that holds a full list and a visible subset, with a default page size of 10. The
 * item count is the visible list's size, or zero when that list is null. The setters store the
 * given lists by reference, and the focus, select and long-press hooks do nothing unless a
 * subclass overrides them.
 */
package cn.valnetia.gamemaster.ui.tabgame;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import cn.valnetia.gamemaster.bean.DisplayGame;

import java.util.List;

public abstract class RecyclerViewBaseAdapter<T> extends RecyclerView.Adapter{

    int pageSize = 10;
    int currentPage = 1;

    @Nullable
    List<T> currentGames;

    @Nullable
    List<T> allGames;

    @Nullable
    public List<T> getCurrentGames() {
        return currentGames;
    }

    @Nullable
    public List<T> getAllGames() {
        return allGames;
    }

    int getPageSize() {
        return pageSize;
    }

    protected void onGameFocused(DisplayGame game){
    }
    protected void onGameSelected(DisplayGame game){
    }

    public int getItemCount() {
        return currentGames == null ? 0 : currentGames.size();
    }
    protected void onGameLongPressed(DisplayGame game){
    }

    void setCurrentGames(@Nullable List<T> currentGames) {
        this.currentGames = currentGames;
    }

    void setAllGames(List<T> allGames) {
        this.allGames = allGames;
    }
}
