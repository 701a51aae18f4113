package cn.valnetia.gamemaster.ui.gamedetails;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.bean.portal.GameDetails;

import com.fort.andjni.JniLib;

/**
 * Tool listener bound to one details page. It handles tool shown and tool clicked events.
 */
class ToolClickListener implements ActivityGameDetails.ToolDetailListener {

    ActivityGameDetails details;

    ToolClickListener(ActivityGameDetails details) {
        JniLib.cV(ToolClickListener.class, this, details, 171);
    }

    @Override
    public void onToolShown(@NonNull GameDetails.ToolDetails tool) {
        JniLib.cV(ToolClickListener.class, this, tool, 169);
    }

    @Override
    public void onToolClicked(@NonNull GameDetails.ToolDetails tool) {
        JniLib.cV(ToolClickListener.class, this, tool, 170);
    }
}
