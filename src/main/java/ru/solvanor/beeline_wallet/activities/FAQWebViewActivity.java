/*
 * The help page (FAQ) in the app's web view screen: WebViewActivity with the FAQ address and
 * title, so the page gets the app's language and theme like every other web page.
 */
package ru.solvanor.beeline_wallet.activities;

import android.content.Context;
import android.content.Intent;

import ru.solvanor.beeline_wallet.R;

public class FAQWebViewActivity extends WebViewActivity {

    public static final String FAQ_URL = "https://app.example/views/faq";

    public static void openWith(Context context) {
        Intent intent = new Intent(context, FAQWebViewActivity.class);
        intent.putExtra(KEY_URL, FAQ_URL);
        intent.putExtra(KEY_TITLE, context.getString(R.string.faq));
        context.startActivity(intent);
    }
}
