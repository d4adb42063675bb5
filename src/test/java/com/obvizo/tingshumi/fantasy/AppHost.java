/*
 * Sets up the app inside a Robolectric test. setUp starts one shared catalog server, fakes storage
 * and media, builds the player and download services, registers their binders, and resets the main
 * screen's static fields. launch takes the main activity through its start-up. waitFor and pump
 * alternate three steps: idling the main looper, running any services the app started, and polling
 * a condition between short sleeps, so that worker threads get real time.
 */
package com.obvizo.tingshumi.fantasy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obvizo.tingshumi.fantasy.conf.AppConf;
import com.obvizo.tingshumi.fantasy.service.DownService;
import com.obvizo.tingshumi.fantasy.service.PlayerService;

import adsdk.AdFreePurchase;
import catalogserver.CatalogServer;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part that Android would do and Robolectric leaves to its user: the catalog server on a
 * local port, bindService answered with the real service binders, started services run, and media
 * for every data source. The README start and every test join the app through it.
 */
public final class AppHost
{
	public static final String DOWN_ACTION = "com.obvizo.tingshumi.fantasy.service.download_service";
	public static final String PLAYER_ACTION = "com.obvizo.tingshumi.fantasy.service.PlayerService";
	public static CatalogServer server;
	public static PlayerService player;
	public static DownService down;
	/**
	 * Counts start ids across tests, so each started service gets a fresh, increasing id.
	 */
	private static int startId;

	private AppHost()
	{
	}

	/** Starts the server once per JVM and prepares the host for one Robolectric test. */
	public static void setUp() throws Exception
	{
		if (server == null)
		{
			// Port 0 lets the server take any free local port. Tests read the address back through
			// server.base().
			server = CatalogServer.start(0);
		}
		server.setProperties();
		// Every data source reports 60000 ms of media and no preparation delay, so any URL or
		// local path can be played.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		Application app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File(AppConf.LOCAL_FILE).mkdirs();
		AdFreePurchase.setActiveForTest(false);
		player = bind(app, PLAYER_ACTION, PlayerService.class);
		down = bind(app, DOWN_ACTION, DownService.class);
		// The main screen keeps these values in static fields, which outlive an activity.
		// Resetting them here stops one test's version check, URL, bound services and selected
		// item from leaking into the next test.
		FantasyNovelActivity.Versionflag = true;
		FantasyNovelActivity.url = "";
		FantasyNovelActivity.pService = null;
		FantasyNovelActivity.downService = null;
		FantasyNovelActivity.nItem = null;
	}

	private static <T extends Service> T bind(Application app, String action, Class<T> type)
	{
		Intent intent = new Intent(action);
		T service = Robolectric.buildService(type, intent).create().get();
		// From here on, a bindService call with an equal intent gets this binder, which comes from
		// a service that has already run onCreate.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, type), service.onBind(intent));
		return service;
	}

	/** Launches the main screen and lets its 2 s start-up and first server calls finish. */
	public static FantasyNovelActivity launch()
	{
		ActivityController<FantasyNovelActivity> controller = Robolectric.buildActivity(FantasyNovelActivity.class).setup();
		// Advancing the main looper by 2100 ms gets past the 2 s start-up delay without waiting in
		// real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		FantasyNovelActivity activity = controller.get();
		// launch returns even if this condition stays false for the full 10 s, so callers should
		// check the result themselves.
		waitFor(() -> FantasyNovelActivity.pService != null && activity.getCorepageList().size() > 0, 10000);
		return activity;
	}

	/** Runs the main looper, the started services and the worker threads for ms milliseconds. */
	public static void pump(long ms)
	{
		waitFor(() -> false, ms);
	}

	/** Pumps until the condition holds or ms milliseconds have passed; answers the condition. */
	public static boolean waitFor(BooleanSupplier condition, long ms)
	{
		// A wall-clock deadline is used because worker threads run in real time, and idling the
		// looper alone cannot bring their results in.
		long end = System.currentTimeMillis() + ms;
		while (true)
		{
			shadowOf(Looper.getMainLooper()).idle();
			runStartedServices();
			if (condition.getAsBoolean())
			{
				return true;
			}
			// The condition is checked before the deadline on every round, so it is evaluated at
			// least once even when ms is 0.
			if (System.currentTimeMillis() > end)
			{
				return false;
			}
			try
			{
				Thread.sleep(20);
			}
			catch (InterruptedException e)
			{
				return false;
			}
		}
	}

	/** The first ListView in a view's tree, or null. */
	public static ListView list(View view)
	{
		if (view instanceof ListView)
		{
			return (ListView) view;
		}
		// Searches depth first in child order. For a view that is not a ViewGroup the loop never
		// runs, so a leaf that is not a ListView gives null.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			ListView found = list(((ViewGroup) view).getChildAt(i));
			if (found != null)
			{
				return found;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static void runStartedServices()
	{
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
		{
			if (intent.getComponent() == null)
			{
				// a bind by action, already answered with the bound binder
				continue;
			}
			try
			{
				Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
				// Each start request builds a new service instance and runs onCreate and
				// onStartCommand on it. That instance is not the one held in down or player.
				Robolectric.buildService(type, intent).create().startCommand(0, ++startId);
			}
			catch (ClassNotFoundException e)
			{
				throw new IllegalStateException(e);
			}
		}
	}
}
