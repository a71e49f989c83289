/*
 * Sets HTML into a TextView twice: first on the calling thread with clickable links and no images,
 * then, from a worker thread, again on the activity's UI thread with the downloaded images. A new
 * token per call, kept in a shared map, lets only the latest call for a view apply that second
 * pass.
 */
package com.elrivia.be.utils;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Shows HTML in a TextView. The text shows at once; its images are downloaded in the background
 * and the text is set again with them.
 */
public class HtmlFromUtils {

    /**
     * The keys are weak, so a view that is otherwise unreachable drops out of this map.
     */
    private static final Map<TextView, Object> LATEST = new WeakHashMap<>();

    public static void setTextFromHtml(Activity activity, TextView textView, String html) {
        if (textView == null) return;
        final Object token = new Object();
        LATEST.put(textView, token);
        if (StringUtil.isEmpty(html)) {
            textView.setText("");
            return;
        }
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
        new Thread(() -> {
            Map<String, Drawable> images = new HashMap<>();
            // This parse only runs the getter over each image source to download it; the text it
            // returns is discarded, and returning null draws no image.
            Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, source -> {
                try (InputStream in = new URL(source).openStream()) {
                    Drawable d = Drawable.createFromStream(in, source);
                    if (d != null) {
                        // Drawables start with empty bounds, so without this the image would draw
                        // at zero size.
                        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                        images.put(source, d);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }, null);
            if (images.isEmpty() || activity == null || activity.isFinishing()) return;
            activity.runOnUiThread(() -> {
                // A later call for this view, even one with empty HTML, replaced the token, so
                // this older result is dropped.
                if (LATEST.get(textView) != token) return;
                textView.setText(
                        Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, images::get, null));
            });
        }).start();
    }
}
