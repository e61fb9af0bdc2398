// Stands in for the host's android.app.wallpaper.WallpaperDescription (API 36), which Robolectric
// 4.18.1's WallpaperManager shadow names and android-all 35 lacks. Empty: nothing here uses it.
package android.app.wallpaper

/**
 * Has no members, unlike the platform class.
 */
class WallpaperDescription
