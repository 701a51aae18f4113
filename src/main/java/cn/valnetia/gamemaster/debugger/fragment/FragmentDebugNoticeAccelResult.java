/*
 * Debug screen that shows an acceleration-result notification on demand. Tapping the send button
 * picks a random game from GameManager and passes the time typed into the text field, parsed as an
 * int, to AccelNotifier.
 */
package cn.valnetia.gamemaster.debugger.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.app.AccelNotifier;
import cn.valnetia.gamemaster.app.AppInfo;
import cn.valnetia.gamemaster.app.GameManager;

public class FragmentDebugNoticeAccelResult extends Fragment {
    private EditText editAccelTime;

    /**
     * Empty, null or non-int text gives -1; any other text is parsed as a decimal int.
     */
    private int parseAccelTime(String text) {
        if (!TextUtils.isEmpty(text)) {
            try {
                // Examples: "12" gives 12 and "-5" gives -5. Text such as " 12" or "abc" throws
                // NumberFormatException and gives -1.
                return Integer.valueOf(text);
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        return -1;
    }

    private void initView(View view) {
        this.editAccelTime = view.findViewById(R.id.debug_edit_acceltime);
        view.findViewById(R.id.debug_button_send_notice).setOnClickListener(this.sendNoticeListener);
    }

    private final View.OnClickListener sendNoticeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.debug_button_send_notice) {
                sendNotice();
            }
        }
    };

    protected void sendNotice() {
        AppInfo randomGame = GameManager.getInstance().getRandomGame();
        // With no game available the tap does nothing and shows no message.
        if (randomGame != null) {
            int time = parseAccelTime(this.editAccelTime.getText().toString());
            // The parsed time goes through unchanged, including the -1 fallback. The second
            // argument is always 45.
            AccelNotifier.showAccelResultNotice(time, 45, randomGame);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_debugger_notice_accel_result, container, false);
        // initView must run on the inflated layout before any click, since sendNotice reads
        // editAccelTime.
        this.initView(view);
        return view;
    }
}
