// Stand-in for the ad SDK's ad-free purchase (no registry serves it): always unpaid; only tests may set it.
package adsdk;

import android.content.Context;

public class AdFreePurchase
{
	private static boolean active;

	public static boolean isActive(Context context)
	{
		return active;
	}

	public static void setActiveForTest(boolean value)
	{
		active = value;
	}
}
