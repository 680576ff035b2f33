package com.tencent.mtt.miniqb.base;

import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The engine's web views outside the mid page (the host's own pages), as the host registers them.
 * They are held weakly, so a view the host drops is forgotten.
 */
public class WebViewManager {

    private static final WebViewManager INSTANCE = new WebViewManager();

    private final List<WeakReference<IX5WebViewBase>> views = new ArrayList<>();

    public static WebViewManager getInstance() {
        return INSTANCE;
    }

    public void add(IX5WebViewBase view) {
        views.add(new WeakReference<>(view));
    }

    /** The registered web views that still exist; none of them is the mid page's. */
    public List<WeakReference<IX5WebViewBase>> getAllWebViewIgnoreMiniQB() {
        for (Iterator<WeakReference<IX5WebViewBase>> it = views.iterator(); it.hasNext(); ) {
            if (it.next().get() == null) {
                it.remove();
            }
        }
        return new ArrayList<>(views);
    }
}
