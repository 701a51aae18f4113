/*
 * Reports the game page's tool entries to SensorsStatistic: one banner-show event when a tool is
 * displayed and one banner-click event when it is tapped. Both events name the tool and the
 * current game, which is read from the page when the event is sent.
 */
package cn.valnetia.gamemaster.ui.gamedetails;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.bean.portal.GameDetails;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;


class ToolClickListener implements ActivityGameDetails.ToolDetailListener {

    ActivityGameDetails details;

    ToolClickListener(ActivityGameDetails details) {
        this.details = details;
    }

    @Override
    public void onToolShown(@NonNull GameDetails.ToolDetails tool) {
        // Uses the same banner event names as the page's ads, told apart by the banner name
        // "gamedetail_tool".
        SensorsStatistic.trackEventWithParams("app_banner_show_new", "banner_name", "gamedetail_tool",
                "tool_name", tool.getName(), "game_name", ActivityGameDetails.getGameName(details));
    }

    @Override
    public void onToolClicked(@NonNull GameDetails.ToolDetails tool) {
        SensorsStatistic.trackEventWithParams("app_banner_click", "banner_name", "gamedetail_tool",
                "tool_name", tool.getName(), "game_name", ActivityGameDetails.getGameName(details));
    }
}
