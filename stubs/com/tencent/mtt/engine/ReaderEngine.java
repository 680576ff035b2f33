package com.tencent.mtt.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the document engine that the file reader hosts (it renders office and PDF documents
 * and opens encrypted ones; a renderer, not rebuilt). This one shows text files as text and images
 * through the platform decoders. It reports the file opened (event 12), answers find support
 * (action 311), the matches of a keyword with the current index (events 6000 and 5042), the word
 * under a long press with its rectangle (event 5072; action 33 ends the selection) and a copy
 * request (action 10005, event 102). Other actions it ignores.
 */
public class ReaderEngine {

    /** Where the engine's events go: the event id, its arguments and a bundle for an answer. */
    public interface Listener {
        void onEvent(int id, Object args, Object result);
    }

    private static final String TEXT = " txt log ini bat php js lrc ";
    private static final String IMAGE = " png jpg jpeg gif bmp webp ";
    private static final int MATCH = 0xFFFFEB3B;
    private static final int CURRENT = 0xFFFF9800;

    private final Context context;
    private final Listener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ScrollView scroll;
    private TextView text;
    private String content = "";
    private final List<Integer> matches = new ArrayList<>();
    private int keywordLength;
    private int current;
    private int selStart = -1;
    private int selEnd = -1;
    private float touchX;
    private float touchY;

    public ReaderEngine(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** True for the text and image formats this engine draws. */
    public static boolean canOpen(String ext) {
        String key = " " + (ext == null ? "" : ext.toLowerCase(Locale.ROOT)) + " ";
        return ext != null && !ext.isEmpty() && (TEXT.contains(key) || IMAGE.contains(key));
    }

    /** The view showing the file, or null when it cannot be read; event 12 follows once shown. */
    public View open(String path, String ext) {
        View view;
        try {
            if (IMAGE.contains(" " + ext.toLowerCase(Locale.ROOT) + " ")) {
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                ImageView image = new ImageView(context);
                image.setImageBitmap(bitmap);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                view = image;
            } else {
                content = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
                view = textView();
            }
        } catch (Exception e) {
            return null;
        }
        handler.post(() -> listener.onEvent(12, null, null));
        return view;
    }

    private View textView() {
        Bundle title = new Bundle();
        listener.onEvent(5045, null, title);
        text = new TextView(context);
        text.setTextColor(0xFF242424);
        text.setTextSize(16);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad + title.getInt("TitleHeight"), pad, pad);
        text.setText(content, TextView.BufferType.SPANNABLE);
        text.setOnTouchListener((v, e) -> {
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                touchX = e.getX();
                touchY = e.getY();
            }
            return false;
        });
        text.setOnLongClickListener(v -> selectWordAt(touchX, touchY));
        scroll = new ScrollView(context);
        scroll.addView(text);
        return scroll;
    }

    /** Selects the word at x, y of the text view and reports it with its rectangle in the page. */
    private boolean selectWordAt(float x, float y) {
        int offset = text.getOffsetForPosition(x, y);
        BreakIterator words = BreakIterator.getWordInstance(Locale.ROOT);
        words.setText(content);
        int end = words.following(Math.min(offset, Math.max(content.length() - 1, 0)));
        int start = words.previous();
        if (start < 0 || end <= start || content.substring(start, end).trim().isEmpty()) {
            return false;
        }
        selStart = start;
        selEnd = end;
        paint();
        Layout layout = text.getLayout();
        int line = layout.getLineForOffset(start);
        int dx = text.getTotalPaddingLeft();
        int dy = text.getTotalPaddingTop() - scroll.getScrollY();
        Bundle args = new Bundle();
        args.putInt("left", dx + (int) layout.getPrimaryHorizontal(start));
        args.putInt("top", dy + layout.getLineTop(line));
        args.putInt("right", dx + (int) layout.getPrimaryHorizontal(end));
        args.putInt("bottom", dy + layout.getLineBottom(line));
        args.putString("selectContent", content.substring(start, end));
        listener.onEvent(5072, args, new Bundle());
        return true;
    }

    /** Action ids of the reader: 311 find support, 33 end of selection, 10005 copy. */
    public void doAction(int id, Object args, Object result) {
        if (id == 311 && result instanceof Bundle) {
            ((Bundle) result).putBoolean("findSupport", text != null);
        } else if (id == 33 && selStart >= 0) {
            selStart = selEnd = -1;
            paint();
            listener.onEvent(5072, null, new Bundle());
        } else if (id == 10005 && selStart >= 0) {
            Bundle copy = new Bundle();
            copy.putString("copy", content.substring(selStart, selEnd));
            listener.onEvent(102, copy, null);
        }
    }

    /** Marks every match of keyword (any case), makes the first current and reports the count. */
    public int find(String keyword) {
        matches.clear();
        current = 0;
        keywordLength = keyword == null ? 0 : keyword.length();
        if (text == null) {
            return 0;
        }
        if (keywordLength > 0) {
            String lower = content.toLowerCase(Locale.ROOT);
            String key = keyword.toLowerCase(Locale.ROOT);
            for (int at = lower.indexOf(key); at >= 0; at = lower.indexOf(key, at + key.length())) {
                matches.add(at);
            }
        }
        paint();
        Bundle progress = new Bundle();
        progress.putInt("find_curIdx", 0);
        progress.putInt("find_total", matches.size());
        listener.onEvent(6000, progress, null);
        Bundle done = new Bundle();
        done.putInt("curIdx", 0);
        done.putInt("total", matches.size());
        done.putBoolean("isSearchFinished", true);
        listener.onEvent(5042, done, null);
        return matches.size();
    }

    /** Moves the current match one step, wrapping at either end. */
    public void findNext(boolean forward) {
        if (!matches.isEmpty()) {
            current = (current + (forward ? 1 : matches.size() - 1)) % matches.size();
            paint();
        }
    }

    /** Lets go of the matches, the selection and the views. */
    public void close() {
        matches.clear();
        selStart = selEnd = -1;
        text = null;
        scroll = null;
    }

    private void paint() {
        if (text == null) {
            return;
        }
        Spannable spans = new SpannableString(content);
        for (int i = 0; i < matches.size(); i++) {
            spans.setSpan(new BackgroundColorSpan(i == current ? CURRENT : MATCH), matches.get(i),
                    matches.get(i) + keywordLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (selStart >= 0) {
            spans.setSpan(new BackgroundColorSpan(0x664550AA), selStart, selEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        text.setText(spans, TextView.BufferType.SPANNABLE);
        Layout layout = text.getLayout();
        if (!matches.isEmpty() && layout != null) {
            int y = layout.getLineTop(layout.getLineForOffset(matches.get(current)));
            scroll.scrollTo(0, Math.max(0, y + text.getTotalPaddingTop() - scroll.getHeight() / 2));
        }
    }
}
