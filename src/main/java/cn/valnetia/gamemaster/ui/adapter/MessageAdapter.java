/*
 * Renders message-center entries as list rows, choosing one of two row layouts per item: contract
 * messages get a renewal notice built from contract type, deduction date and fee, while others get
 * a title, a comment and an icon picked by message type. getView inflates a new row and a new
 * holder on each call and binds it at once, so convertView is never reused. Both holders share
 * MessageTimeFormatter, which turns a timestamp into a label: seconds, minutes or hours for today,
 * a yesterday or day-before pattern, or month/day otherwise. A null message list yields zero rows.
 */
package cn.valnetia.gamemaster.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.message.MessageCenter;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.dalvolin.common.utils.AppContextProvider;
import com.dalvolin.common.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@SuppressLint("DefaultLocale")
public class MessageAdapter extends BaseAdapter {

  @SuppressLint("DefaultLocale")
  private static class MessageTimeFormatter {
    /**
     * Example: a timestamp 2.5 hours ago today gives the hour string with 2, from integer
     * division; one 500 ms ago gives 1 second because of the max with 1.
     */
    public static String formatTime(long timeMills) {
      Calendar calendar = TimeUtils.toCalendar(timeMills);
      long nowMills = System.currentTimeMillis();
      // A timestamp at or after now gets month/day, so negative differences never reach the
      // relative formats.
      if (nowMills <= timeMills) {
        // 未来时间取 月/日格式
        return formatDate(calendar);
      }
      // The day branch is chosen from the difference of TimeUtils day numbers, not from elapsed
      // milliseconds.
      int dayDiff = TimeUtils.getTodayDayNumber() - TimeUtils.getDayNumber(calendar);
      if (dayDiff == 0) {
        // 当天，根据毫秒差异，取小时、分钟或秒格式
        long diff = nowMills - timeMills;
        if (diff >= 3600 * 1000L) {
          return String.format(UiUtils.getStringById(null, R.string.message_adapter_hour), (diff  / (3600 * 1000L)));
        }
        if (diff >= 60 * 1000L) {
          return String.format(UiUtils.getStringById(null, R.string.message_adapter_minute), (diff / (60 * 1000L)));
        }
        return String.format(UiUtils.getStringById(null, R.string.message_adapter_second), Math.max(1L, (diff / 1000L)));
      }
      // Yesterday and the day before use resource strings as SimpleDateFormat patterns, so those
      // strings must be valid patterns with any literal text quoted.
      if (dayDiff == 1) {
        // 昨天
        return formatWithPattern(calendar, UiUtils.getStringById(null, R.string.message_adapter_yesterday));
      }
      if (dayDiff == 2) {
        // 前天
        return formatWithPattern(calendar,UiUtils.getStringById(null, R.string.message_adapter_before_yesterday));
      }
      // Three or more days ago falls back to month/day.
      return formatDate(calendar);
    }

    private static String formatDate(Calendar calendar) {
      return formatWithPattern(calendar, "MM/dd");
    }

    private static String formatWithPattern(Calendar calendar, String pattern) {
      // Formats with the device default locale.
      return new SimpleDateFormat(pattern, Locale.getDefault()).format(calendar.getTime());
    }
  }


  private final LayoutInflater inflater;
  private final List<MessageCenter.Message2> messages;

  public MessageAdapter(Context context, List<MessageCenter.Message2> messages) {
    this.messages = messages;
    this.inflater = LayoutInflater.from(context);
  }

  @Override
  public int getCount() {
    return this.messages == null ? 0 : this.messages.size();
  }

  @Override
  public Object getItem(int position) {
    return this.messages == null ? null : this.messages.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    final MessageCenter.Message2 message = (MessageCenter.Message2) this.getItem(position);
    // A null entry returns whatever recycled view was passed in, which may itself be null.
    if (message == null) {
      return convertView;
    }
    MessageViewHolder vh;
    boolean isContract = message.isContract();
    if (isContract) {
      convertView = this.inflater.inflate(R.layout.item_message_contract, parent, false);
      vh = new ContractViewHolder(convertView);
    } else {
      convertView = this.inflater.inflate(R.layout.item_message, parent, false);
      vh = new MessageViewHolder(convertView);
    }
    vh.bindItem(message);
    return convertView;
  }

  private static class MessageViewHolder {

    private ImageView flagView;
    private TextView titleView;
    private TextView timeView;
    private TextView commentView;
    private View redPoint;

    /**
     * Leaves every view null, so bindItem on such a holder sets nothing; ContractViewHolder's
     * constructor calls this one implicitly and fills its own fields instead.
     */
    public MessageViewHolder() {

    }

    public MessageViewHolder(@Nullable View view) {
      if (view != null) {
        flagView = view.findViewById(R.id.img_flag);
        titleView = view.findViewById(R.id.text_title);
        timeView = view.findViewById(R.id.text_time);
        commentView = view.findViewById(R.id.text_comment);
        redPoint = view.findViewById(R.id.red_point);
      }
    }

    /**
     * Each view is null-checked, so a layout lacking any of the ids still binds the rest.
     */
    void bindItem(@NonNull MessageCenter.Message2 message) {
      if (titleView != null) {
        titleView.setText(message.title);
      }
      if (commentView != null) {
        // Type 4 shows the message's extra text; every other type shows a fixed prompt.
        if (4 == message.type) {
          commentView.setText(message.extra);
        } else {
          commentView.setText(R.string.click_to_view);
        }
      }
      if (flagView != null) {
        int resId;
        // Type 7 gets the notice icon, every other type the message icon.
        if (7 == message.type) {
          resId = R.drawable.notice_icon;
        } else {
          resId = R.drawable.message_icon;
        }
        flagView.setImageResource(resId);
      }
      // 显示是否阅读
      if (redPoint != null) {
        redPoint.setVisibility(message.isRead() ? View.GONE : View.VISIBLE);
      }
      if (timeView != null) {
        timeView.setText(MessageTimeFormatter.formatTime(message.time));
      }
    }
  }

  /**
   * Looks up its own views by the same ids and overrides bindItem, so the inherited fields stay
   * null and unused.
   */
  private static final class ContractViewHolder extends MessageViewHolder {
    private ImageView contractFlagView;
    private TextView contractTitleView;
    private TextView contractTimeView;
    private TextView contractCommentView;
    private View contractRedPoint;

    public ContractViewHolder(@Nullable View view) {
      if (view != null) {
        contractFlagView = view.findViewById(R.id.img_flag);
        contractTitleView = view.findViewById(R.id.text_title);
        contractTimeView = view.findViewById(R.id.text_time);
        contractCommentView = view.findViewById(R.id.text_comment);
        contractRedPoint = view.findViewById(R.id.red_point);
      }
    }

    private Spanned buildRenewText(@NonNull MessageCenter.Message2 message) {
      String contractType = message.getContractType();
      String renewType = AppContextProvider.getContext().getResources().getString(R.string.auto_renew_month);
      // Only the exact value "season" switches to the season wording; any other value, including
      // null, keeps the monthly wording.
      if (TextUtils.equals("season", contractType)) {
        renewType = AppContextProvider.getContext().getResources().getString(R.string.auto_renew_season);
      }
      // The notice resource is filled with the renew wording, the deduction date as yyyy-MM-dd and
      // the fee, then parsed as HTML so markup in the resource becomes styled text.
      return Html.fromHtml(
          AppContextProvider.getContext().getResources().getString(R.string.notice_renew, renewType,
              TimeUtils.format(message.getDeductTimeMills(), "yyyy-MM-dd"), message.getDeductFee()));
    }

    @Override
    void bindItem(@NonNull MessageCenter.Message2 message) {
      if (contractTitleView != null) {
        contractTitleView.setText(message.title);
      }
      if (contractCommentView != null) {
        contractCommentView.setText(buildRenewText(message));
      }
      if (contractFlagView != null) {
        // Contract rows always use the notice icon, whatever the message type.
        contractFlagView.setImageResource(R.drawable.notice_icon);
      }
      // 显示是否阅读
      if (contractRedPoint != null) {
        contractRedPoint.setVisibility(message.isRead() ? View.GONE : View.VISIBLE);
      }
      if (contractTimeView != null) {
        contractTimeView.setText(MessageTimeFormatter.formatTime(message.time));
      }
    }
  }
}
