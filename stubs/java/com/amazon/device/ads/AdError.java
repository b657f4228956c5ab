/* Stand-in for the Amazon mobile ads SDK (an ad service, not rebuilt): why an ad failed. */
package com.amazon.device.ads;

public class AdError
{
}
