/* Stand-in for AndEngine's RatioResolutionPolicy: nothing is rendered here, so it only takes the ratio. */
package org.anddev.andengine.engine.options.resolutionpolicy;

public class RatioResolutionPolicy {
	public RatioResolutionPolicy(final float pWidthRatio, final float pHeightRatio) {
	}
}
