/*
 * An ad configuration of the space type that sorts by sequence and can be shown for a portrait fit
 * even when the superclass hides it.
 */
package cn.valnetia.gamemaster.space.bean;

import cn.valnetia.gamemaster.ad.AdConfigInfo;

public class SpaceAdConfig extends AdConfigInfo implements Comparable<SpaceAdConfig>{
    @Override
    public AdType getAdType() {
        return AdType.AD_TYPE_SPACE;
    }

    @Override
    public int compareTo(SpaceAdConfig spaceAdConfig) {
        // Sorts ascending by sequence: 2 compared with 5 gives -3, so 2 comes first.
        return this.sequence-spaceAdConfig.sequence;
    }

    @Override
    public boolean isAdVisible(int abGroup) {
        boolean fitAbTest = isFitAbTest();
        boolean fitSubChannel = isFitSubChannel();
        boolean superVisible = super.isAdVisible(abGroup);
        // Example: AB test and sub-channel fit, the superclass says hidden, portrait fits, so the
        // result is true.
        return fitAbTest && fitSubChannel && (superVisible || isFitPortrait());
    }
}
