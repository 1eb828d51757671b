/*
 * Stand-in for the ad network's settings, which aren't rebuilt here: only the placements that the
 * app names.
 */
package com.mivorio.dev623845.app656871;

public final class AdConfig {

    public enum Placement { CONTENT }
}
