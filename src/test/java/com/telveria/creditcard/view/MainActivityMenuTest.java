/*
 * Checks how MainActivity's bottom buttons follow a getMenu reply: each entry titles a button in
 * order, link entries open HtmlFragment with the page and its bridge, "my" opens the my fragment,
 * and back asks for a second press. The second test leaves loadActivity failing and checks that
 * the activity page keeps offering a retry. setUp resets ApiServer so each test sees only its own
 * replies. Each click is followed by ShadowLooper.idleMainLooper so the page switch is done before
 * anything is checked.
 */
package com.telveria.creditcard.view;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.telveria.creditcard.ApiServer;
import com.telveria.creditcard.R;
import com.telveria.creditcard.widget.reveallayout.CircularRevealButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity's bottom menu (CircularRevealButton) switching its BaseFragment pages. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityMenuTest {
    /**
     * Links for the second and fourth menu entries.
     */
    static final String PAGE = "http://127.0.0.1:1/page.html", PAGE2 = "http://127.0.0.1:1/page2.html";

    @Before
    public void setUp() {
        ApiServer.reset();
    }

    /**
     * One menu entry with the given link and title.
     */
    static String entry(String link, String title) {
        return "{\"icon\":\"\",\"sign\":\"\",\"id\":\"1\",\"linkurl\":\"" + link + "\",\"title\":\"" + title + "\"}";
    }

    @Test
    public void menuFromTheServerSelectsItsPages() {
        // Order matters: home, find, my and the fourth button take the entries in turn.
        ApiServer.answer("getMenu", ApiServer.ok("{\"buttonGroup\":[" + entry("mgr", "Home") + "," + entry(PAGE, "Find")
                + "," + entry("my", "Me") + "," + entry(PAGE2, "Events") + "]}"));
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        CircularRevealButton home = a.findViewById(R.id.crbtn_home), find = a.findViewById(R.id.crbtn_find),
                my = a.findViewById(R.id.crbtn_my), more = a.findViewById(R.id.crbtn_financing);
        // Home is the current page before the menu arrives.
        assertTrue(home.isSelected());
        assertFalse(find.isSelected());
        // The fourth button showing marks the menu reply as applied.
        ApiServer.until(() -> more.getVisibility() == View.VISIBLE);
        assertEquals("Find", ((TextView) find.getChildAt(1)).getText().toString());

        // A link entry shows the page in HtmlFragment, with the pages' JavaScript bridge.
        find.performClick();
        // Running the main looper's queued work finishes the page switch before selection and
        // views are checked.
        ShadowLooper.idleMainLooper();
        assertTrue(find.isSelected());
        assertFalse(home.isSelected());
        // assertSame checks that the current base page is that very HtmlFragment instance.
        assertSame(a.html, a.getBase());
        WebView web = a.html.getView().findViewById(R.id.webview);
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getJavascriptInterface("android") instanceof JavaScriptInterface);
        // A second link entry loads its page into the same HtmlFragment.
        more.performClick();
        ShadowLooper.idleMainLooper();
        // The web view fetched above is reused, so its last URL changes without a new fragment.
        assertEquals(PAGE2, shadowOf(web).getLastLoadedUrl());

        // The "my" page shows the version name MyApplication read at start.
        my.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(my.isSelected());
        assertFalse(find.isSelected());
        // The version name is shown with a "v" prefix.
        assertEquals("v1.0.1", ((TextView) a.my.getView().findViewById(R.id.tv_version_name)).getText().toString());

        // The first back press only warns.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // One press shows the toast but leaves the activity running.
        assertFalse(a.isFinishing());
    }

    @Test
    public void activityPageOffersRetryUntilItsListArrives() {
        // A body that is not JSON fails to parse, which the page is expected to show as the
        // network error.
        ApiServer.answer("loadActivity", "not json");
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        // No menu reply is registered here, and the find button is expected to open the activity
        // page.
        a.findViewById(R.id.crbtn_find).performClick();
        ShadowLooper.idleMainLooper();
        View page = a.activity.getView(), status = page.findViewById(R.id.net_status), loading = page.findViewById(R.id.loading);
        ApiServer.until(() -> status.getVisibility() == View.VISIBLE);
        // A retry answered with another code than 200 or 403 offers the retry again.
        ApiServer.answer("loadActivity", ApiServer.reply("500", "busy", "null"));
        status.findViewById(R.id.btn_net_status).performClick();
        ApiServer.until(() -> status.getVisibility() == View.VISIBLE);
        // The loading view must be hidden again after the failed retry.
        assertEquals(View.GONE, loading.getVisibility());
    }
}
