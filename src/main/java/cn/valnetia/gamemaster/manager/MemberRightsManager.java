/*
 * Turns three parallel resource arrays into a list of MemberRightDetail objects, one for each
 * label, for either the VIP or the SVIP tier. Both public getters go through loadRights and differ
 * only in the array ids they pass. Each call reads the resources again and returns a new list,
 * since nothing is cached.
 */
package cn.valnetia.gamemaster.manager;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import androidx.annotation.ArrayRes;
import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.bean.MemberRightDetail;

/**
 * The VIP and SVIP membership rights shown on the VIP page, read from the app's resource arrays
 * (label, description and icon of each right, in the same order).
 */
public class MemberRightsManager {

    /**
     * Created eagerly; it holds no state, so one shared instance is enough.
     */
    private static final MemberRightsManager instance = new MemberRightsManager();

    public static MemberRightsManager getInstance() {
        return instance;
    }

    @NonNull
    public List<MemberRightDetail> getVipRights(@NonNull Context context) {
        return loadRights(context, R.array.member_rights_vip_labels,
                R.array.member_rights_vip_descriptions, R.array.member_rights_vip_icons);
    }

    @NonNull
    public List<MemberRightDetail> getSvipRights(@NonNull Context context) {
        return loadRights(context, R.array.member_rights_svip_labels,
                R.array.member_rights_svip_descriptions, R.array.member_rights_svip_icons);
    }

    /**
     * The loop runs over labels.length, so the description and icon arrays need at least that many
     * entries. Any extra entries are ignored, and empty label arrays give an empty list.
     */
    @NonNull
    private static List<MemberRightDetail> loadRights(@NonNull Context context, @ArrayRes int labelsId,
                                                      @ArrayRes int descriptionsId, @ArrayRes int iconsId) {
        Resources res = context.getResources();
        String[] labels = res.getStringArray(labelsId);
        String[] descriptions = res.getStringArray(descriptionsId);
        // Icons are read through a TypedArray because they are drawable references rather than
        // strings.
        TypedArray icons = res.obtainTypedArray(iconsId);
        List<MemberRightDetail> rights = new ArrayList<>();
        for (int i = 0; i < labels.length; i++) {
            MemberRightDetail right = new MemberRightDetail();
            right.setLabel(labels[i]);
            right.setDescription(descriptions[i]);
            // Gives 0 when an entry is not a resource reference.
            right.setImg(icons.getResourceId(i, 0));
            rights.add(right);
        }
        // Returns the TypedArray to the system, so it must not be touched after this.
        icons.recycle();
        return rights;
    }
}
