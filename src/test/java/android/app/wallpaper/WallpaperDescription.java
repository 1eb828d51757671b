/*
 * Test-host stand-in, not app code: Robolectric 4.18.1's ShadowWallpaperManager names this
 * SDK 36 class in its method signatures, and the SDK 35 runtime lacks it, so WallpaperManager
 * could not load under Robolectric without a class of this name. Nothing calls it.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
