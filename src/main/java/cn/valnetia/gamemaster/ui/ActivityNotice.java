/*
 * Shows one notice from the message center. onCreate resolves the notice from a numeric id passed
 * as a string extra and finishes if none is found. bindNotice then sets a shortened title and, by
 * content type, inflates one of three ViewStubs: text, image, or text plus image plus an action
 * button. That button appears only for suitable turn types. It jumps to the target through
 * AdJumper while the notice is still active, and otherwise shows a toast and closes the screen.
 */
package cn.valnetia.gamemaster.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ad.AdJumper;
import cn.valnetia.gamemaster.bean.Notice;
import cn.valnetia.gamemaster.bean.NoticeContent;
import cn.valnetia.gamemaster.message.MessageCenter;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.statistic.UmengStatistic.StatisticEvent;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.brisario.viewcommon.utils.DisplayUtil;
import com.brisario.viewcommon.utils.ToastUtil;
import com.dalvolin.common.DalvolinLog;

public class ActivityNotice extends ActivityBase {

    /**
     * Horizontal margin subtracted from the screen width for images. With the fixed ratio, the
     * height is 0.46 of the resulting width.
     */
    private static final float IMAGE_MARGIN_DP = 56f;
    private static final double IMAGE_ASPECT_RATIO = 0.46;

    /**
     * Indexed by contentType - 1: 1 is text, 2 is image and 3 is mixed.
     */
    private final int[] stubIds = { R.id.stub_text, R.id.stub_img, R.id.stub_mix };
    private String contentTitle;
    private String noticeTitle;
    private String contentUrl;
    private String contentText;
    private String targetUrl;
    /**
     * -1 means not set. It stays -1 when the content is absent or its value fails to parse.
     */
    private int contentType = -1;
    private int turnType = -1;

    @Nullable
    private Notice getNoticeFromIntent() {
        // A missing extra or a non-numeric id yields null, which makes onCreate finish.
        String idText = getIntent().getStringExtra("cn.valnetia.gamemaster.intent.from.which");
        if (idText != null) {
            int id;
            try {
                id = Integer.parseInt(idText);
            } catch (NumberFormatException e) {
                DalvolinLog.error("", "", e);
                return null;
            }
            // The id finds a message, and the notice for that message is fetched from the same
            // store.
            MessageCenter.Message2 message = MessageCenter.getInstance().getStore().findById(id);
            return MessageCenter.getInstance().getStore().findNoticeOf(message);
        }
        return null;
    }

    private void bindNotice(@NonNull Notice notice) {
        noticeTitle = notice.getTitle();
        if (TextUtils.isEmpty(noticeTitle)) {
            noticeTitle = getString(R.string.title_activity_notice);
        }
        // Titles longer than 9 characters are cut: a 12-character title shows its first 9
        // characters followed by ...
        setTitle(noticeTitle.length() > 9 ? noticeTitle.substring(0, 9) + "..." : noticeTitle);
        NoticeContent content = notice.getContent();
        if (content != null) {
            String contentTypeText = content.getContentType();
            String turnTypeText = content.getTurnType();
            contentTitle = content.getContentTitle();
            contentUrl = content.getUrl();
            contentText = content.getText();
            targetUrl = content.getTargetUrl();
            // finish() does not end this method. After a parse failure binding continues with
            // contentType still -1, so no stub is inflated.
            try {
                contentType = Integer.parseInt(contentTypeText);
            } catch (NumberFormatException e) {
                finish();
                DalvolinLog.error("", "", e);
            }
            // An empty turn type leaves turnType at -1, which hides the mixed layout's button.
            if (!TextUtils.isEmpty(turnTypeText)) {
                try {
                    turnType = Integer.parseInt(turnTypeText);
                } catch (NumberFormatException e) {
                    finish();
                    DalvolinLog.error("", "", e);
                }
            }
        }

        TextView titleText = findViewById(R.id.text_notice_title);
        titleText.setText(contentTitle);
        // Only types 1 to 3 inflate a stub; any other value shows just the title.
        if (contentType > 0 && contentType < 4) {
            ((ViewStub) findViewById(stubIds[contentType - 1])).inflate();
            if (contentType == 1) {
                TextView textView = findViewById(R.id.text_notice_content);
                textView.setText(contentText);
            } else if (contentType == 2) {
                ImageView img = findViewById(R.id.img_notice);
                // The image-only layout keeps the computed width and wraps its height, while the
                // mixed layout fixes the height by ratio.
                adjustImageSize(img, false);
                loadImage(img, contentUrl);
            } else if (contentType == 3) {
                TextView textView = findViewById(R.id.text_notice_content_mix);
                textView.setText(contentText);
                ImageView img = findViewById(R.id.img_notice_mix);
                adjustImageSize(img, true);
                loadImage(img, contentUrl);
                Button button = findViewById(R.id.btn_notice_mix);
                button.setVisibility(shouldShowMixButton() ? View.VISIBLE : View.GONE);
                button.setOnClickListener((View view) -> onMixButtonClick(notice, view));
            }
        }
    }

    private void onMixButtonClick(Notice notice, View view) {
        UmengStatistic.sendEvent(this, StatisticEvent.EVENT_NEWS_GO_CLICK, noticeTitle);
        // Whether the notice is still active is checked when the button is clicked, not when the
        // page was built.
        if (MessageCenter.isActive(notice)) {
            AdJumper.jumpTo(this, turnType, targetUrl, noticeTitle, false, 0);
        } else {
            ToastUtil.showStringResToast(R.string.text_message_invalid);
            finish();
        }
    }

    private boolean shouldShowMixButton() {
        // Hidden when no turn type was given. Types 6 and 7 also need a non-empty target URL, and
        // any other type shows the button.
        if (turnType == -1) {
            return false;
        }
        if (turnType == 6 || turnType == 7) {
            return !TextUtils.isEmpty(targetUrl);
        }
        return true;
    }

    private void loadImage(ImageView imageView, String url) {
        Drawable drawable = getResources().getDrawable(R.drawable.message_pic);
        // An empty URL shows the default picture directly. Otherwise the trimmed URL is loaded
        // with that picture as both placeholder and error image, and RuntimeExceptions from Glide
        // are swallowed, leaving the view as it was.
        if (TextUtils.isEmpty(url)) {
            imageView.setImageDrawable(drawable);
        } else {
            RequestOptions options = new RequestOptions().placeholder(drawable).error(drawable);
            try {
                Glide.with(this).load(url.trim()).apply(options).into(imageView);
            } catch (RuntimeException ignore) {}
        }
    }

    private void adjustImageSize(ImageView imageView, boolean fixRatio) {
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        // Width is the screen width minus 56 dp in pixels. For example, 1080 px at density 3 gives
        // 1080 - 168 = 912, and with the fixed ratio the height is (int)(912 * 0.46) = 419.
        layoutParams.width = DisplayUtil.getScreenWidth(this, false) - DisplayUtil.dpToPx(this, IMAGE_MARGIN_DP);
        if (fixRatio) {
            layoutParams.height = (int)(layoutParams.width * IMAGE_ASPECT_RATIO);
        } else {
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        imageView.setLayoutParams(layoutParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        // A null notice closes the screen before anything is bound.
        Notice notice = getNoticeFromIntent();
        if (notice == null) {
            finish();
            return;
        }
        bindNotice(notice);
    }

}
