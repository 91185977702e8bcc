/*
 * Names of networks that get special treatment, each paired with its exact config text through
 * getValue.
 */
package com.beldedor.ads.adapter.model;

/**
 * Network names that the SDK treats specially; getValue() is the aff_name text of the config.
 */
public enum AffName {
    INNER("inner"),
    EXIT_INNER_LIST("exit_inner_list"),
    EXIT_INNER_SINGLE("exit_inner_single");

    private final String value;

    AffName(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
