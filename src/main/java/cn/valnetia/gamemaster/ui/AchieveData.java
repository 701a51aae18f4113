package cn.valnetia.gamemaster.ui;

import cn.valnetia.gamemaster.data.GameIconInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The achievement list: one item per accelerated game, and how many games that is.
 */
public class AchieveData {

    public final List<Item> items = new ArrayList<>();
    public int total;

    public static AchieveData parse(List<GameIconInfo> records) {
        AchieveData data = new AchieveData();
        for (GameIconInfo game : records) {
            data.items.add(new Item(game.getGameName(), game.getAccelDuration(), 1));
        }
        data.total = data.items.size();
        return data;
    }

    /**
     * One row: a game and its acceleration seconds, or (name null) a count of further games.
     */
    public static class Item {
        public final String name;
        public final long accelSeconds;
        public final int gameCount;

        public Item(String name, long accelSeconds, int gameCount) {
            this.name = name;
            this.accelSeconds = accelSeconds;
            this.gameCount = gameCount;
        }
    }
}
