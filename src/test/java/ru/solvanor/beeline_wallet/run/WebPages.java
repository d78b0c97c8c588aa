package ru.solvanor.beeline_wallet.run;

import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import kg.balance.commons.ServerSetting;

/**
 * Plays a WebView's browser under Robolectric, which loads no pages (registered in
 * robolectric.properties): a page the app loads or posts is fetched (through the servers' address
 * setting, as the app's own calls), each address it reaches is shown to the page's client as the
 * WebView does, and its text, links and form are kept for Device to show, tap and fill in. A link
 * the page follows is first offered to the client (shouldOverrideUrlLoading), and a javascript:
 * link calls the app's JavaScript interface (Name.method()). Pages run no scripts: those the app
 * runs in them are kept, in order, for the start and the tests to see what the page was given.
 */
@Implements(WebView.class)
public class WebPages extends ShadowWebView {
    private static final Pattern LINK = Pattern.compile("<a href=\"([^\"]*)\">([^<]*)</a>");
    private static final Pattern FORM = Pattern.compile("<form action=\"([^\"]*)\">");
    private static final Pattern INPUT = Pattern.compile("<input (type=\"hidden\" )?name=\"([^\"]*)\" value=\"([^\"]*)\"(?: placeholder=\"([^\"]*)\")?>");
    private static final Pattern BUTTON = Pattern.compile("<button>([^<]*)</button>");
    private static final Pattern CALL = Pattern.compile("javascript:(\\w+)\\.(\\w+)\\(\\)");

    private String pendingUrl;
    private byte[] pendingPost;
    private boolean followed;  // the pending address is a link the page followed
    /** The scripts the app ran in the page shown, in order. */
    public final List<String> scripts = new ArrayList<>();
    /** The page shown: its text, then {href, text} of each link. */
    String text;
    final List<String[]> links = new ArrayList<>();
    /** The page's form: where its button posts it, the button's text, and {name, value, hint (null: hidden)} of each field. */
    String formAction, formButton;
    final List<String[]> fields = new ArrayList<>();

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        pendingUrl = url;
        pendingPost = postData;
    }

    @Override
    @Implementation
    protected void loadUrl(String url) {
        super.loadUrl(url);
        if (url.startsWith("http")) pendingUrl = url;
    }

    @Override
    @Implementation
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        scripts.add(script);
    }

    public static WebPages of(WebView view) {
        return (WebPages) Shadow.extract(view);
    }

    /** Loads what the app asked this WebView to load; false if nothing. */
    boolean browse(WebView view) {
        if (pendingUrl == null) return false;
        String url = pendingUrl;
        byte[] post = pendingPost;
        boolean link = followed;
        pendingUrl = null;
        pendingPost = null;
        followed = false;
        WebViewClient client = getWebViewClient();
        if (link && client != null && client.shouldOverrideUrlLoading(view, request(url))) return true;
        try {
            for (int hop = 0; hop < 10 && url != null; hop++) {
                if (client != null) {
                    client.shouldInterceptRequest(view, url);
                    client.onPageStarted(view, url, null);
                }
                HttpURLConnection c = (HttpURLConnection) new URL(address(url)).openConnection();
                c.setInstanceFollowRedirects(false);
                if (post != null) {
                    c.setDoOutput(true);
                    c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    try (OutputStream out = c.getOutputStream()) {
                        out.write(post);
                    }
                }
                post = null;
                String next = c.getResponseCode() / 100 == 3 ? c.getHeaderField("Location") : null;
                InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
                String html = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
                if (next == null) show(html);
                if (client != null) client.onPageFinished(view, url);
                url = next;
            }
        } catch (IOException e) {
            text = "(the page can't be reached: " + e.getMessage() + ")";
            links.clear();
        }
        return true;
    }

    /** Follows a link of the page shown, as a tap on it. */
    void open(String href) {
        Matcher call = CALL.matcher(href);
        if (call.matches()) {
            Object bridge = getJavascriptInterface(call.group(1));
            try {
                Method method = bridge == null ? null : bridge.getClass().getMethod(call.group(2));
                if (method != null && method.isAnnotationPresent(JavascriptInterface.class)) method.invoke(bridge);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            return;
        }
        pendingUrl = href;
        followed = true;
    }

    /** A link's request, as the WebView hands it to its client: the main frame's, by a tap. */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    /** Types into a field of the page's form; false if it has none of this name. */
    boolean fill(String name, String value) {
        for (String[] f : fields)
            if (f[0].equals(name) && f[2] != null) {
                f[1] = value;
                return true;
            }
        return false;
    }

    /** Posts the page's form, as a tap on its button. */
    void submit() {
        StringBuilder post = new StringBuilder();
        for (String[] f : fields)
            post.append(post.length() == 0 ? "" : "&").append(URLEncoder.encode(f[0], StandardCharsets.UTF_8)).append('=').append(URLEncoder.encode(f[1], StandardCharsets.UTF_8));
        pendingUrl = formAction;
        pendingPost = post.toString().getBytes(StandardCharsets.UTF_8);
    }

    private void show(String html) {
        scripts.clear();
        links.clear();
        fields.clear();
        Matcher m = LINK.matcher(html);
        while (m.find()) links.add(new String[]{m.group(1), m.group(2)});
        m = FORM.matcher(html);
        formAction = m.find() ? m.group(1) : null;
        m = BUTTON.matcher(html);
        formButton = m.find() ? m.group(1) : null;
        m = INPUT.matcher(html);
        while (m.find()) fields.add(new String[]{m.group(2), m.group(3), m.group(1) != null ? null : m.group(4) == null ? "" : m.group(4)});
        text = BUTTON.matcher(LINK.matcher(html).replaceAll("")).replaceAll("").replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
    }

    private static String address(String url) {
        String server = System.getProperty(ServerSetting.NAME);
        if (server == null || server.isEmpty()) return url;
        return server.replaceAll("/+$", "") + "/" + url.replaceFirst("^https?://", "");
    }
}
