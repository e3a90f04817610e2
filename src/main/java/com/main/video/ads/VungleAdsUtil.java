/*
 * Declares an empty public class with no fields or methods.
 */
package com.main.video.ads;

public class VungleAdsUtil {
}
