package cn.valnetia.gamemaster.ui;

import cn.valnetia.gamemaster.event.EventObserverAdapter;

import com.dalvolin.common.net.IspTypes;

/**
 * A change of the network type checks the network again.
 */
class PageEventListener extends EventObserverAdapter {

    private final ActivityDetailsSecondPage activity;

    PageEventListener(ActivityDetailsSecondPage activity) {
        this.activity = activity;
    }

    @Override
    public void onNetworkTypeChanged(IspTypes.Isp type) {
        activity.pageHolder.show();
    }
}
