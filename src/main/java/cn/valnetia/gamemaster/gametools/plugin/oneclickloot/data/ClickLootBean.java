package cn.valnetia.gamemaster.gametools.plugin.oneclickloot.data;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.gametools.plugin.oneclickloot.ClickLootController;

/**
 * The loot template in use and whether its taps are running.
 */
public class ClickLootBean {
    @NonNull
    private final ClickLootPersistent.ClickModule module;
    private boolean active;

    public ClickLootBean(@NonNull ClickLootPersistent.ClickModule module) {
        this.module = module;
    }

    @NonNull
    public ClickLootPersistent.ClickModule getModule() {
        return module;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Marks the template running and tells the panels.
     */
    public void start() {
        active = true;
        ClickLootController.getInstance().notifyStart();
    }

    /**
     * Stops the running taps and tells the panels.
     */
    public void stop() {
        active = false;
        ClickLootController.getInstance().notifyEnd();
    }
}
