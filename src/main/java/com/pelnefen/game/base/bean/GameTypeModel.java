/*
 * Holds one game category as a serializable bean: its identifiers, display fields, the games under
 * it and an optional list of sub-categories. Each plain field has a getter and setter that only
 * stores or returns the value as given, with no checks. debugFakeMoreCategory is the one method
 * with logic: it sets compact to its argument and appends made-up MoreCategory entries whose shape
 * depends on that number, handing this category's gameList to some of them. @Keep stops code
 * shrinking from stripping or renaming the class and its members, so reflection-based parsers can
 * still match the field names.
 */
package com.pelnefen.game.base.bean;

import android.support.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Keep
public class GameTypeModel implements Serializable{
    //游戏分类id
    private String id;
    //游戏分类图标url
    private String image;
    //游戏分类名称
    private String name;
    //游戏数量
    private int count;
    //当前分类下的游戏信息
    private List<GameModel> gameList;
    //状态
    private String status;
    private String pid;
    private String parentid;
    private String listorder;
    private String classify;
    private String first_letter;


    /**
     * Layout number; debugFakeMoreCategory overwrites it with its argument, and only 4, 7, 8 and 9
     * make that method add entries.
     */
    private int compact;
    public int getCompact() {
        return compact;
    }

    public void setCompact(int compact) {
        this.compact = compact;
    }

    //游戏分类多类型
    private List<MoreCategory> moreCategory;

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage() {
        return image;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public void setGameList(List<GameModel> gameList) {
        this.gameList = gameList;
    }

    public List<GameModel> getGameList() {
        return gameList;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getPid() {
        return pid;
    }

    public void setParentid(String parentid) {
        this.parentid = parentid;

    }

    public String getParentid() {
        return parentid;
    }

    public void setListorder(String listorder) {
        this.listorder = listorder;
    }

    public String getListorder() {
        return listorder;
    }

    public void setClassify(String classify) {
        this.classify = classify;
    }

    public String getClassify() {
        return classify;
    }

    public void setFirst_letter(String first_letter) {
        this.first_letter = first_letter;
    }

    public String getFirst_letter() {
        return first_letter;
    }


    public List<MoreCategory> getMoreCategory() {
        return moreCategory;
    }

    public void setMoreCategory(List<MoreCategory> moreCategory) {
        this.moreCategory = moreCategory;
    }

    // 调试用：按样式生成假的多类型分类数据
    public void debugFakeMoreCategory(int compacts) {

        Gson gson = new Gson();
        // Created lazily so the method also works when no list was parsed; existing entries are
        // kept, so each call appends, and two calls with 4 leave eight entries.
        if (moreCategory == null) {
            moreCategory = new ArrayList<>();
        }

        // Stored before the switch, so an unmatched value such as 5 still replaces compact while
        // adding nothing to the list.
        compact = compacts;

        switch (compact) {
            case 4:
                // Gson parses each JSON literal into a MoreCategory, with the anonymous TypeToken
                // subclass supplying the target type; four entries are appended in this order.
                MoreCategory moreCategory1 = gson.fromJson("{\"name\": \"Category\",\"id\": 12}", new TypeToken<MoreCategory>() {
                }.getType());
                moreCategory.add(moreCategory1);

                MoreCategory moreCategory2 = gson.fromJson("{\"name\": \"Ranking\",\"id\": 13}", new TypeToken<MoreCategory>() {
                }.getType());
                moreCategory.add(moreCategory2);

                MoreCategory moreCategory3 = gson.fromJson("{\"name\": \"New Game\",\"id\": 14}", new TypeToken<MoreCategory>() {
                }.getType());
                moreCategory.add(moreCategory3);

                MoreCategory moreCategory4 = gson.fromJson("{\"name\": \"Recommended\",\"id\": 15}", new TypeToken<MoreCategory>() {
                }.getType());
                moreCategory.add(moreCategory4);
                break;

            case 7:
                // Seven entries, each given this category's gameList and a name ending in its
                // index 0 to 6; no id is set.
                for (int i = 0; i < 7; i++) {
                    MoreCategory moreCategorys = new MoreCategory();
                    moreCategorys.setGameList(gameList);
                    moreCategorys.setName("这是测试" + "" + i);
                    moreCategory.add(moreCategorys);
                }
                break;

            case 8:
                // Eight entries whose id equals the index 0 to 7, with a matching name suffix but
                // no game list.
                for (int i = 0; i < 8; i++) {
                    MoreCategory moreCategorys = new MoreCategory();
                    moreCategorys.setId(i);
                    moreCategorys.setName("这是测试" + "" + i);
                    moreCategory.add(moreCategorys);
                }
                break;
            case 9:
                // A single entry with a long name and this category's gameList.
                MoreCategory moreCategorys = new MoreCategory();
                moreCategorys.setGameList(gameList);
                moreCategorys.setName("这是测试很长测试");

                moreCategory.add(moreCategorys);
                break;

        }

    }
}
