// Stand-in for the ad network: the app's banner and full-screen ad calls land here, and no ad is
// shown. The banner slot stays empty.
package com.dalravik.speed.musicchanger.utils

import android.app.Activity
import android.content.Context
import android.view.ViewGroup

object Ads {
  fun loadBannerAds(activity: Activity, layoutAds: ViewGroup) {}

  fun loadFullScreenAds(context: Context) {}
}
