/*
 * Mutable pair of a name and a count, both held in public fields.
 */
package app.data;

/**
 * 名字和个数的二元组
 */
public class NameCount {

    /**
     * 名字
     */
    public String name;

    /**
     * 个数
     */
    public int count;

    public NameCount(String name, int count) {
        this.name = name;
        this.count = count;
    }
}
