package cn.valnetia.gamemaster.upgrade;

/**
 * 版本号检查器
 */
public interface VersionChecker {
    /**
     * 本对象是否管理指定的vercode
     *
     * @param vercode 给定的vercode
     * @return true表示管理，false表示不管理
     */
    boolean hasVercode(int vercode);
}
