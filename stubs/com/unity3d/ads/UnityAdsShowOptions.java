// Stand-in for com.unity3d.ads.UnityAdsShowOptions (Unity Ads SDK): carries nothing.
package com.unity3d.ads;

public class UnityAdsShowOptions {
}
