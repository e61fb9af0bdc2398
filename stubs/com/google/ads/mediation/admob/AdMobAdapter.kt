// Stand-in for the AdMob mediation adapter (not served here): only the class that keys an ad
// request's network extras, such as "npa" = "1" for non-personalized ads.
package com.google.ads.mediation.admob

/**
 * Has no members, unlike the SDK's adapter class.
 */
class AdMobAdapter
