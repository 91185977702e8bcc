/*
 * A placement's settings: getAffList returns the live list, so changes made through it change the
 * config.
 */
package com.beldedor.ads.manager.config;

import com.beldedor.ads.adapter.model.AffConfig;
import com.beldedor.ads.manager.show.AdShowConfig;

import java.util.ArrayList;

/**
 * One placement of the config: its name, wifi rule, show rules and networks in priority order.
 */
public class AdConfig {
    private String name;
    private boolean onlyWifi;
    private AdShowConfig showConfig;
    /**
     * Starts empty rather than null.
     */
    private ArrayList<AffConfig> affConfigs = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isOnlyWifi() {
        return onlyWifi;
    }

    public void setOnlyWifi(boolean onlyWifi) {
        this.onlyWifi = onlyWifi;
    }

    /**
     * Returns the object set by setShowConfig, null until one is set.
     */
    public AdShowConfig getDisplayLimit() {
        return showConfig;
    }

    public void setShowConfig(AdShowConfig showConfig) {
        this.showConfig = showConfig;
    }

    public ArrayList<AffConfig> getAffList() {
        return affConfigs;
    }

    public void setAffConfigs(ArrayList<AffConfig> affConfigs) {
        this.affConfigs = affConfigs;
    }
}
