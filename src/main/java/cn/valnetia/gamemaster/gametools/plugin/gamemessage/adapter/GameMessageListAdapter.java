/*
 * Shows message entries as a vertical list of rows, each showing its Chinese text, and turns a row
 * tap into sending that message. A tap goes from the holder's click listener through
 * onMessageClicked to applyMessageText. That method logs an analytics event with the Chinese text,
 * resets the shared GameMessageManager, commits settings and reads the list language. After 50 ms
 * on the main thread it sends either the English or the Chinese text. The language is read at tap
 * time, so switching it during the delay does not change what is sent.
 */
package cn.valnetia.gamemaster.gametools.plugin.gamemessage.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.gametools.plugin.gamemessage.GameMessageManager;
import cn.valnetia.gamemaster.gametools.plugin.gamemessage.data.GameMessageConfig;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;

import java.util.ArrayList;
import java.util.List;

public class GameMessageListAdapter extends RecyclerView.Adapter<GameMessageListAdapter.BaseViewHolder> {

    /**
     * The adapter's own copy of the entries, filled once in the constructor; later changes to the
     * caller's list are not seen here.
     */
    private final List<GameMessageConfig.MsgDetail> items = new ArrayList<>();

    /**
     * The list must be non-null, since addAll on null throws.
     */
    public GameMessageListAdapter(List<GameMessageConfig.MsgDetail> list) {
        this.items.addAll(list);
    }

    static void onMessageClicked(GameMessageConfig.MsgDetail item) {
        applyMessageText(item);
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        private GameMessageConfig.MsgDetail message;

        public BaseViewHolder(@NonNull final View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.text_message);

            // The listener reads the message field at click time, so a recycled holder sends
            // whichever entry was bound to it last.
            itemView.setOnClickListener(v -> BaseViewHolder.this.onItemClicked(v));
        }

        private void onItemClicked(View v) {
            GameMessageListAdapter.onMessageClicked(message);
        }

        public void bind(final GameMessageConfig.MsgDetail message) {
            // A null entry leaves the holder's previous text and message in place.
            if (message == null) {
                return;
            }
            this.message = message;
            textView.setText(message.getMsgCn());
        }

    }

    @Override
    public void onBindViewHolder(@NonNull final BaseViewHolder holder, final int position) {
        holder.bind(items.get(position));
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        final View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_game_message_list, parent, false);
        final GameMessageListAdapter.BaseViewHolder holder = new BaseViewHolder(v);
        return holder;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    private static void applyText(GameMessageManager manager, int language, GameMessageConfig.MsgDetail item) {
        // Language 0 selects English; every other value, including 1, selects Chinese.
        String text = (language == 0) ? item.getMsgEn() : item.getMsgCn();
        manager.sendText(text);
    }

    private static void applyMessageText(final GameMessageConfig.MsgDetail item) {
        SensorsStatistic.trackEventWithProperty("app_message_tool_text_click",
                "text_content",
                item.getMsgCn());
        GameMessageManager manager = GameMessageManager.getInstance();
        // The manager is refreshed and cleared and settings are committed before the language is
        // read, all on the caller's thread and before the delayed send.
        manager.refresh();
        manager.clearState();
        AppSettings.getInstance().commit();
        final int language = AppSettings.getInstance().getGameMessageListLanguage();
        // Posts the send 50 ms later on the main thread; the manager, language and item are
        // captured now.
        MainThreadHandler.getInstance().postDelayed(() -> applyText(manager, language, item), 50);
    }

}
