/*
 * Shows a reminder screen for a VIP membership that is about to run out. onCreate reads the number
 * of days left from the launching intent, and updateRemindView fills in the message, picks the
 * image and wires the two buttons. Every button click and every back press sends a statistic event
 * tagged with the user's choice.
 */
package cn.valnetia.gamemaster.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.statistic.Statistic;
import cn.valnetia.gamemaster.ui.exchange.ActivityExchangeCenter;
import cn.valnetia.gamemaster.ui.store.ActivityVip;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

/**
 * VIP会员即将到期提醒界面
 */
public class ActivityVipExpireRemind extends ActivityBase implements View.OnClickListener{
    private ImageView expireImage;
    private TextView expireTimeText;
    private TextView vipCenterButton;
    private TextView exchangeCenterButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_expire_remind);
        Intent intent = getIntent();
        // A missing extra gives 0. The text then shows 0, neither branch below runs, and no image
        // or entry event follows.
        final int dayBeforeVipExpire = intent.getIntExtra("cn.valnetia.gamemaster.day_befor_vip_expire", 0);
        updateRemindView(dayBeforeVipExpire);
    }

    private void updateRemindView(int dayBeforeVipExpire){

        vipCenterButton = findViewById(R.id.text_button_to_vip_center);
        exchangeCenterButton = findViewById(R.id.text_button_to_exchange_center);
        expireImage = findViewById(R.id.img_stub_vip_expire_remind);
        expireTimeText = findViewById(R.id.vip_expire_time_text);
        // The string resource is a format pattern that takes the day count, so an extra of 2 puts
        // 2 into the shown sentence.
        String text = String.format(getString(R.string.activity_vip_expired_remind),dayBeforeVipExpire);
        expireTimeText.setText(text);
        setTitle(R.string.label_vip_will_be_expire);
        // Only counts 1 and 2 change the image and report an entry event, labelled "smallprompt"
        // and "notification" respectively. Any other count keeps the layout's own image and
        // reports nothing.
        if(dayBeforeVipExpire == 1){
            Statistic.reportEvent(this, Statistic.Event.SERVICE_VIPEXPIRED_IN,"smallprompt");
            expireImage.setImageResource(R.drawable.vip_expired_one_day_pic);
        } else if(dayBeforeVipExpire == 2){
            Statistic.reportEvent(this, Statistic.Event.SERVICE_VIPEXPIRED_IN,"notification");
            expireImage.setImageResource(R.drawable.vip_expired_two_day_pic);
        }

        vipCenterButton.setOnClickListener(this);
        exchangeCenterButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Each branch reports the click before starting the next screen. Clicks from any other
        // view id are ignored.
        switch (v.getId()){
            case R.id.text_button_to_vip_center:
                Statistic.reportEvent(this, Statistic.Event.SERVICE_VIPEXPIRED_CLICK,"vipcenter");
                // The VIP page also gets a string naming this screen, while the exchange center
                // below is started without one.
                UiUtils.startActivityFrom(this, ActivityVip.class,"from_activity_vip_expire_remind");
                break;
            case R.id.text_button_to_exchange_center:
                Statistic.reportEvent(this, Statistic.Event.SERVICE_VIPEXPIRED_CLICK,"points");
                UiUtils.startActivity(this, ActivityExchangeCenter.class);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The event is sent after the superclass has handled back, so it is reported even while
        // the activity is finishing.
        Statistic.reportEvent(this, Statistic.Event.SERVICE_VIPEXPIRED_CLICK,"back");
    }
}
