/*
 * Shows a menu of five share buttons and turns a click on any of them into a ShareTarget handed to
 * a registered listener. onCreateView inflates the layout and calls initView, which gathers the
 * buttons into shareItems and attaches one shared ShareOnClick to each. ShareOnClick maps the
 * clicked view id through getShareType and does nothing until setShareOnClickListener has supplied
 * a listener. setItemEnable toggles all gathered buttons at once. A ShareResultObserver is built
 * in the constructor and exposed only through the public shareObserver field.
 */
package cn.valnetia.gamemaster.share.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.share.ShareTarget;
import cn.valnetia.gamemaster.share.ShareObserver;

import java.util.ArrayList;
import java.util.List;

public class FragmentShareMenu extends Fragment {
    public final List shareItems;
    /**
     * Package-private so ShareOnClick can read it; while it is null, clicks on the buttons are
     * ignored.
     */
    OnShareClickListener onShareClickListener;
    private ShareOnClick shareOnClick;
    public ShareObserver shareObserver;
    
    public FragmentShareMenu() {
        super();
        // Items are cleared on each initView call, so only the current view's buttons are kept.
        this.shareItems = new ArrayList();
        this.shareOnClick = new ShareOnClick(this);
        this.shareObserver = new ShareResultObserver(this);
    }
    
    /**
     * Maps a clicked view id to its share target. Any id other than the five share buttons yields
     * null.
     */
    final ShareTarget getShareType(final int id) {
        switch (id) {
            case R.id.share_to_sina: {
                return ShareTarget.SHARE_TO_SINA;
            }
            case R.id.share_to_qzone: {
                return ShareTarget.SHARE_TO_ZONE;
            }
            case R.id.share_to_qq: {
                return ShareTarget.SHARE_TO_QQ;
            }
            case R.id.share_to_friends: {
                return ShareTarget.SHARE_TO_FRIENDS;
            }
            case R.id.share_to_weixin: {
                return ShareTarget.SHARE_TO_WEIXIN;
            }
            default:
                return null;
        }
    }
    
    private void initShareItems(final View view) {
        this.shareItems.clear();
        // findViewById returns null for an id absent from the inflated view, and the loop below
        // would then fail when setting the click listener.
        this.shareItems.add(view.findViewById(R.id.share_to_friends));
        this.shareItems.add(view.findViewById(R.id.share_to_qq));
        this.shareItems.add(view.findViewById(R.id.share_to_qzone));
        this.shareItems.add(view.findViewById(R.id.share_to_sina));
        this.shareItems.add(view.findViewById(R.id.share_to_weixin));
        for (int i = 0; i < this.shareItems.size(); ++i) {
            ((View)this.shareItems.get(i)).setOnClickListener(this.shareOnClick);
        }
    }
    
    public void initView(final View view) {
        this.initShareItems(view);
    }
    
    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        final View view = layoutInflater.inflate(R.layout.fragment_share, viewGroup, false);
        this.initView(view);
        return view;
    }
    
    /**
     * Reaches only the buttons gathered by the last initView call; before onCreateView the list is
     * empty and nothing changes.
     */
    public void setItemEnable(final boolean enabled) {
        for (int i = 0; i < this.shareItems.size(); ++i) {
            ((View)this.shareItems.get(i)).setEnabled(enabled);
        }
    }
    
    public void setShareOnClickListener(final OnShareClickListener onShareClickListener) {
        this.onShareClickListener = onShareClickListener;
    }

    public interface OnShareClickListener
    {
        void onClick(ShareTarget shareType);
    }
}
