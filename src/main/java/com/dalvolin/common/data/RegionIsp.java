/*
 * Holds an immutable pair of region and ISP numbers, with value equality and a code string of the
 * form region.isp. getName replaces each number with the matching Region pinyin or Carrier code
 * when one exists.
 */
package com.dalvolin.common.data;

/**
 * 记录 region 和 isp 组合
 */
public class RegionIsp {

    /**
     * Returns null for a null pair instead of throwing.
     */
    public static String nameOf(RegionIsp value) {
        return value == null ? null : value.getName();
    }

    public final int region;
    public final int isp;

    public RegionIsp(int region, int isp) {
        this.region = region;
        this.isp = isp;
    }

    public String getCode() {
        // E.g. region 11 and isp 2 give "11.2".
        return "" + region + "." + isp;
    }

    public String getName() {
        // Linear scans over the enum values where the first match wins; an unmatched number is
        // printed as is, e.g. region 99 with no match and a matched carrier gives "99." followed
        // by the carrier code.
        Region r = null;
        for (Region region : Region.values()) {
            if (this.region == region.num) {
                r = region;
                break;
            }
        }
        Carrier c = null;
        for (Carrier isp : Carrier.values()) {
            if (this.isp == isp.num) {
                c = isp;
                break;
            }
        }
        StringBuilder build = new StringBuilder(128);
        if (r == null) {
            build.append(region);
        } else {
            build.append(r.pinyin);
        }
        build.append('.');
        if (c == null) {
            build.append(isp);
        } else {
            build.append(c.code);
        }
        return build.toString();
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        if (this == other) {
            return true;
        }
        if (!(other instanceof RegionIsp)) {
            return false;
        }
        RegionIsp k = (RegionIsp) other;
        return this.region == k.region && this.isp == k.isp;
    }

    @Override
    public int hashCode() {
        // Equal pairs give equal hashes, but distinct pairs can collide, e.g. (1, 100) and (2, 0)
        // both give 200.
        return region * 100 + isp;
    }

    @Override
    public String toString() {
        return String.format(Constants.LOCALE_US, "[region=%d, isp=%d]", region, isp);
    }
}
