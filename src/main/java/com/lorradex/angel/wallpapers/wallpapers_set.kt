/*
 * Shows one wallpaper full screen and sets it as the device wallpaper on request. onCreate loads a
 * banner and an interstitial, then reads the drawable id from the "img" extra that the grid
 * supplies. It uses that id both as the layout background and, when the button is pressed, as the
 * resource handed to WallpaperManager. The interstitial reloads after each close and is shown only
 * after a successful set.
 */
package com.lorradex.angel.wallpapers

import android.app.WallpaperManager
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.Toast
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd

class wallpapers_set : AppCompatActivity() {
    internal lateinit var mInterstitialAd: InterstitialAd
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lol_set)
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = getString(R.string.admob_inter)
        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdClosed() {
                requestNewInterstitial()
            }
        }
        requestNewInterstitial()
        val adView: AdView = findViewById(R.id.adView)
        val adRequest: AdRequest = consentAdRequest(this)
        adView.loadAd(adRequest)
        val bundle = intent.extras
        // bundle!! throws if the activity starts without extras; a missing img key gives 0 from
        // getInt.
        val img = bundle!!.getInt("img")
        findViewById<RelativeLayout>(R.id.RL).setBackgroundResource(img)
        findViewById<ImageButton>(R.id.btn_set).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val wallpaperManager = WallpaperManager.getInstance(baseContext)
                try {
                    // Any exception here skips both the success toast and the ad, and shows Error
                    // instead.
                    wallpaperManager.setResource(img)
                    Toast.makeText(this@wallpapers_set, "this wallpaper in your screen Now", Toast.LENGTH_LONG).show()
                    if (mInterstitialAd.isLoaded) {
                        mInterstitialAd.show()
                    }
                } catch (e: Exception) {
                    Toast.makeText(this@wallpapers_set, "Error", Toast.LENGTH_LONG).show()
                }
            }
        })
    }

    private fun requestNewInterstitial() {
        val adRequest: AdRequest = consentAdRequest(this)
        mInterstitialAd.loadAd(adRequest)
    }
}
