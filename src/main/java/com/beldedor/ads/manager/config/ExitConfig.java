/*
 * An exit placement's settings, with nothing beyond AdConfig.
 */
package com.beldedor.ads.manager.config;

public class ExitConfig extends AdConfig {
}
