/*
 * Base for a loading screen driven by a timer thread. While preloadView is set, PreLoadingThread
 * counts a tick every runSpaceMs milliseconds and posts each count to mainHandler, which calls
 * updateViewByCount on the handler's thread. removeView clears preloadView, and the thread ends at
 * its next check. Subclasses fill in initView and updateViewByCount.
 */
package view;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import main.MainActivity;

/**
 * 初始化用view
 */
public class PreLoadingView {

    /**
     * 常量：JJ游戏
     */
    public static final int TYPE_JJ_GAME = 1;

    /**
     * 预加载view
     */
    protected View preloadView;

    /**
     * main activity类对象
     */
    protected MainActivity mainActivity;


    /**
     * Sleep between ticks in milliseconds; with 100, tick 25 is reached after about 2.5 s.
     */
    public int runSpaceMs = 100;

    /**
     * Written only by the worker thread, which increments it before sending, so the first tick
     * delivered is 1, not 0.
     */
    public int totalCount = 0;
    public int createWebViewCount = 0;
    public boolean minLoadComplete = false;

    // 更新view
    private static final int MSG_TYPE_PRE_LOADING_UPDATE = 1;

    // 线程对象
    final PreLoadingThread plt = new PreLoadingThread();

    /**
     * 构造方法
     *
     * @param activity
     */
    public PreLoadingView(MainActivity activity) {
        this.mainActivity = activity;
    }

    /**
     * 是否可以删除引用
     */
    public boolean canRemove() {
        // True while a view is shown, which is also the thread's condition to keep running.
        if (this.preloadView != null) {
            return true;
        }
        return false;
    }

    /**
     * 删除引用
     */
    public void removeView() {
        if (this.preloadView != null) {
            try {
                this.preloadView.setVisibility(View.INVISIBLE);
                ((ViewGroup) this.preloadView.getParent()).removeView(this.preloadView);

            } catch (Exception ex) {
                // 移除失败时移到屏幕之外
                this.preloadView.setX(10000);
            }

            // Clearing the reference stops PreLoadingThread at its next canRemove check, even when
            // the view was only moved off-screen.
            this.preloadView = null;
        }
    }

    /**
     * 初始化view
     */
    public void initView() {
    }

    /**
     * 初始化view
     */
    public void initView(boolean showText) {
    }

    /**
     * 通过计数更新view
     *
     * @param runTimes 执行次数
     */
    public void updateViewByCount(int runTimes) {
    }

    /**
     * 消息处理回调器
     */
    public Handler mainHandler = new Handler() {
        //回调函数
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_TYPE_PRE_LOADING_UPDATE) {
                updateViewByCount(msg.arg1);
            }
        }
    };

    /**
     * 预加载刷新线程
     */
    class PreLoadingThread extends Thread {

        @Override
        public void run() {
            do {
                // Exits as soon as preloadView is null, so the thread must be started only after
                // the view is set.
                if (!canRemove()) {
                    break;
                }

                // 当前执行的次数
                totalCount++;
                Message msg = new Message();
                msg.what = MSG_TYPE_PRE_LOADING_UPDATE;
                msg.arg1 = totalCount;
                mainHandler.sendMessage(msg);

                SystemClock.sleep(runSpaceMs);

            } while (true);
        }
    }
}
