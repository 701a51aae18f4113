/*
 * Plays a full-screen frame animation after memory cleaning while counting the freed amount, taken
 * from the "memoryCleanNum" intent extra, down to zero with fading text. Both start on the first
 * window focus. When the frame animation reports onFinish, the time and amount are saved in
 * ConfigManager, the count is ended and the page closes with no transition. Back presses are
 * ignored, so the page closes only from onFinish.
 */
package cn.valnetia.gamemaster.ui;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.ConfigManager;
import cn.valnetia.gamemaster.ui.uiutils.FrameAnimationDrawable;

public class ActivityCleanRam extends ActivityBase implements FrameAnimationDrawable.FrameListener {

    private ImageView animationView;

    private FrameAnimationDrawable frameAnimation;

    /**
     * Keeps the animations from restarting, since window focus can be gained more than once.
     */
    private boolean animationStarted;

    private ValueAnimator countAnimator;

    private TextView memoryNumText;
    private TextView memoryUnitText;

    private int memoryCleanNum;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memory_clean);
        
        //布局延伸到整个屏幕（包括状态栏区域）
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        animationView = findViewById(R.id.back_animation);
        
        memoryUnitText = findViewById(R.id.memory_unit);
        memoryNumText = findViewById(R.id.memory_num);

        frameAnimation = new FrameAnimationDrawable(R.drawable.activity_memory_clear_animation, animationView);
        frameAnimation.setListener(this);

        // Defaults to 0 when the extra is missing, in which case no count animation runs.
        memoryCleanNum = getIntent().getIntExtra("memoryCleanNum", 0);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && !animationStarted) {
            animationStarted = true;
            frameAnimation.start();
            startMemoryCountAnimation();
        }
    }

    private void startMemoryCountAnimation() {
        // The positive check also keeps the alpha division below from dividing by zero. With 200
        // freed, a shown value of 50 gives alpha 50 / 200 = 0.25.
        if (memoryCleanNum > 0) {
            countAnimator = ValueAnimator.ofInt(memoryCleanNum,  0);
            countAnimator.setDuration(2000);
            countAnimator.setRepeatCount(0);
            countAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float f = (float) (int)animation.getAnimatedValue() / memoryCleanNum;
                    memoryNumText.setText(animation.getAnimatedValue().toString());
                    memoryNumText.setAlpha(f);
                    memoryUnitText.setAlpha(f);
                    // At the last frame the value is 0, and both texts are removed from the
                    // layout.
                    if(animation.getAnimatedFraction() >= 1.0f){
                        memoryNumText.setVisibility(View.GONE);
                        memoryUnitText.setVisibility(View.GONE);
                    }
                }
            });
            countAnimator.start();
        }
    }

    @Override
    public void onFinish() {

        ConfigManager.getInstance().setLastCleanRamTime(System.currentTimeMillis());
        ConfigManager.getInstance().setLastCleanRamValue(memoryCleanNum);
        frameAnimation.stop();
        // Ending a running count jumps it to its final frame, which hides both texts before the
        // page closes.
        if (countAnimator != null && countAnimator.isRunning()) {
            countAnimator.end();
        }
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {

    }
}
