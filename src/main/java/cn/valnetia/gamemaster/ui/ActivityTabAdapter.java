package cn.valnetia.gamemaster.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ad.AdItem;
import cn.valnetia.gamemaster.ad.AdJumper;
import cn.valnetia.gamemaster.ad.AdRepository;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.user.UserAuthManager;

import com.airbnb.lottie.LottieAnimationView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import accel.AccelManager;

public class ActivityTabAdapter extends BaseAdapter {
    private final static String GAME_ASSET_DIR = "tab_game/";
    private final static String ACCEL_ASSET_DIR = "tab_accel/";
    private final static String VIP_ASSET_DIR = "tab_vip/";
    private final static String MINE_ASSET_DIR = "tab_mine/";

    private final static String GAME_DATA_PATH = GAME_ASSET_DIR + "data.json";
    private final static String ACCEL_DATA_PATH = ACCEL_ASSET_DIR + "data.json";
    private final static String VIP_DATA_PATH = VIP_ASSET_DIR + "data.json";
    private final static String MINE_DATA_PATH = MINE_ASSET_DIR + "data.json";

    private final Context context;
    private final LayoutInflater inflater;
    private final boolean[] redPointFlags;
    private final boolean[] vipAdFlags;

    private int[] tabTitles;
    private int[] tabViewIds;
    private int[] redPointIds;
    private List<Integer> tabOrder;
    private String[] animationFiles;
    private String[] animationFolders;
    private int initialIndex = -1;
    private int selectedIndex = -1;

    ActivityTabAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.redPointFlags = new boolean[]{false, false, false, false};
        this.vipAdFlags = new boolean[]{false, false, false, false};
        if (AccelManager.getInstance().isVipTabEnabled()) {
            initTabsWithVip();
        } else {
            initTabsWithoutVip();
        }
    }

    private void initTabsWithoutVip() {
        tabTitles = new int[]{R.string.tab_game_list, R.string.tab_acc,
                R.string.tab_user_center};
        tabViewIds = new int[]{R.id.activity_main_tab_game_list, R.id.activity_main_tab_main,
                R.id.activity_main_tab_user};

        redPointIds = new int[]{};
        // 无vip tab：game-acc-mine
        tabOrder = Arrays.asList(1, 0, 2);
        animationFiles = new String[]{
                GAME_DATA_PATH,
                ACCEL_DATA_PATH,
                MINE_DATA_PATH
        };
        animationFolders = new String[]{
                GAME_ASSET_DIR,
                ACCEL_ASSET_DIR,
                MINE_ASSET_DIR
        };
    }

    private void initTabsWithVip() {
        tabTitles = new int[]{R.string.tab_acc, R.string.tab_game_list, R.string.tab_member,
                R.string.tab_user_center};
        tabViewIds = new int[]{R.id.activity_main_tab_main, R.id.activity_main_tab_game_list,
                R.id.activity_main_tab_member, R.id.activity_main_tab_user};

        redPointIds = new int[]{};
        //有vip tab acc-game-vip-mine
        tabOrder = Arrays.asList(0, 1, 2, 3);
        animationFiles = new String[]{
                ACCEL_DATA_PATH,
                GAME_DATA_PATH,
                VIP_DATA_PATH,
                MINE_DATA_PATH
        };
        animationFolders = new String[]{
                ACCEL_ASSET_DIR,
                GAME_ASSET_DIR,
                VIP_ASSET_DIR,
                MINE_ASSET_DIR
        };
    }

    private boolean isNoTabSelected() {
        return initialIndex == -1 && selectedIndex == -1;
    }

    private int indexOfTab(int tab) {
        int index = tabOrder.indexOf(tab);
        return index == -1 ? tabOrder.indexOf(ActivityMain.TAB_HOME) : index;
    }

    private void updateVipAdState(boolean visible, boolean notify) {
        int vipTabIndex = indexOfTab(ActivityMain.TAB_VIP);
        if (vipTabIndex >= vipAdFlags.length) {
            return;
        }
        if (visible != vipAdFlags[vipTabIndex]) {
            vipAdFlags[vipTabIndex] = visible;
            if (notify) {
                this.notifyDataSetChanged();
            }
        }
    }

    private void setVipAdVisible(boolean visible) {
        updateVipAdState(visible, false);
    }

    @NonNull
    List<Integer> getTabOrder() {
        return tabOrder;
    }

    @Override
    public int getCount() {
        return animationFiles.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TabViewHolder viewHolder;
        if (convertView == null) {
            if (AccelManager.getInstance().isVipTabEnabled() && position == 2) {
                convertView = inflater.inflate(R.layout.activity_main_tab_vip_layout, parent,
                        false);
                viewHolder = new TabViewHolder(convertView,
                        animationFolders[position], animationFiles[position], true);
            } else {
                convertView = inflater.inflate(R.layout.activity_main_tab_layout, parent,
                        false);
                viewHolder = new TabViewHolder(convertView,
                        animationFolders[position], animationFiles[position], false);
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TabViewHolder) convertView.getTag();
        }
        convertView.setId(tabViewIds[position]);
        viewHolder.bindPosition(position);
        return convertView;
    }

    void selectTab(int tab) {
        int index = indexOfTab(tab);
        if (isNoTabSelected()) {
            initialIndex = index;
        } else {
            initialIndex = selectedIndex;
        }
        if (index != selectedIndex) {
            selectedIndex = index;
            setRedPointVisible(tab, false);
            notifyDataSetChanged();
        }
    }

    void setRedPointVisible(int tab, boolean visible) {
        int index = indexOfTab(tab);
        if (index >= redPointFlags.length) {
            return;
        }
        if (visible != redPointFlags[index]) {
            redPointFlags[index] = visible;
            this.notifyDataSetChanged();
        }
    }

    void refreshVipAdVisible(boolean hasVipIcon) {
        updateVipAdState(hasVipIcon, true);
    }


    private class TabViewHolder extends RecyclerView.ViewHolder {
        LottieAnimationView lottieView;
        TextView titleView;
        ImageView redPointView;
        TextView vipAdView;
        AdItem adItem;
        boolean isVipTab;

        TabViewHolder(View itemView, final String animationFolder, final String animationFile,
                      boolean isVipTab) {
            super(itemView);
            this.isVipTab = isVipTab;
            lottieView = itemView.findViewById(R.id.lottie_icon);
            lottieView.setImageAssetsFolder(animationFolder);
            lottieView.setAnimation(animationFile);
            redPointView = itemView.findViewById(R.id.tab_red_point);
            titleView = itemView.findViewById(R.id.tab_text);
            if (isVipTab) {
                vipAdView = itemView.findViewById(R.id.tv_vip_tab_ad);
            }
        }

        void bindPosition(int position) {
            bindTab(position);
        }

        private void handleVipAdForPosition(int position) {
            if (!isVipTab) {
                return;
            }
            boolean shouldShowAd = refreshVipAd();
            setVipAdVisible(shouldShowAd);
            if (position != selectedIndex) {
                reportAdShow();
                return;
            }
            vipAdView.setVisibility(View.GONE);
            setVipAdVisible(false);
            if (shouldShowAd) {
                AppSettings.getInstance().setTabBarVipAdShowStatus(UserAuthManager.getUserGroup());
            }
        }

        private void bindTab(int position) {
            titleView.setText(UiUtils.getStringById(null, tabTitles[position]));
            handleVipAdForPosition(position);
            if (selectedIndex == position) {
                titleView.setTextColor(UiUtils.getColorById(R.color.color_00D176));
                lottieView.playAnimation();
            } else {
                titleView.setTextColor(UiUtils.getColorById(R.color.color_707793));
                lottieView.cancelAnimation();
                lottieView.setProgress(0.0F);
            }
            if (redPointFlags[position]) {
                redPointView.setVisibility(View.VISIBLE);
            } else {
                redPointView.setVisibility(View.INVISIBLE);
            }
            if (position < redPointIds.length) {
                redPointView.setId(redPointIds[position]);
            }
        }

        private void reportAdShow() {
            if (this.adItem != null) {
                HashMap<String, String> value = new HashMap<>();
                value.put("tag_name", this.adItem.getAdName());
                UmengStatistic.sendEventWithMap(context,
                        "vip_tab_tag_show", value);
            }
        }

        private boolean refreshVipAd() {
            if (!isVipTab) {
                return false;
            }
            int userGroup = UserAuthManager.getUserGroup();
            if (userGroup == AppSettings.getInstance().getTabBarVipAdShowStatus()) {
                vipAdView.setVisibility(View.GONE);
                adItem = null;
                return false;
            }
            List<AdItem> ads = AdRepository.getAds();
            for (AdItem item : ads) {
                if (!AdJumper.isAvailable(item)) {
                    continue;
                }
                if (!AdJumper.matchesUserGroup(item, userGroup)) {
                    continue;
                }
                vipAdView.setVisibility(View.VISIBLE);
                vipAdView.setText(item.getTagText());
                adItem = item;
                return true;
            }
            adItem = null;
            vipAdView.setVisibility(View.GONE);
            return false;
        }
    }
}
