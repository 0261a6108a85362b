/*
 * Shared helpers for the list tabs and the article screen, built on AppCase's waitFor and shown.
 * Adapter position 0 is the pull header and the last position is the "more" footer, and every
 * helper here relies on that layout.
 */
package com.pelsanor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrerix.R;

import java.util.ArrayList;
import java.util.List;

/** Helpers for the list tabs (home, news) and the article screen. */
abstract class ListCase extends AppCase {
	/** The tab's RefreshListView. */
	static ListView list(Activity a) {
		return (ListView) ((ViewGroup) a.findViewById(R.id.main_list_ll)).getChildAt(0);
	}

	/** The titles the list shows, without the pull header and the "more" footer. */
	static List<String> titles(ListView l) {
		List<String> t = new ArrayList<>();
		// Skips position 0 and the last position, e.g. a count of 22 yields positions 1 to 20, so
		// 20 titles.
		for (int i = 1; i < l.getAdapter().getCount() - 1; i++)
			t.add(text(l.getAdapter().getView(i, null, l), R.id.home_adapter_title_tv));
		return t;
	}

	static List<String> loaded(Activity a) {
		// A count above 2 means at least one row besides the header and the footer.
		waitFor(() -> shown(list(a)) && list(a).getAdapter().getCount() > 2);
		return titles(list(a));
	}

	/** Taps the "more" row at the list's end. */
	static void more(ListView l) {
		// The last adapter position is the footer, so clicking it asks for the next page.
		l.getAdapter().getView(l.getAdapter().getCount() - 1, null, l).performClick();
	}

	/** The page the article screen's WebView was filled with, once shown. */
	static String page(Activity c) {
		WebView w = c.findViewById(R.id.webview);
		waitFor(() -> shown(w));
		// The data of the WebView's most recent loadDataWithBaseURL call.
		return shadowOf(w).getLastLoadDataWithBaseURL().data;
	}

	static String text(android.view.View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
