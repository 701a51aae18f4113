/*
 * Holds the one ClickLootBean for one-click loot, built once in a static initializer from the
 * first persisted ClickModule. If nothing is stored, a new module gets a random id and the default
 * tap points from ClickLootLog. If a stored module has no actions, the defaults are filled in.
 * Each branch that builds actions also sets the action count to the list size.
 */
package cn.valnetia.gamemaster.gametools.plugin.oneclickloot;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.gametools.plugin.oneclickloot.data.ClickLootBean;
import cn.valnetia.gamemaster.gametools.plugin.oneclickloot.data.ClickLootPersistent;

import java.util.ArrayList;

public class ClickLootSettings {

    private static final String TAG = "LootModuleManager";

    @NonNull
    private static final ClickLootBean bean;

    static {
        ClickLootPersistent.ClickModule clickModule = ClickLootPersistent.first();
        if (clickModule == null) {
            /// 没有数据初始化
            ArrayList<ClickLootPersistent.ClickAction> clickActions = ClickLootLog.buildLootActions();
            clickModule = new ClickLootPersistent.ClickModule(
                    ClickLootLog.randomId(),
                    "createingTM",
                    1,
                    100,
                    300,
                    100,
                    300,
                    clickActions);
            clickModule.setActionCount(clickActions.size());
        } else {
            if (clickModule.hasNoActions()) {
                ArrayList<ClickLootPersistent.ClickAction> clickActions = ClickLootLog.buildLootActions();
                clickModule.setActions(clickActions);
                clickModule.setActionCount(clickActions.size());
            }
        }
        // The bean is final and built during class initialization, so getBean never returns null.
        bean = new ClickLootBean(clickModule);
    }


    @NonNull
    public static ClickLootBean getBean() {
        return bean;
    }


}
