/*
 * Stand-in ad network (ad services are not rebuilt): one network for every platform. An ad loads
 * when the network has an app id and the request a position id, and fails otherwise. A shown ad
 * is a plain view in one colour per kind with its kind's word on it; a tap on it is a click. A
 * video runs for VIDEO_MS: closing it before then gives no reward. A splash ends by itself after
 * SPLASH_MS or when skipped. Listeners hear everything on the main thread.
 */
package adnetwork;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdNetwork {

    public static final int VIDEO = 0;
    public static final int BANNER = 1;
    public static final int INTERSTITIAL = 2;
    public static final int SPLASH = 3;

    public static final long VIDEO_MS = 15000;
    public static final long SPLASH_MS = 3000;
    /** Tag of the close (or skip) button of an ad. */
    public static final String CLOSE_TAG = "ad_close";

    private static final int[] COLORS = {0xFF6A1B9A, 0xFF00695C, 0xFFE65100, 0xFF1565C0};
    private static final String[] WORDS = {"视频广告", "横幅广告", "插屏广告", "开屏广告"};

    public interface AdListener {
        default void onLoaded() {}

        default void onShow() {}

        default void onClick() {}

        default void onClose(boolean completed) {}

        default void onError(String reason) {}
    }

    private final Context context;
    private final String appId;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public AdNetwork(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    /** Starts loading an ad; its listener hears onLoaded or onError. */
    public Ad load(int kind, String posId, AdListener listener) {
        final Ad ad = new Ad(kind, posId, listener);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (ad.destroyed) {
                    return;
                }
                if (appId == null || appId.isEmpty() || ad.posId == null || ad.posId.isEmpty()) {
                    ad.listener.onError("no app id or position id");
                } else {
                    ad.loaded = true;
                    ad.listener.onLoaded();
                }
            }
        });
        return ad;
    }

    public class Ad {
        public final String posId;
        public boolean loaded;
        private final int kind;
        private final AdListener listener;
        private boolean destroyed;
        private View view;
        private long shownAt;

        Ad(int kind, String posId, AdListener listener) {
            this.kind = kind;
            this.posId = posId;
            this.listener = listener;
        }

        public boolean isShowing() {
            return view != null;
        }

        public void show(ViewGroup parent, ViewGroup.LayoutParams params) {
            if (!loaded || destroyed || view != null) {
                listener.onError("ad not loaded");
                return;
            }
            view = createView();
            parent.addView(view, params);
            shownAt = SystemClock.uptimeMillis();
            listener.onShow();
            if (kind == SPLASH) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        close();
                    }
                }, SPLASH_MS);
            }
        }

        /** The user closes (or skips) the ad. */
        public void close() {
            if (view == null) {
                return;
            }
            boolean completed = kind != VIDEO || SystemClock.uptimeMillis() - shownAt >= VIDEO_MS;
            destroy();
            listener.onClose(completed);
        }

        /** Takes the ad away without telling the listener. */
        public void destroy() {
            destroyed = true;
            if (view != null && view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            view = null;
        }

        private View createView() {
            FrameLayout layout = new FrameLayout(context);
            layout.setBackgroundColor(COLORS[kind]);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick();
                }
            });
            TextView word = new TextView(context);
            word.setText(WORDS[kind]);
            word.setTextColor(Color.WHITE);
            layout.addView(word, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
            if (kind != BANNER) {
                Button close = new Button(context);
                close.setText(kind == SPLASH ? "跳过" : "关闭");
                close.setTag(CLOSE_TAG);
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        close();
                    }
                });
                layout.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
            }
            return layout;
        }
    }
}
