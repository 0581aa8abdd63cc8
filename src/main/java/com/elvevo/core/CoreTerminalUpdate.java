/*
 * Groups three lists of CoreSetting items so that taxes and tips travel in one update; each list
 * starts null and the setter keeps the reference it is given, so later changes to a passed list
 * show through the getter.
 */
package com.elvevo.core;

import java.util.List;

/**
 * Terminal taxes and tips to create, to update (matched by uid) and to delete (by uid).
 */
public class CoreTerminalUpdate {

    /**
     * Typed as CoreSetting, so one list can mix CoreTax and CoreTip entries.
     */
    private List<CoreSetting> settingCreate;
    private List<CoreSetting> settingUpdate;
    private List<CoreSetting> settingDelete;

    public CoreTerminalUpdate() {
    }

    public List<CoreSetting> getSettingCreate() {
        return settingCreate;
    }

    public void setSettingCreate(List<CoreSetting> settingCreate) {
        this.settingCreate = settingCreate;
    }

    public List<CoreSetting> getSettingUpdate() {
        return settingUpdate;
    }

    public void setSettingUpdate(List<CoreSetting> settingUpdate) {
        this.settingUpdate = settingUpdate;
    }

    public List<CoreSetting> getSettingDelete() {
        return settingDelete;
    }

    public void setSettingDelete(List<CoreSetting> settingDelete) {
        this.settingDelete = settingDelete;
    }
}
