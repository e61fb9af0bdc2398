/*
 * Runs the start screen. It asks the consent SDK for the user's ad-consent status, then either
 * shows a consent form or stores a status directly. The same screen loads a banner and an
 * interstitial. Every ad request in these screens is built by consentAdRequest from the stored
 * status, so the consent state set here shapes them all. The wallpapers button opens the grid
 * screen and shows the interstitial if one is loaded, and the rate button opens a store page.
 */
package com.lorradex.angel.wallpapers

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ImageButton
import com.google.ads.consent.ConsentForm
import com.google.ads.consent.ConsentFormListener
import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import java.net.MalformedURLException
import java.net.URL

class MainActivity : AppCompatActivity() {
    /**
     * Set only in the UNKNOWN branch below, so until a form is built it stays null and showform
     * does nothing.
     */
    var form: ConsentForm? = null
    /**
     * Assigned in onCreate before any click listener can reach it; each of the other screens
     * creates its own instance.
     */
    internal lateinit var mInterstitialAd: InterstitialAd
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val consentInformation = ConsentInformation.getInstance(this)
        val publisherIds = arrayOf("pub-0000000000000000")
        // The callback arrives asynchronously, so the banner and interstitial requests further
        // down use whatever status is already stored, not the result of this update.
        consentInformation.requestConsentInfoUpdate(publisherIds, object : ConsentInfoUpdateListener {
            override fun onConsentInfoUpdated(consentStatus: ConsentStatus) {
                when (consentStatus) {
                    // For a known answer, the reported status is written back as the stored
                    // status.
                    ConsentStatus.PERSONALIZED -> ConsentInformation.getInstance(this@MainActivity).consentStatus = ConsentStatus.PERSONALIZED
                    ConsentStatus.NON_PERSONALIZED -> ConsentInformation.getInstance(this@MainActivity).consentStatus = ConsentStatus.NON_PERSONALIZED
                    ConsentStatus.UNKNOWN -> {
                        // An UNKNOWN status inside the EEA, or with an unknown location, leads to
                        // the form; anywhere else the else branch stores PERSONALIZED.
                        if (ConsentInformation.getInstance(this@MainActivity).isRequestLocationInEeaOrUnknown) {
                            var privacyUrl: URL? = null
                            try {
                                privacyUrl = URL("https://sites.example/privacypolicy/accueil")
                            } catch (e: MalformedURLException) {
                                // If parsing fails, privacyUrl stays null and is passed to the
                                // builder as null.
                                e.printStackTrace()
                            }

                            form = ConsentForm.Builder(this@MainActivity, privacyUrl)
                                    .withListener(object : ConsentFormListener() {
                                        override fun onConsentFormLoaded() {
                                            // The form is shown only once loading finishes,
                                            // because load below only starts the loading.
                                            showform()
                                        }

                                        override fun onConsentFormOpened() {

                                        }

                                        override fun onConsentFormClosed(
                                                consentStatus: ConsentStatus?,
                                                userPrefersAdFree: Boolean?
                                        ) {

                                        }

                                        override fun onConsentFormError(errorDescription: String?) {

                                        }
                                    })
                                    .withPersonalizedAdsOption()
                                    .withNonPersonalizedAdsOption()
                                    .build()
                            // form was assigned just above, so the !! holds; loading ends in
                            // onConsentFormLoaded, which shows the form.
                            form!!.load()
                        } else {
                            // With this status stored, consentAdRequest adds no npa flag.
                            ConsentInformation.getInstance(this@MainActivity).consentStatus = ConsentStatus.PERSONALIZED
                        }
                    }
                }
            }

            override fun onFailedToUpdateConsentInfo(errorDescription: String) {
            }
        })

        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = getString(R.string.admob_inter)

        // Each close starts a fresh load, so a later click finds an ad ready once that load
        // completes.
        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdClosed() {
                requestNewInter()
            }
        }

        requestNewInter()



        val adView: AdView = findViewById(R.id.adView)
        val adRequest: AdRequest = consentAdRequest(this)
        adView.loadAd(adRequest)
        findViewById<ImageButton>(R.id.wallpapers_bnt).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val intent = Intent(this@MainActivity, list_katie_angel::class.java)
                startActivity(intent)
                // A click before the interstitial has loaded just opens the grid without an ad.
                if (mInterstitialAd.isLoaded) {
                    mInterstitialAd.show()
                }
            }
        })

        findViewById<ImageButton>(R.id.rateus_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                openWebPage("https://play.google.com/store/apps/details?id=com.lorradex.angel.wallpapers", this@MainActivity)
            }
        })

    }


    /**
     * Opens url with a generic view intent and passes the new_window boolean as an extra to
     * whichever app handles it; the given context starts the activity.
     */
    fun openWebPage(url: String, context: Context) {
        val uri = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        val b = Bundle()
        b.putBoolean("new_window", true)
        intent.putExtras(b)
        context.startActivity(intent)

    }

    /**
     * Called from onConsentFormLoaded; while form is null the call does nothing.
     */
    fun showform() {
        form?.show()
    }

    /**
     * Each request goes through consentAdRequest, so reloads after a close pick up the status
     * stored at that moment, which may differ from the first load.
     */
    private fun requestNewInter() {
        val adRequest: AdRequest = consentAdRequest(this)
        mInterstitialAd.loadAd(adRequest)
    }
}

/**
 * An ad request that follows the stored consent: the AdMob adapter's extras carry "npa" = "1",
 * asking for non-personalized ads, when that is the stored answer.
 */
fun consentAdRequest(context: Context): AdRequest {
    val extras = Bundle()
    // Only NON_PERSONALIZED adds the flag; PERSONALIZED and UNKNOWN both give an empty extras
    // bundle.
    if (ConsentInformation.getInstance(context).consentStatus == ConsentStatus.NON_PERSONALIZED) extras.putString("npa", "1")
    return AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, extras).build()
}
