/*
 * Shows a debug list of name/value rows about the device, display, current user, app build and
 * network. The rows are built once when the view is created. A long press on a row copies its
 * value to the clipboard. An IP-info query runs at the same time; its callback posts an update to
 * the UI thread. That update stores the result in the fragment and refreshes the adapter, and the
 * "Smart DNS" row reads the stored result each time it is bound.
 */
package cn.valnetia.gamemaster.debugger;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.R;

import com.brisario.viewcommon.utils.ToastUtil;
import com.dalvolin.common.CommonUtils;
import com.dalvolin.common.msg.MessageUserId;
import com.dalvolin.common.net.IpInfoService;
import com.dalvolin.common.net.NetworkMonitor;
import com.dalvolin.common.utils.DeviceUtils;
import com.dalvolin.common.utils.RegionUtils;
import com.dalvolin.common.utils.StringUtils2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FragmentDebug00 extends BaseDebugFragment {

    /**
     * Stays null until the IP-info callback delivers a result. It is written only on the UI
     * thread, inside UpdateAdapterTask.
     */
    private IpInfoService.Result netResult;

    private InfoAdapter adapter;
    private ListView listView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_debug_00;
    }

    @Override
    protected void initView(View parent) {
        List<InfoItem> infoItems = buildInfoItems(parent.getContext());
        listView = parent.findViewById(R.id.listview);
        adapter = new InfoAdapter(parent.getContext(), infoItems);
        listView.setAdapter(adapter);
        // The result goes to a listener that holds the fragment weakly. When it arrives, it
        // updates the list through UpdateAdapterTask.
        IpInfoService.queryIpInfo(parent.getContext(), null, 2, new NetResultListener(this), null, NetworkMonitor.getInstance().getCurrentNetwork());
    }

    /**
     * Values are captured once here, in the order shown, except for the Smart DNS row, which
     * computes its value each time it is bound.
     */
    private List<InfoItem> buildInfoItems(Context context) {
        List<InfoItem> result = new ArrayList<>(32);
        {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            // Pixels and dpi are shown as width, height; the dpi values use two decimals.
            String value = String.format(Locale.getDefault(), "%d, %d", displayMetrics.widthPixels, displayMetrics.heightPixels);
            result.add(new InfoItem("pixels", value));
            value = String.format(Locale.getDefault(), "%.2f, %.2f", displayMetrics.xdpi, displayMetrics.ydpi);
            result.add(new InfoItem("dpi", value));
            value = Float.toString(displayMetrics.density);
            result.add(new InfoItem("Density", value));
            value = Integer.toString(displayMetrics.densityDpi);
            result.add(new InfoItem("DensityDPI", value));
        }
        {
            MessageUserId userId = MessageUserId.getCurrent();
            result.add(new InfoItem("UserId", userId.userId));
            result.add(new InfoItem("ServiceId", userId.serviceId));
            result.add(new InfoItem("UserStatus", Integer.toString(userId.userStatus)));
        }
        {
            String name = context.getString(R.string.debugger_device_id);
            // This row is added with an empty value.
            result.add(new InfoItem(name, ""));
        }
        {
            String name = context.getString(R.string.debugger_android_version);
            String value = Integer.toString(Build.VERSION.SDK_INT);
            result.add(new InfoItem(name, value));
        }
        {
            String name = context.getString(R.string.debugger_app_version);
            // The version name is followed by the version code in parentheses.
            String value = String.format("%s (%d)", RegionUtils.getVersionName(context), RegionUtils.getVersionCode(context));
            result.add(new InfoItem(name, value));
        }
        {
            String name = context.getString(R.string.debugger_publish_channel);
            String value = DeviceUtils.getChannel(context);
            result.add(new InfoItem(name, value));
        }
        {
            // Fixed text values, shown exactly as written.
            result.add(new InfoItem("APP", "fc93160ae9d0e138816907dacb14577fa9bca5c3"));
            result.add(new InfoItem("Build Time", "20251222_155508"));
        }
        {
            // Overriding getValue makes this row read netResult each time it is bound. After the
            // query result is stored and the adapter is notified, the row shows the new text.
            result.add(new InfoItem("Smart DNS", null) {
                @Override
                public String getValue() {
                    return StringUtils2.toStringOrNull(netResult);
                }
            });
        }
        {
            String info = DeviceUtils.getDeviceInfo(context);
            result.add(new InfoItem("Info", info));
        }
        return result;
    }

    /**
     * 配置信息条目
     */
    private static class InfoItem {

        public final String name;
        /**
         * Private, and read only through getValue, so a subclass can supply its value dynamically.
         */
        private final String value;

        InfoItem(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }
    }

    private static class InfoAdapter extends BaseAdapter {

        private static class InfoViewHolder {

            final TextView nameView;
            final TextView valueView;

            InfoViewHolder(@NonNull TextView nameView, @NonNull TextView valueView) {
                this.nameView = nameView;
                this.valueView = valueView;
            }
        }

        private final List<InfoItem> items;
        private final LayoutInflater inflater;
        private final Context appContext;
        private final int evenColor;
        private final int oddColor;

        InfoAdapter(Context context, List<InfoItem> items) {
            this.items = items;
            inflater = LayoutInflater.from(context);
            // Kept for the string lookup in the long-click listener.
            appContext = context.getApplicationContext();
            Resources res = context.getResources();
            // Both row colours are resolved once here rather than in every getView call.
            evenColor = res.getColor(R.color.white);
            oddColor = res.getColor(R.color.color_F3F2F7);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int index, View convertView, ViewGroup parent) {
            InfoViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.fragment_debug_00_listitem, parent, false);
                TextView nameView = convertView.findViewById(R.id.text_name);
                TextView valueView = convertView.findViewById(R.id.text_value);
                holder = new InfoViewHolder(nameView, valueView);
                convertView.setTag(holder);
                // Attached only when a row view is first inflated. The holder is read from the tag
                // at click time, so a recycled view copies the value of whichever row it currently
                // shows.
                convertView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        InfoViewHolder holder = (InfoViewHolder) v.getTag();
                        String textToCopy = holder.valueView.getText().toString();
                        Context context = v.getContext();
                        final ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        // If there is no clipboard service, nothing is copied and no toast is
                        // shown, but the long press is still consumed.
                        if (clipboard != null) {
                            ClipData clipData = ClipData.newPlainText(null, textToCopy);
                            clipboard.setPrimaryClip(clipData);
                            String msg = String.format(appContext.getString(R.string.debugger_has_pasted_to_clipper), textToCopy);
                            ToastUtil.showToast(msg);
                        }

                        return true;
                    }
                });
            } else {
                holder = (InfoViewHolder) convertView.getTag();
            }
            InfoItem item = items.get(index);
            holder.nameView.setText(item.name);
            holder.valueView.setText(item.getValue());
            int color;
            // Rows alternate by index parity: index 0, 2, … use the even colour, and 1, 3, … use
            // the odd colour.
            if ((index & 1) == 0) {
                color = evenColor;
            } else {
                color = oddColor;
            }
            convertView.setBackgroundColor(color);
            return convertView;
        }
    }

    private static class NetResultListener implements IpInfoService.Callback {

        /**
         * A weak reference, so a pending query does not keep the fragment alive. If the fragment
         * has been collected, the result is dropped.
         */
        private final WeakReference<FragmentDebug00> debugRef;

        NetResultListener(FragmentDebug00 debug) {
            this.debugRef = new WeakReference<>(debug);
        }

        @Override
        public void onResult(Object key, IpInfoService.Result result) {
            FragmentDebug00 debug = debugRef.get();
            if (debug != null) {
                // Results equal to the one already stored are ignored, which avoids needless
                // refreshes.
                if (!CommonUtils.isEqual(debug.netResult, result)) {
                    // Posting to the list view moves the field write and the adapter refresh onto
                    // the UI thread.
                    debug.listView.post(new UpdateAdapterTask(debug, result));
                }
            }
        }

        private static class UpdateAdapterTask implements Runnable {

            /**
             * A strong reference, held only from posting until the task runs.
             */
            private final FragmentDebug00 debug;
            private final IpInfoService.Result result;

            private UpdateAdapterTask(@NonNull FragmentDebug00 debug, IpInfoService.Result result) {
                this.debug = debug;
                this.result = result;
            }

            @Override
            public void run() {
                // The field is set before notifying, so the rebinding Smart DNS row reads the new
                // result.
                debug.netResult = result;
                debug.adapter.notifyDataSetChanged();
            }
        }
    }

}
