// Stand-in for the AdMob mediation adapter of the Google Mobile Ads SDK, which no registry here
// serves: only its class is used, as the key for network extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
