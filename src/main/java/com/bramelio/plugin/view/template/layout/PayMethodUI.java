/*
 * Builds the cashier page's whole view tree in code from the order fields and the server's channel
 * list. setAdatpter must be called before generateUiTemplate, because the header and the channel
 * rows take their listeners from the adapter. generateUiTemplate keeps the root it builds for
 * getRootLayout.
 */
package com.bramelio.plugin.view.template.layout;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramelio.plugin.conf.code.TRANS_TYPE;
import com.bramelio.plugin.view.PayChannelView;
import com.bramelio.plugin.view.template.item.channel.PayChannel;

/**
 * The cashier page, built in code: a header, the order and one row per channel the server offers
 * (channelDispOrder: channel codes separated by commas, in display order).
 */
public class PayMethodUI {
    /**
     * rowParams scales this by the screen density, e.g. 52 × 2.0 gives 104 px.
     */
    private static final int ROW_HEIGHT_DP = 52;

    /**
     * Not final, so releaseViewResource can drop the reference.
     */
    private Activity activity;
    private final String mhtName;
    private final String mhtOrderNo;
    private final String mhtOrderName;
    private final String mhtOrderAmt;
    private final String channelDispOrder;
    private BasePayMethodAdapter adapter;
    private LinearLayout rootLayout;

    public PayMethodUI(Activity activity, String mhtName, String mhtOrderNo, String mhtOrderName,
                       String mhtOrderAmt, String channelDispOrder) {
        this.activity = activity;
        this.mhtName = mhtName;
        this.mhtOrderNo = mhtOrderNo;
        this.mhtOrderName = mhtOrderName;
        this.mhtOrderAmt = mhtOrderAmt;
        this.channelDispOrder = channelDispOrder;
    }

    public void setAdatpter(BasePayMethodAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * @param clickable whether the channel rows take clicks
     */
    public LinearLayout generateUiTemplate(HeaderType headerType, boolean clickable) {
        // Each call builds a fresh root and replaces the one getRootLayout returns.
        rootLayout = new LinearLayout(activity);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(Color.WHITE);
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        if (headerType == HeaderType.HEADER_BACK) {
            TextView back = row("‹ " + mhtName);
            back.setOnClickListener(adapter.createBackClickListener());
            rootLayout.addView(back);
        }
        // Order name, two spaces, then the amount, e.g. amount "1234" shows as "¥12.34".
        rootLayout.addView(row(mhtOrderName + "  " + formatAmount(mhtOrderAmt)));
        rootLayout.addView(row(mhtOrderNo));

        // A single listener is created and shared by every channel row. It is created even when
        // clickable is false.
        PayChannelClickListener clickListener = adapter.createPayClickListener();
        // Rows follow the list's order. Each code is trimmed first, so spaces after the commas are
        // harmless.
        for (String code : channelDispOrder.split(",")) {
            TRANS_TYPE type = TRANS_TYPE.fromCode(code.trim());
            // Codes that fromCode does not recognise are skipped, so an unknown channel adds no
            // row.
            if (type == null) {
                continue;
            }
            // The row stores TRANS_TYPE's own code rather than the raw list text.
            PayChannelView channelView = new PayChannelView(activity, new PayChannel(type.getCode(), type.name()));
            channelView.setLayoutParams(rowParams());
            channelView.setPadding(padding(), 0, padding(), 0);
            // Without clickable, the rows are shown but ignore taps.
            if (clickable) {
                channelView.setOnClickListener(clickListener);
            }
            rootLayout.addView(channelView);
        }
        return rootLayout;
    }

    public LinearLayout getRootLayout() {
        return rootLayout;
    }

    /**
     * row, rowParams and padding all read the activity, so generateUiTemplate cannot run again
     * after this.
     */
    public void releaseViewResource() {
        rootLayout = null;
        activity = null;
    }

    private TextView row(String text) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setPadding(padding(), 0, padding(), 0);
        view.setLayoutParams(rowParams());
        return view;
    }

    /**
     * Sets full width and a fixed height, converted from dp and truncated by the int cast.
     */
    private LinearLayout.LayoutParams rowParams() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (ROW_HEIGHT_DP * activity.getResources().getDisplayMetrics().density));
    }

    private int padding() {
        // Sets 16 dp of horizontal padding in pixels, e.g. 16 × 3.0 gives 48 px.
        return (int) (16 * activity.getResources().getDisplayMetrics().density);
    }

    /** "1234" fen as "¥12.34"; other text is shown as given. */
    private static String formatAmount(String fen) {
        try {
            // Dividing by 100.0 keeps the cents, e.g. "1234" becomes 12.34 and then "¥12.34", and
            // "5" becomes "¥0.05".
            return String.format("¥%.2f", Long.parseLong(fen) / 100.0);
        } catch (NumberFormatException e) {
            // Non-numeric text, too-large numbers and null all throw here, so they are returned as
            // given.
            return fen;
        }
    }
}
