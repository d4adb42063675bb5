// Stand-in for the ad SDK's banner (no registry serves it): a small placeholder strip.
package adsdk;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class AdBanner extends TextView
{
	public AdBanner(Context context)
	{
		super(context);
		setText("广告");
		setGravity(Gravity.CENTER);
		setHeight((int) (48 * context.getResources().getDisplayMetrics().density));
	}
}
