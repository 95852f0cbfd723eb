package com.telveria.creditcard.view;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.telveria.creditcard.R;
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
        Intent i = new Intent(RuntimeEnvironment.getApplication(), HtmlActivity.class).putExtra("html", url).putExtra("tag", tag);
        return Robolectric.buildActivity(HtmlActivity.class, i).setup().get();
    }

    @Test
    public void pageOpensAnotherWithoutTitle() {
        HtmlActivity a = open("http://127.0.0.1:1/a.html", null);
        View title = a.findViewById(R.id.titleBar);
        assertEquals(View.VISIBLE, title.getVisibility());
        WebView web = a.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("http://127.0.0.1:1/a.html", shadow.getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(shadow.getWebViewClient() instanceof SslWebViewClient);
        shadow.getWebChromeClient().onReceivedTitle(web, "Help");
        assertEquals("Help", ((TextView) title.findViewById(R.id.tv_title)).getText().toString());

        // The page asks (through the bridge) for another page, which draws its own title.
        ((JavaScriptInterface) shadow.getJavascriptInterface("android")).startPage("http://127.0.0.1:1/b.html");
        Intent next = shadowOf(a).getNextStartedActivity();
        HtmlActivity b = Robolectric.buildActivity(HtmlActivity.class, next).setup().get();
        assertEquals(View.GONE, b.findViewById(R.id.titleBar).getVisibility());
        assertEquals("http://127.0.0.1:1/b.html", shadowOf((WebView) b.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
