/* Stand-in for the Amazon mobile ads SDK (an ad service, not rebuilt): a loaded ad's properties. */
package com.amazon.device.ads;

public class AdProperties
{
}
