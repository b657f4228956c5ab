/* Stand-in for the Amazon mobile ads SDK (an ad service, not rebuilt): an ad. */
package com.amazon.device.ads;

public interface Ad
{
}
