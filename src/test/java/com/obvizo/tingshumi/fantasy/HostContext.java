/*
 * Shadows Android's ContextImpl so that service intents whose action starts with the app's service
 * prefix pass validation. All other intents still go through the stock checks.
 */
package com.obvizo.tingshumi.fantasy;

import android.content.Intent;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The host's service lookup: the app (targetSdk 19) binds its own services by action, which Android
 * resolves through the manifest's intent filters. Robolectric refuses every implicit service intent,
 * so the app's own actions are let through to the binders AppHost registers.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class HostContext extends ShadowContextImpl
{
	@Override
	protected void validateServiceIntent(Intent intent)
	{
		String action = intent.getAction();
		// An intent with a null action, such as one naming an explicit component, also gets the
		// stock check.
		if (action == null || !action.startsWith("com.obvizo.tingshumi.fantasy.service."))
		{
			super.validateServiceIntent(intent);
		}
	}
}
