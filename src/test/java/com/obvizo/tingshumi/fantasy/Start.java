/*
 * Drives one Robolectric run of the app. AppHost.setUp must come first; then the catalog server's
 * base URL is printed and the main activity is launched. Its decor view is then read from top to
 * bottom: the drawable behind each top-bar and tab button, each row the list adapter holds, and
 * three player text fields.
 */
package com.obvizo.tingshumi.fantasy;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obvizo.tingshumi.fantasy.model.Node;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README start: runs the app in its host (Robolectric) against the catalog server from stubs/
 * and prints what the main screen shows. Left out of the normal test run; start it with
 * mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	@Test
	public void run() throws Exception
	{
		AppHost.setUp();
		System.out.println("catalog server: " + AppHost.server.base());
		FantasyNovelActivity activity = AppHost.launch();
		View root = activity.getWindow().getDecorView();
		System.out.println("top bar: " + label(root, 2014, "在线") + " " + label(root, 2015, "本地") + " " + label(root, 2016, "更多"));
		System.out.println("tabs: " + label(root, 2027, "最新") + " " + label(root, 2026, "推荐") + " " + label(root, 2028, "分类") + " " + label(root, 2029, "搜索"));
		// AppHost.list may give null. The loop's condition also covers a null adapter, so in
		// either case no rows print and the run goes on.
		ListView list = AppHost.list(root.findViewById(2024));
		ListAdapter adapter = list == null ? null : list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
		{
			// Every adapter item is cast to Node, so an adapter holding any other type ends the
			// run with a ClassCastException.
			Node node = (Node) adapter.getItem(i);
			System.out.println("row " + (i + 1) + ": " + node.getName() + "  (" + node.getCount() + "集, 人气 " + node.getFavourites() + ")");
		}
		System.out.println("player: " + text(root, 1791) + "  " + text(root, 333) + " / " + text(root, 334));
	}

	private static String label(View root, int id, String name)
	{
		View view = root.findViewById(id);
		if (view == null)
		{
			// A missing view prints a marker instead of failing, so one absent button does not
			// hide the rest of the report.
			return "[" + name + " missing]";
		}
		// Robolectric's shadow records the resource id the background drawable was loaded from,
		// and getResourceEntryName turns that id into the drawable's entry name.
		return "[" + name + " " + view.getResources().getResourceEntryName(shadowOf(view.getBackground()).getCreatedFromResId()) + "]";
	}

	private static String text(View root, int id)
	{
		// Unlike label, this does not check the view. A missing id throws NullPointerException,
		// and a view that is not a TextView throws ClassCastException.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

}
