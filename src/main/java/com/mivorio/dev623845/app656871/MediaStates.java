/*
 * Groups the four playback states in one package-visible enum.
 */
package com.mivorio.dev623845.app656871;

public final class MediaStates {
    enum PlaybackState { Stopped, Preparing, Playing, Paused }
}
