/*
 * Builds a vertical list with one button for each amount the server offers for withdrawal. Tapping
 * a button stores that amount in the shared coin state and opens the bank account page. The
 * request starts each time the view is created. The view is returned before any reply arrives, and
 * the buttons are added only in the success callback.
 */
package com.vallavan.lib.leto.mgc;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.pelnefen.game.base.http.HttpCallbackDecode;
import com.vallavan.lib.leto.mgc.bean.WithdrawItemBean;
import com.vallavan.lib.leto.mgc.model.MGCSharedModel;
import com.vallavan.lib.leto.mgc.util.MGCApiUtil;

import java.util.List;

/**
 * The amounts the user's coins can be withdrawn for (from the server); choosing one keeps it as
 * the withdraw item and opens the bank account page, which submits the withdrawal.
 */
public class WithdrawFragment extends Fragment {

    public static WithdrawFragment create() {
        return new WithdrawFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        // The empty layout is returned at once and filled later. If onDataSuccess is never called,
        // the page stays blank.
        MGCApiUtil.getWithdrawList(getContext(), new HttpCallbackDecode<List<WithdrawItemBean>>(getContext(), null,
                new TypeToken<List<WithdrawItemBean>>() {
                }.getType()) {
            @Override
            public void onDataSuccess(List<WithdrawItemBean> items) {
                for (final WithdrawItemBean item : items) {
                    Button button = new Button(list.getContext());
                    // The price is a whole number of yuan, so a price of 10 shows as "10元".
                    button.setText(item.getPrice() + "元");
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // This static field holds one choice, so each tap overwrites it and
                            // the last button tapped wins. It is set before the bank account page
                            // is started.
                            MGCSharedModel.withdrawItem = item;
                            BankAccountActivity.start(v.getContext());
                        }
                    });
                    list.addView(button);
                }
            }
        });
        return list;
    }
}
