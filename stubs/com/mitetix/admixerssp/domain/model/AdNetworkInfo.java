/*
 * Stand-in for the AdMixer mediation layer's AdNetworkInfo (the host, not served by any registry):
 * one configured key of an ad network and its value.
 */
package com.mitetix.admixerssp.domain.model;

public class AdNetworkInfo {
    private final String key;
    private final String value;

    public AdNetworkInfo(final String key, final String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
