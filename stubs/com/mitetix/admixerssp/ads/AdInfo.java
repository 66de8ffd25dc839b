/*
 * Stand-in for the AdMixer mediation layer's AdInfo (the host, not served by any registry): only
 * the video type that TeadsAdapter reads.
 */
package com.mitetix.admixerssp.ads;

public class AdInfo {
    private final String videoType;

    public AdInfo(final String videoType) {
        this.videoType = videoType;
    }

    public String getVideoType() {
        return videoType;
    }
}
