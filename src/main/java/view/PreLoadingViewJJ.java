/*
 * Shows a four-dot spinner over the activity and, after a minimum show time, starts the web game
 * and switches to it. initView inflates the spinner, gives each dot its drawable and starts the
 * tick thread. Each tick may spin one dot, and at tick 25 the game URL is opened in the web view.
 * After that a status text changes as the wait grows.
 */
package view;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.egreter.wkjw.R;

import main.MainActivity;

import utils.Constants;

public class PreLoadingViewJJ extends PreLoadingView {

    /**
     * 构造方法
     *
     * @param activity
     */
    public PreLoadingViewJJ(MainActivity activity) {
        super(activity);
    }

    // 4个小点
    private int[] imgIDs = new int[]{R.id.widget0, R.id.widget1, R.id.widget2, R.id.widget3};
    /**
     * Paired by position with imgIDs; both need four entries, since updateViewByCount uses indexes
     * 0 to 3.
     */
    private int[] imgResources = new int[]{R.drawable.img_progress_0, R.drawable.img_progress_1, R.drawable.img_progress_2, R.drawable.img_progress_3};

    @Override
    public void initView(boolean needShowText) {
        this.initView();
        // Runs after initView, which hides the jkg text, so the text ends up visible only when
        // asked for.
        if (needShowText) {
            TextView text = this.mainActivity.findViewById(R.id.jkg);
            text.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initView() {
        // 4个小点
        preloadView = LayoutInflater.from(this.mainActivity).inflate(R.layout.pre_loading_jj, null);
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        fl.gravity = Gravity.CENTER;
        this.mainActivity.addContentView(preloadView, fl);

        // 依次设置初始图片
        ImageView imgView = null;
        for (int i = 0; i < imgIDs.length; i++) {
            imgView = this.mainActivity.findViewById(imgIDs[i]);
            imgView.setBackgroundResource(imgResources[i]);
        }

        // Started after preloadView is set, or the thread would stop on its first check; a Thread
        // can be started only once, so initView may run only once per object.
        plt.start();

        TextView text = this.mainActivity.findViewById(R.id.jkg);
        text.setVisibility(View.INVISIBLE);
    }

    @Override
    public void updateViewByCount(int runTimes) {
        // 图片动画
        int tempRunTimes = runTimes % 30;
        // Only ticks 0, 4, 8 and 12 of each cycle map to dots 0 to 3, so the dots start spinning
        // 0.4 s apart and repeat about every 3 s.
        int index = 0;
        if (tempRunTimes % 4 == 0) {
            index = tempRunTimes / 4;
        } else {
            index = -1;
        }

        if (index >= 0 && index <= 3) {
            ImageView jjImg = this.mainActivity.findViewById(imgIDs[index]);

            // 设置动画
            Animation animation = new RotateAnimation(0.0f, -1080.0f, Animation.RELATIVE_TO_SELF
                    , 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            // Keeps the dot at its final angle after the three counter-clockwise turns over 1.5 s.
            animation.setFillAfter(true);
            animation.setDuration(1500);
            animation.setRepeatCount(0);
            animation.setInterpolator(new DecelerateInterpolator());

            if (jjImg != null) {
                jjImg.startAnimation(animation);
            }
        }

        if (this.createWebViewCount > 0) {
            TextView text = this.mainActivity.findViewById(R.id.textview);
            // The gap counts ticks since the web view was created; with createWebViewCount 25 and
            // runTimes 130 it is 105, above 75, so the initializing text shows. Past 325 the text
            // is no longer changed and the last message stays.
            if (runTimes - this.createWebViewCount <= 325) {
                if (runTimes - this.createWebViewCount > 225) {
                    if (text != null) {
                        text.setText("请确保网络流畅，耐心等待\n或者联系QQ:123456789解决");
                    }
                } else if (runTimes - this.createWebViewCount > 175) {
                    if (text != null) {
                        text.setText("正努力进入游戏，请确保网络流畅...");
                    }
                } else if (runTimes - this.createWebViewCount > 125) {
                    if (text != null) {
                        text.setText("正在进入游戏，请稍等...");
                    }
                } else if (runTimes - this.createWebViewCount > 75) {
                    if (text != null) {
                        text.setText("正在初始化，请耐心等待...");
                    }
                }
            }

        } else { // 动画显示2.5秒
            if (runTimes >= 25) {
                // createWebViewCount is still 0 here, so this branch runs once: the tick stored
                // below is at least 25 and never 0 again.
                this.mainActivity.gameView.createWebViewAndGotoUrl(Constants.getGotoUrl(true));

                if (this.createWebViewCount == 0) {
                    this.createWebViewCount = runTimes;
                }

                this.minLoadComplete = true;
                this.mainActivity.goToGameView();
            }
        }
    }
}
