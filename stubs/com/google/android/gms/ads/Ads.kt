// Stand-in for Google Mobile Ads (not served here): only the members the app calls. Nothing is
// fetched; a banner shows as a plain strip and an interstitial loads at once and is closed as soon
// as it is shown.
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.util.AttributeSet
import android.view.View

open class AdListener {
    open fun onAdClosed() {}
}

class AdRequest private constructor(private val networkExtras: Map<Class<*>, Bundle>) {
    fun getNetworkExtrasBundle(adapterClass: Class<*>): Bundle? = networkExtras[adapterClass]

    class Builder {
        private val networkExtras = HashMap<Class<*>, Bundle>()
        fun addNetworkExtrasBundle(adapterClass: Class<*>, extras: Bundle) = apply { networkExtras[adapterClass] = extras }
        fun build() = AdRequest(networkExtras)
    }
}

class AdView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    /** The request last loaded. */
    var request: AdRequest? = null
        private set

    fun loadAd(request: AdRequest) {
        this.request = request
        setBackgroundColor(Color.LTGRAY)
    }
}

class InterstitialAd(context: Context) {
    private val handler = Handler(context.mainLooper)
    var adUnitId: String? = null
    var adListener: AdListener? = null
    var isLoaded = false
        private set
    /** The request last loaded. */
    var request: AdRequest? = null
        private set

    fun loadAd(request: AdRequest) {
        // Accepts a load with no adUnitId set, where the SDK throws IllegalStateException;
        // isLoaded turns true only on a later main-looper turn.
        this.request = request
        handler.post { isLoaded = true }
    }

    /** One showing, which the user closes at once; does nothing while no ad has loaded. */
    fun show() {
        if (!isLoaded) return
        isLoaded = false
        handler.post { adListener?.onAdClosed() }
    }
}
