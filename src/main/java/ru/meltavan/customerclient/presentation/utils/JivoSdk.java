package ru.meltavan.customerclient.presentation.utils;

import android.annotation.SuppressLint;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * Stands in for the JivoSite chat widget's mobile SDK class, an outside service that is not
 * available here. It shows the local chat page assets/html/index_&lt;lang&gt;.html in the given
 * WebView. The page reports its events by calling JivoBridge.onEvent(name, data) from
 * JavaScript; each event is passed on to delegate.onEvent on the main thread.
 */
public class JivoSdk
{
    public JivoDelegate delegate;

    private final WebView webView;
    private final String language;

    public JivoSdk(WebView webView, String language)
    {
        this.webView = webView;
        this.language = language;
    }

    /**
     * Loads the chat page. Set delegate first, so no event is missed.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void prepare()
    {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new Bridge(), "JivoBridge");
        webView.loadUrl("file:///android_asset/html/index_" + language + ".html");
    }

    /**
     * The object the page sees as JivoBridge. Its calls arrive on a WebView thread.
     */
    public class Bridge
    {
        @JavascriptInterface
        public void onEvent(String name, String data)
        {
            webView.post(() -> delegate.onEvent(name, data));
        }
    }
}
