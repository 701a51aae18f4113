/*
 * Holds one recommended lineup: its id, name, score grade, member hero ids and role slots. It
 * orders lineups by grade. getLineupScoreValue maps the score text to a rank from 0 (best) to 4.
 * compareTo sorts on that rank, so an ascending sort puts the strongest lineups first.
 */
package cn.valnetia.gamemaster.gametools.plugin.jccStrategy.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

// 联盟棋士对于阵容的bean
@Keep
public class JccLineup implements Comparable<JccLineup> {

    /**
     * Grade labels matched by substring in getLineupScoreValue, so a score such as "S-级" still
     * matches.
     */
    public static final String LINEUP_SCORE_S = "S";
    public static final String LINEUP_SCORE_S_LOW = "S-";
    public static final String LINEUP_SCORE_A_PLUS = "A+";
    public static final String LINEUP_SCORE_A = "A";
    public static final String LINEUP_SCORE_A_LOW = "A-";

    /**
     * Lineup id; the constructor takes it as "id" and the member list as "listId".
     */
    @SerializedName("strategyId")
    private final String strategyId;
    //阵容名称
    @SerializedName("name")
    private final String name;
    // 阵容得分
    @SerializedName("score")
    private final String score;

    // 阵容英雄id
    @SerializedName("heroes")
    private final List<String> heroes;

    //第一C位
    @SerializedName("mainC")
    private final String mainC;
    //第二C位
    @SerializedName("secondC")
    private final String secondC;
    //主坦
    @SerializedName("mainT")
    private final String mainT;
    //五费C位
    @SerializedName("fivePrice")
    private final List<String> fivePrice;
    //备选英雄
    @SerializedName("otherHeroes")
    private final List<String> otherHeroes;

    /**
     * The lists are stored as passed in, and the getters return those same references.
     */
    public JccLineup(String id, String name, String score, List<String> listId, String mainC, String secondC, String mainT, List<String> fivePrice, List<String> otherHeroes) {
        this.strategyId = id;
        this.name = name;
        this.score = score;
        this.heroes = listId;
        this.mainC = mainC;
        this.secondC = secondC;
        this.mainT = mainT;
        this.fivePrice = fivePrice;
        this.otherHeroes = otherHeroes;

    }

    public List<String> getFivePrice() {
        return fivePrice;
    }

    public List<String> getHeroes() {
        return heroes;
    }

    public String getMainC() {
        return mainC;
    }

    public String getMainT() {
        return mainT;
    }

    public String getName() {
        return name;
    }

    public List<String> getOtherHeroes() {
        return otherHeroes;
    }

    public String getScore() {
        return score;
    }


    public String getSecondC() {
        return secondC;
    }

    public String getStrategyId() {
        return strategyId;
    }


    @Override
    public String toString() {
        return "JccLineup{" +
                "[" + strategyId + ":" + name +
                "], score='" + score +
                ", heroes=" + heroes +
                ", mainC='" + mainC +
                ", secondC='" + secondC +
                ", mainT='" + mainT +
                ", fivePrice=" + fivePrice +
                ", otherHeroes=" + otherHeroes +
                '}';
    }

    /**
     * 根据阵容评分比较，评分越高值越小
     */
    @Override
    public int compareTo(JccLineup o) {
        // A null argument counts as greater, so this lineup sorts ahead of a null.
        if (o == null) return -1;
        // Ascending on rank. For example "S" (0) sorts before "A+" (2), and "A+" sorts before "A-"
        // (4).
        return Integer.compare(getLineupScoreValue(), o.getLineupScoreValue());
    }

    /**
     * 获取阵容评分
     *
     * @return 0 代表 S ，1 代表 S-，2代表 A+，3代表 A，4代表 A-，默认4
     */
    public int getLineupScoreValue() {
        if (score == null) return 4;
        // Order matters because of substring matching. "S-" contains "S", so it must be tested
        // before S, or every "S-" would rank 0. For the same reason "A+" and "A-" are tested
        // before the bare "A". Example: "A-" fails the S-, S and A+ checks and returns 4 here,
        // never reaching the A check.
        if (score.contains(LINEUP_SCORE_S_LOW)) return 1;
        if (score.contains(LINEUP_SCORE_S)) return 0;
        if (score.contains(LINEUP_SCORE_A_PLUS)) return 2;
        if (score.contains(LINEUP_SCORE_A_LOW)) return 4;
        if (score.contains(LINEUP_SCORE_A)) return 3;
        // An unknown grade ranks the same as A-, so it sorts among the lowest lineups.
        return 4;
    }
}
