// Stand-in for the Google ads consent SDK (not served here): only the members the app calls.
// No consent server: the answer is kept in the app's SharedPreferences, and whether a request
// comes from the EEA is judged from the device's configured locale.
package com.google.ads.consent

import android.app.AlertDialog
import android.content.Context
import android.os.Handler
import java.net.URL

enum class ConsentStatus { UNKNOWN, NON_PERSONALIZED, PERSONALIZED }

interface ConsentInfoUpdateListener {
    fun onConsentInfoUpdated(consentStatus: ConsentStatus)
    fun onFailedToUpdateConsentInfo(errorDescription: String)
}

open class ConsentFormListener {
    open fun onConsentFormLoaded() {}
    open fun onConsentFormOpened() {}
    open fun onConsentFormClosed(consentStatus: ConsentStatus?, userPrefersAdFree: Boolean?) {}
    open fun onConsentFormError(errorDescription: String?) {}
}

class ConsentInformation private constructor(private val context: Context) {
    private val preferences = context.getSharedPreferences("ads_consent", Context.MODE_PRIVATE)

    var consentStatus: ConsentStatus
        get() = ConsentStatus.valueOf(preferences.getString("status", null) ?: ConsentStatus.UNKNOWN.name)
        set(value) = preferences.edit().putString("status", value.name).apply()

    val isRequestLocationInEeaOrUnknown: Boolean
        get() = context.resources.configuration.locales[0].country.let { it.isEmpty() || it in EEA }

    fun requestConsentInfoUpdate(publisherIds: Array<String>, listener: ConsentInfoUpdateListener) {
        // Ignores publisherIds and never reports a failure, where the SDK sends those ids to its
        // server and can call onFailedToUpdateConsentInfo.
        Handler(context.mainLooper).post { listener.onConsentInfoUpdated(consentStatus) }
    }

    companion object {
        private val EEA = ("AT BE BG CY CZ DE DK EE ES FI FR GR HR HU IE IS IT LI LT LU LV MT NL NO PL PT RO " +
                "SE SI SK").split(" ")

        @JvmStatic
        fun getInstance(context: Context) = ConsentInformation(context.applicationContext)
    }
}

class ConsentForm private constructor(private val builder: Builder) {
    fun load() {
        Handler(builder.context.mainLooper).post { builder.listener?.onConsentFormLoaded() }
    }

    /** A plain dialog naming the privacy URL, with the options that were asked for. */
    fun show() {
        // Shows even when load() has not finished, where the SDK reports the form as not ready
        // through onConsentFormError.
        val listener = builder.listener
        val dialog = AlertDialog.Builder(builder.context).setMessage("Ads and your data: ${builder.privacyUrl}")
        fun choose(status: ConsentStatus) {
            ConsentInformation.getInstance(builder.context).consentStatus = status
            // Always reports false for userPrefersAdFree, where the SDK passes whether the user
            // picked the ad-free option.
            listener?.onConsentFormClosed(status, false)
        }
        if (builder.personalized) {
            dialog.setPositiveButton("Personalized ads") { _, _ -> choose(ConsentStatus.PERSONALIZED) }
        }
        if (builder.nonPersonalized) {
            dialog.setNegativeButton("Non-personalized ads") { _, _ -> choose(ConsentStatus.NON_PERSONALIZED) }
        }
        dialog.show()
        listener?.onConsentFormOpened()
    }

    class Builder(internal val context: Context, internal val privacyUrl: URL?) {
        internal var listener: ConsentFormListener? = null
        internal var personalized = false
        internal var nonPersonalized = false

        fun withListener(listener: ConsentFormListener) = apply { this.listener = listener }
        fun withPersonalizedAdsOption() = apply { personalized = true }
        fun withNonPersonalizedAdsOption() = apply { nonPersonalized = true }
        fun build() = ConsentForm(this)
    }
}
