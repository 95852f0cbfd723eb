/*
 * Opens HtmlActivity with an html URL and a tag extra and checks its web view set-up and the pages
 * a script bridge call can start. open builds the intent and runs the activity through setup. The
 * tests then call the object registered under "android" directly, as a page's script would, and
 * build the activity it started from the recorded intent. bankNames lays a list out and joins the
 * bank names its rows show, so the card test can compare both tabs as strings.
 */
package com.telveria.creditcard.view;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.telveria.creditcard.ApiServer;
import com.telveria.creditcard.R;
import com.telveria.creditcard.view.my.MyCardActivity;
import com.telveria.creditcard.widget.SslWebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HtmlActivityTest {
    static HtmlActivity open(String url, String tag) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HtmlActivity.class).putExtra("html", url).putExtra("tag", tag);
        // setup runs the activity through create, start and resume, so the web view is configured
        // and loading when it returns.
        return Robolectric.buildActivity(HtmlActivity.class, intent).setup().get();
    }

    @Test
    public void pageOpensAnotherWithoutTitle() {
        // ShadowWebView records the URL rather than fetching it, so no server is needed.
        HtmlActivity a = open("http://127.0.0.1:1/a.html", null);
        View title = a.findViewById(R.id.titleBar);
        assertEquals(View.VISIBLE, title.getVisibility());
        WebView web = a.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("http://127.0.0.1:1/a.html", shadow.getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(shadow.getWebViewClient() instanceof SslWebViewClient);
        // Without the client certificate stores an HTTPS page is left to the web view itself.
        assertNull(shadow.getWebViewClient().shouldInterceptRequest(web, "https://127.0.0.1:1/c.html"));
        // Calling the chrome client's onReceivedTitle as the page would puts the page title in the
        // title bar.
        shadow.getWebChromeClient().onReceivedTitle(web, "Help");
        assertEquals("Help", ((TextView) title.findViewById(R.id.tv_title)).getText().toString());

        // The page asks (through the bridge) for another page, which draws its own title.
        ((JavaScriptInterface) shadow.getJavascriptInterface("android")).startPage("http://127.0.0.1:1/b.html");
        // The bridge call records an intent; building a second HtmlActivity from it shows what the
        // new page gets.
        Intent next = shadowOf(a).getNextStartedActivity();
        HtmlActivity b = Robolectric.buildActivity(HtmlActivity.class, next).setup().get();
        assertEquals(View.GONE, b.findViewById(R.id.titleBar).getVisibility());
        assertEquals("http://127.0.0.1:1/b.html", shadowOf((WebView) b.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    static String bankNames(RecyclerView list) {
        // A 4000 px tall layout turns the rows into child views; getChildCount only counts rows
        // that have been laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each name is followed by ';', so two rows give "A;B;".
            names.append(((TextView) list.getChildAt(i).findViewById(R.id.tv_bank_name)).getText()).append(';');
        }
        return names.toString();
    }

    @Test
    public void pageOpensMyCardsWithTheUsersCards() {
        ApiServer.reset();
        // Two deposit cards and two credit cards, one list per tab.
        ApiServer.answer("myPage", ApiServer.ok("{\"isLogin\":\"1\",\"depositCardList\":[{\"bankName\":\"工商银行\"},{\"bankName\":\"农业银行\"}],"
                + "\"creditBankList\":[{\"bankName\":\"招商银行\"},{\"bankName\":\"中信银行\"}]}"));
        HtmlActivity a = open("http://127.0.0.1:1/a.html", null);
        ((JavaScriptInterface) shadowOf((WebView) a.findViewById(R.id.webview)).getJavascriptInterface("android")).startNativePage("myCard");
        // The start is awaited rather than read at once, since it comes only after the myPage
        // reply registered above.
        ApiServer.until(() -> shadowOf(a).peekNextStartedActivity() != null);
        MyCardActivity cards = Robolectric.buildActivity(MyCardActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        RecyclerView list = cards.findViewById(R.id.rv_card);
        assertEquals("工商银行;农业银行;", bankNames(list));
        TabLayout tabs = cards.findViewById(R.id.tabLayout);
        // Selecting the second tab refills the same RecyclerView with the credit cards.
        tabs.getTabAt(1).select();
        assertEquals("招商银行;中信银行;", bankNames(list));
    }
}
