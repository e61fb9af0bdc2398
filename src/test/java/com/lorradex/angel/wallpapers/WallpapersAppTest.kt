/*
 * Checks the app's screens under Robolectric, starting each activity from the intent the previous
 * screen fired and asserting on drawable sources, ad requests, dialogs, toasts and the wallpaper
 * set. Interstitial checks follow InterstitialAd as built here: show() clears isLoaded at once and
 * posts onAdClosed. So isLoaded is true again only after the looper is idled and the close
 * listener has loaded another ad.
 */
package com.lorradex.angel.wallpapers

import android.app.WallpaperManager
import android.content.Intent
import android.widget.ImageButton
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.View
import android.widget.GridView
import android.widget.ImageView
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class WallpapersAppTest {
    private val app = RuntimeEnvironment.getApplication()
    private val consent get() = ConsentInformation.getInstance(app)

    private fun startMain(): MainActivity {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(MainActivity::class.java.name, launch.component!!.className)
        return Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
    }

    private fun openGrid(): list_katie_angel {
        val main = startMain()
        main.findViewById<ImageButton>(R.id.wallpapers_bnt).performClick()
        val next = shadowOf(main).nextStartedActivity
        assertEquals(list_katie_angel::class.java.name, next.component!!.className)
        // The click started the grid and showed the interstitial, whose isLoaded drops to false
        // synchronously while its close is still queued.
        assertFalse("the loaded interstitial is shown", main.mInterstitialAd.isLoaded)
        // Runs the posted onAdClosed, whose listener loads a new ad, and then that load's own
        // posted task, which sets isLoaded.
        ShadowLooper.idleMainLooper()
        assertTrue("a new interstitial is requested once one closes", main.mInterstitialAd.isLoaded)
        return Robolectric.buildActivity(list_katie_angel::class.java, next).setup().get()
    }

    private fun tapCell(grid: list_katie_angel, position: Int): Intent {
        val gridView = grid.findViewById<GridView>(R.id.gridwallpapers)
        // A null convertView makes the adapter build a fresh cell; the click goes to the cell's
        // ImageView, not to a GridView item click.
        gridView.adapter.getView(position, null, gridView).findViewById<ImageView>(R.id.wallpaper).performClick()
        return shadowOf(grid).nextStartedActivity
    }

    /**
     * Position 17 is the second appended katie12, which the preview test expects as its
     * background.
     */
    private fun openPreview(): wallpapers_set =
        Robolectric.buildActivity(wallpapers_set::class.java, tapCell(openGrid(), 17)).setup().get()

    @Test
    fun startScreenLoadsBannerAndInterstitial() {
        val main = startMain()
        // loadAd on this AdView paints a grey ColorDrawable background, so this shows the banner
        // was asked to load.
        assertTrue(main.findViewById<AdView>(R.id.adView).background is ColorDrawable)
        assertTrue(main.mInterstitialAd.isLoaded)
    }

    /**
     * True only for "npa" = "1" under the AdMobAdapter key; a request without that bundle or key
     * gives false, and a null request throws.
     */
    private fun asksNonPersonalized(request: AdRequest?) =
        request!!.getNetworkExtrasBundle(AdMobAdapter::class.java)?.getString("npa") == "1"

    @Test
    @Config(qualifiers = "de-rDE")
    fun storedConsentIsKeptAndEveryAdRequestFollowsIt() {
        // The de-rDE qualifier gives country DE, inside the EEA, so the form would show if nothing
        // were stored; each pass stores a status first and expects it kept with no dialog.
        for (stored in listOf(ConsentStatus.PERSONALIZED, ConsentStatus.NON_PERSONALIZED)) {
            consent.consentStatus = stored
            val main = startMain()
            assertEquals(stored, consent.consentStatus)
            assertNull(ShadowAlertDialog.getLatestAlertDialog())
            val grid = Robolectric.buildActivity(list_katie_angel::class.java).setup().get()
            val preview = Robolectric.buildActivity(wallpapers_set::class.java,
                Intent().putExtra("img", R.drawable.katie1)).setup().get()
            val requests = listOf(main.mInterstitialAd.request, grid.mInterstitialAd.request, preview.mInterstitialAd.request) +
                listOf(main, grid, preview).map { it.findViewById<AdView>(R.id.adView).request }
            // The npa extra must be present exactly when NON_PERSONALIZED is stored.
            for (request in requests) assertEquals(stored == ConsentStatus.NON_PERSONALIZED, asksNonPersonalized(request))
        }
    }

    @Test
    @Config(qualifiers = "de-rDE")
    fun noConsentInTheEeaShowsTheLoadedForm() {
        // Nothing stored reads as UNKNOWN and DE counts as EEA, so the form shows; the status
        // stays UNKNOWN because no button is pressed.
        val main = startMain()
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
        assertTrue(main.form != null)
        assertEquals(ConsentStatus.UNKNOWN, consent.consentStatus)
    }

    @Test
    fun noConsentElsewhereRecordsPersonalized() {
        // With no locale qualifier Robolectric's default country is US, outside the EEA list, so
        // no form appears and PERSONALIZED is written.
        startMain()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals(ConsentStatus.PERSONALIZED, consent.consentStatus)
    }

    @Test
    fun rateUsOpensTheStorePage() {
        val main = startMain()
        main.findViewById<ImageButton>(R.id.rateus_btn).performClick()
        val view = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.lorradex.angel.wallpapers"), view.data)
        assertTrue(view.getBooleanExtra("new_window", false))
    }

    @Test
    fun gridShowsTwentyTwoCellsInOrderAndHandsOnTheTappedImage() {
        val grid = openGrid()
        val gridView = grid.findViewById<GridView>(R.id.gridwallpapers)
        val d = R.drawable::class.java
        // Sixteen images in order plus six repeats, 22 in all: indexes 16 and 17 are katie12 and
        // index 18 is katie9.
        val expected = (1..16).map { "katie$it" } + listOf("katie12", "katie12", "katie9", "katie11", "katie15", "katie16")
        val shown = (0 until gridView.adapter.count).map {
            val cell = gridView.adapter.getView(it, null, gridView).findViewById<ImageView>(R.id.wallpaper)
            shadowOf(cell.drawable).createdFromResId
        }
        // Resource ids are looked up by field name on R.drawable; a missing image fails with
        // NoSuchFieldException.
        assertEquals(expected.map { d.getField(it).getInt(null) }, shown)
        assertTrue(grid.mInterstitialAd.isLoaded)
        val preview = tapCell(grid, 18)
        assertEquals(wallpapers_set::class.java.name, preview.component!!.className)
        assertEquals(R.drawable.katie9, preview.getIntExtra("img", 0))
        assertFalse("the loaded interstitial is shown", grid.mInterstitialAd.isLoaded)
    }

    @Test
    fun previewShowsTheImageAndSetsItAsWallpaper() {
        val preview = openPreview()
        assertEquals(R.drawable.katie12, shadowOf(preview.findViewById<View>(R.id.RL).background).createdFromResId)
        assertTrue(preview.mInterstitialAd.isLoaded)
        preview.findViewById<ImageButton>(R.id.btn_set).performClick()
        assertTrue(WallpaperManager.getInstance(app).hasResourceWallpaper(R.drawable.katie12))
        assertEquals("this wallpaper in your screen Now", ShadowToast.getTextOfLatestToast())
        assertFalse("the loaded interstitial is shown", preview.mInterstitialAd.isLoaded)
        ShadowLooper.idleMainLooper()
        assertTrue(preview.mInterstitialAd.isLoaded)
    }

    @Implements(WallpaperManager::class)
    class FailingWallpaperManager {
        /**
         * Replaces setResource only in tests that name this shadow; Kotlin has no checked
         * exceptions, so it can throw IOException undeclared.
         */
        @Implementation
        fun setResource(resid: Int): Unit = throw IOException("no wallpaper")
    }

    @Test
    @Config(shadows = [FailingWallpaperManager::class])
    fun failingSetShowsError() {
        val preview = openPreview()
        preview.findViewById<ImageButton>(R.id.btn_set).performClick()
        assertEquals("Error", ShadowToast.getTextOfLatestToast())
        // Still loaded shows that show() was never called on the error path.
        assertTrue("no interstitial after a failure", preview.mInterstitialAd.isLoaded)
    }

    @Test
    fun ticketShowsTheCellLayout() {
        val ticket = Robolectric.buildActivity(ticket_katie_angel::class.java).setup().get()
        // Passes only if the activity's content holds a view with the cell's wallpaper id and that
        // view is an ImageView.
        assertTrue(ticket.findViewById<View>(R.id.wallpaper) is ImageView)
    }
}
