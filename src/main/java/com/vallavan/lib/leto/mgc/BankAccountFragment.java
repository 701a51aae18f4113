/*
 * Drives a withdrawal form made of real name, card number and a bank chosen from a slide-up
 * picker. When the activity is ready it shows a loading dialog and fetches the user's saved bank
 * details, then fills the form and the bank list from them. On submit it checks the fields, shows
 * a confirmation and saves the bank details. With MGCSharedModel.withdrawV2 set it then closes the
 * screen; otherwise it goes on to request a withdrawal of MGCSharedModel.withdrawItem. bankNames,
 * bankInfo, selectedBankIndex and pickerIndex are shared by the picker, the list adapter and
 * submission, and each network failure leads to a retry or error dialog.
 */
package com.vallavan.lib.leto.mgc;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.vallavan.lib.leto.mgc.bean.BankBean;
import com.vallavan.lib.leto.mgc.bean.BankListBean;
import com.vallavan.lib.leto.mgc.bean.BlankBean;
import com.vallavan.lib.leto.mgc.bean.StubBean;
import com.vallavan.lib.leto.mgc.holder.BankItemHolder;
import com.vallavan.lib.leto.mgc.model.MGCSharedModel;
import com.vallavan.lib.leto.mgc.util.MGCApiUtil;
import com.vallavan.lib.leto.mgc.util.MGCDialogUtil;
import com.vallavan.lib.leto.widget.ClickGuard;
import com.pelnefen.game.base.http.HttpCallbackDecode;
import com.pelnefen.game.base.util.ColorUtil;
import com.pelnefen.game.base.util.DensityUtil;
import com.pelnefen.game.base.util.DialogUtil;
import com.pelnefen.game.base.util.MResource;
import com.pelnefen.game.base.view.recycleview.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class BankAccountFragment extends Fragment {
    /**
     * Bank names in the same order as bankInfo.getBanks(), because showBankInfo builds both from
     * one list, so one index addresses both.
     */
    private List<String> bankNames;
    private String bankNoLabel;
    private TextView bankText;
    private String amountLabel;
    private String bankNameLabel;
    private View bankPickerPanel;
    private View bankPicker;
    private View bankPickerDimLayer;
    private String dollarUnit;
    private EditText nameInput;
    private EditText cardNoInput;
    private Button withdrawButton;
    private RecyclerView bankList;
    private View rootView;
    private Button okButton;
    private Button cancelButton;
    private View bankBar;
    private String loadingText;
    private String loadBankInfoFailedText;
    private String needNameText;
    private String needCardNoText;
    private String needBankNameText;
    private String setBankInfoFailedText;
    private String submitWithdrawFailedText;
    private String withdrawSubmittedText;
    private String withdrawConfirmText;
    private String nameLabel;
    /**
     * Last server response. It stays null until the first load succeeds, and submission reads
     * banks from it by selectedBankIndex.
     */
    private BankListBean bankInfo;
    /**
     * Committed bank choice as an index into bankNames. A value of -1 means no bank is chosen, and
     * submission refuses to proceed in that case.
     */
    private int selectedBankIndex;
    /**
     * Distance in pixels, equal to 220dp, that the picker slides. It starts off-screen by this
     * much and animates to 0.
     */
    private int panelOffset;
    /**
     * Set while a show or hide animation runs, so further show or hide calls are dropped until it
     * ends or is cancelled.
     */
    private boolean animating;
    /**
     * Row highlighted in the open picker. It becomes the selection only when OK is pressed, so
     * Cancel or tapping outside leaves selectedBankIndex untouched.
     */
    private int pickerIndex;

    public static BankAccountFragment newInstance() {
        BankAccountFragment fragment = new BankAccountFragment();
        // An empty arguments bundle is attached; the fragment takes no parameters.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // State is reset each time the view is built, so a rebuilt view starts with no bank chosen
        // until the data loads again.
        this.bankNames = new ArrayList<>();
        this.selectedBankIndex = -1;
        this.panelOffset = DensityUtil.dip2px(this.getContext(), 220.0f);
        Context context = this.getContext();
        this.rootView = inflater.inflate(MResource.getIdByName(context, "R.layout.leto_mgc_withdraw_bank_fragment"), container, false);
        this.nameInput = (EditText) rootView.findViewById(MResource.getIdByName(context, "R.id.name"));
        this.cardNoInput = (EditText) rootView.findViewById(MResource.getIdByName(context, "R.id.card_no"));
        this.bankList = (RecyclerView) rootView.findViewById(MResource.getIdByName(context, "R.id.list"));
        this.withdrawButton = (Button) rootView.findViewById(MResource.getIdByName(context, "R.id.withdraw"));
        this.bankPickerPanel = rootView.findViewById(MResource.getIdByName(context, "R.id.bank_picker_panel"));
        this.bankPicker = rootView.findViewById(MResource.getIdByName(context, "R.id.bank_picker"));
        this.bankPickerDimLayer = rootView.findViewById(MResource.getIdByName(context, "R.id.bank_picker_dim_layer"));
        this.okButton = (Button) rootView.findViewById(MResource.getIdByName(context, "R.id.ok"));
        this.cancelButton = (Button) rootView.findViewById(MResource.getIdByName(context, "R.id.cancel"));
        this.bankBar = rootView.findViewById(MResource.getIdByName(context, "R.id.bank_bar"));
        this.bankText = (TextView) rootView.findViewById(MResource.getIdByName(context, "R.id.bank"));
        // User-facing texts are read once here and reused by the dialogs, which may run after the
        // view has been set up.
        this.loadingText = context.getString(MResource.getIdByName(context, "R.string.loading"));
        this.loadBankInfoFailedText = context.getString(MResource.getIdByName(context, "R.string.leto_mgc_failed_get_bank_info"));
        this.needNameText = context.getString(MResource.getIdByName(context, "R.string.leto_mgc_withdraw_need_name"));
        this.needCardNoText = context.getString(MResource.getIdByName(context, "R.string.leto_mgc_withdraw_need_card_no"));
        this.needBankNameText = context.getString(MResource.getIdByName(context, "R.string.leto_mgc_withdraw_need_bank_name"));
        this.setBankInfoFailedText = context.getString(MResource.getIdByName(context, "R.string.leto_mgc_failed_set_bank_info"));
        this.submitWithdrawFailedText = context.getString(MResource.getIdByName(context, "R.string.leto_mgc_failed_submit_withdraw"));
        this.withdrawSubmittedText = context.getString(MResource.getIdByName(context, "R.string.leto_mgc_withdraw_request_submitted"));
        this.withdrawConfirmText = context.getString(MResource.getIdByName(context, "R.string.leto_mgc_withdraw_confirm"));
        this.nameLabel = context.getString(MResource.getIdByName(context, "R.string.leto_mgc_name"));
        this.bankNoLabel = context.getString(MResource.getIdByName(context, "R.string.leto_mgc_bank_no"));
        this.bankNameLabel = context.getString(MResource.getIdByName(context, "R.string.leto_mgc_bank_name"));
        this.amountLabel = context.getString(MResource.getIdByName(context, "R.string.leto_mgc_withdraw_amount"));
        this.dollarUnit = context.getString(MResource.getIdByName(context, "R.string.leto_mgc_dollar"));
        this.withdrawButton.setOnClickListener(new ClickGuard.GuardedOnClickListener() {
            public boolean onClicked() {
                BankAccountFragment.this.submitWithdraw();
                return true;
            }
        });
        this.bankList.setLayoutManager(new LinearLayoutManager(context));
        this.bankList.addItemDecoration((new HorizontalDividerItemDecoration.Builder(context)).color(ColorUtil.parseColor("#dddddd")).build());
        this.bankList.setAdapter(new BankAccountAdapter());
        // The picker starts hidden; showBankPicker makes it visible and hideBankPicker hides it
        // again after its slide-out.
        this.bankPickerPanel.setVisibility(View.GONE);
        // A tap on the dimmed area around the picker closes it, like Cancel does.
        this.bankPickerPanel.setOnClickListener(new ClickGuard.GuardedOnClickListener() {
            public boolean onClicked() {
                BankAccountFragment.this.hideBankPicker();
                return true;
            }
        });
        // swallow clicks so taps on the picker don't reach the panel behind it
        this.bankPicker.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            }
        });
        this.bankBar.setOnClickListener(new ClickGuard.GuardedOnClickListener() {
            public boolean onClicked() {
                BankAccountFragment.this.showBankPicker();
                return true;
            }
        });
        this.cancelButton.setOnClickListener(new ClickGuard.GuardedOnClickListener() {
            public boolean onClicked() {
                BankAccountFragment.this.hideBankPicker();
                return true;
            }
        });
        this.okButton.setOnClickListener(new ClickGuard.GuardedOnClickListener() {
            public boolean onClicked() {
                BankAccountFragment bankAccountFragment = BankAccountFragment.this;
                // Until the bank list has loaded there is nothing to pick; without this guard,
                // indexing the empty bank list with pickerIndex 0 would throw.
                if (!bankAccountFragment.bankNames.isEmpty()) {
                    bankAccountFragment.selectedBankIndex = bankAccountFragment.pickerIndex;
                    BankAccountFragment.this.bankText.setText(BankAccountFragment.this.bankInfo.getBanks().get(BankAccountFragment.this.selectedBankIndex).getBank_name());
                }
                // If an animation is still running this hide is dropped, so the picker can stay
                // open even though the choice has already been committed.
                BankAccountFragment.this.hideBankPicker();
                return true;
            }
        });
        return this.rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The loading dialog is dismissed by whichever of showBankInfo or showLoadBankInfoError
        // the request ends in.
        DialogUtil.showDialog(this.getContext(), this.loadingText);
        this.loadBankInfo();
    }

    private void showBankPicker() {
        if (!this.animating) {
            this.animating = true;
            // The highlight opens on the current choice, or on the first row when nothing is
            // chosen yet.
            this.pickerIndex = this.selectedBankIndex == -1 ? 0 : this.selectedBankIndex;
            this.bankPickerPanel.setVisibility(View.VISIBLE);
            // The list is rebound so each row's highlight reflects the new pickerIndex before the
            // picker appears.
            this.bankList.getAdapter().notifyDataSetChanged();
            // The offset is applied before start so the picker does not flash in its resting
            // position for a frame.
            this.bankPicker.setTranslationY((float) this.panelOffset);
            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this.bankPicker, "translationY", new float[]{(float) this.panelOffset, 0.0f});
            objectAnimator.setDuration(300L);
            this.bankPickerDimLayer.setAlpha(0.0f);
            // The dim layer fades to half opacity while the picker slides up from panelOffset to 0
            // over 300 ms.
            ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(this.bankPickerDimLayer, "alpha", new float[]{0.0f, 0.5f});
            animatorSet.playTogether(objectAnimator2, objectAnimator);
            animatorSet.addListener(new Animator.AnimatorListener() {
                public void onAnimationStart(Animator animator) {
                }

                public void onAnimationEnd(Animator animator) {
                    BankAccountFragment.this.animating = false;
                }

                public void onAnimationCancel(Animator animator) {
                    BankAccountFragment.this.animating = false;
                }

                public void onAnimationRepeat(Animator animator) {
                }
            });
            animatorSet.start();
        }
    }

    private void hideBankPicker() {
        if (!this.animating) {
            this.animating = true;
            AnimatorSet animatorSet = new AnimatorSet();
            // This reverses the show animation. The panel is set to GONE only once the animation
            // ends or is cancelled, so the slide-out stays visible.
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this.bankPicker, "translationY", new float[]{0.0f, (float) this.panelOffset});
            objectAnimator.setDuration(300L);
            ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(this.bankPickerDimLayer, "alpha", new float[]{0.5f, 0.0f});
            animatorSet.playTogether(objectAnimator2, objectAnimator);
            animatorSet.addListener(new Animator.AnimatorListener() {
                public void onAnimationStart(Animator animator) {
                }

                public void onAnimationEnd(Animator animator) {
                    BankAccountFragment.this.animating = false;
                    BankAccountFragment.this.bankPickerPanel.setVisibility(View.GONE);
                }

                public void onAnimationCancel(Animator animator) {
                    BankAccountFragment.this.animating = false;
                    BankAccountFragment.this.bankPickerPanel.setVisibility(View.GONE);
                }

                public void onAnimationRepeat(Animator animator) {
                }
            });
            animatorSet.start();
        }
    }

    /**
     * A null decoded response is treated like a failed request, and both paths lead to the retry
     * dialog.
     */
    private void loadBankInfo() {
        final Context context = this.getContext();
        MGCApiUtil.getUserBankInfo(context, new HttpCallbackDecode(context, null) {
            public void onDataSuccess(Object data) {
                BankListBean bankListBean = (BankListBean) data;
                this.showBankInfo(bankListBean);
            }

            public void showBankInfo(BankListBean bankList) {
                if (bankList != null) {
                    BankAccountFragment.this.showBankInfo(bankList);
                } else {
                    BankAccountFragment.this.showLoadBankInfoError();
                }
            }

            public void onFailure(String code, String msg) {
                super.onFailure(code, msg);
                BankAccountFragment.this.showLoadBankInfoError();
            }
        });
    }

    /**
     * The work is posted to the host activity's UI thread. If the fragment is no longer attached,
     * it is silently skipped and the loaded data is not shown.
     */
    private void runOnUiThread(Runnable r) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(r);
        }
    }

    private void showBankInfo(BankListBean bankList) {
        // bankInfo is stored before posting, so the posted block and later submission read the
        // same response.
        bankInfo = bankList;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Saved account details prefill the inputs only when the user already has a saved
                // bank entry.
                if (bankInfo.getMem_bank() != null) {
                    nameInput.setText(bankInfo.getMem_bank().getReal_name());
                    cardNoInput.setText(bankInfo.getMem_bank().getBank_account());
                }

                if (bankInfo.getBanks() != null) {
                    bankNames.clear();
                    // The previous choice is cleared before rescanning, so a reload cannot keep an
                    // index from an older list.
                    selectedBankIndex = -1;
                    for (int i = 0, size = bankInfo.getBanks().size(); i < size; ++i) {
                        BankBean bank = bankInfo.getBanks().get(i);
                        bankNames.add(bank.getBank_name());
                        // A bank is preselected when its integer code equals the saved bank's
                        // code. If several banks share that code, the last one wins.
                        if (bankInfo.getMem_bank() != null && bank.getBank_code() == bankInfo.getMem_bank().getBank_code()) {
                            selectedBankIndex = i;
                        }
                    }
                    if (selectedBankIndex != -1) {
                        bankText.setText(bankInfo.getBanks().get(selectedBankIndex).getBank_name());
                    }
                    BankAccountFragment.this.bankList.getAdapter().notifyDataSetChanged();
                }
                // The loading dialog closes even when the response carries no bank list; the
                // picker then simply stays empty.
                DialogUtil.dismissDialog();
            }
        });
    }

    private void showLoadBankInfoError() {
        Context context = this.getContext();
        // The loading dialog is closed before the context check, so a detached fragment does not
        // leave it spinning.
        DialogUtil.dismissDialog();
        if (context == null) {
            return;
        }
        MGCDialogUtil.showRetryDialog(context, loadBankInfoFailedText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The positive button shows the loading dialog and loads again; any other button
                // closes the whole screen.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    DialogUtil.showDialog(BankAccountFragment.this.getContext(), loadingText);
                    BankAccountFragment.this.loadBankInfo();
                } else {
                    BankAccountFragment.this.getActivity().finish();
                }
            }
        });
    }

    private void submitWithdraw() {
        final Context context = this.getContext();
        // Inputs are trimmed, so a name or card number made only of spaces counts as empty.
        final String name = this.nameInput.getText().toString().trim();
        // Checks run in the order name, card number, bank. Only the first missing item is
        // reported, and nothing is sent.
        if (TextUtils.isEmpty(name)) {
            MGCDialogUtil.showErrorDialog(context, needNameText);
        } else {
            final String cardNo = this.cardNoInput.getText().toString().trim();
            if (TextUtils.isEmpty(cardNo)) {
                MGCDialogUtil.showErrorDialog(context, needCardNoText);
            } else if (this.selectedBankIndex == -1) {
                MGCDialogUtil.showErrorDialog(context, needBankNameText);
            } else {
                BankBean bankBean = this.bankInfo.getBanks().get(this.selectedBankIndex);
                final int bankCode = bankBean.getBank_code();
                String confirmMsg;
                // In withdrawV2 mode only the bank details are saved, so the confirmation has
                // three lines. Otherwise a fourth line shows the withdrawal price with the unit
                // appended directly, for example a price of 10 followed by the unit text with no
                // space between.
                if (MGCSharedModel.withdrawV2) {
                    confirmMsg = String.format("%s: %s\n%s: %s\n%s: %s", nameLabel, name, bankNoLabel, cardNo, bankNameLabel, bankBean.getBank_name());
                } else {
                    confirmMsg = String.format("%s: %s\n%s: %s\n%s: %s\n%s: %d%s", nameLabel, name, bankNoLabel, cardNo, bankNameLabel, bankBean.getBank_name(), amountLabel, Integer.valueOf(MGCSharedModel.withdrawItem.getPrice()), dollarUnit);
                }
                MGCDialogUtil.showConfirmDialog(context, withdrawConfirmText, confirmMsg, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button proceeds; dismissing the confirmation leaves
                        // the form as it was.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            DialogUtil.showDialog(context, loadingText);
                            BankAccountFragment.this.setUserBankInfo(name, cardNo, bankCode);
                        }
                    }
                });
            }
        }
    }

    /**
     * Lists bankNames in the picker and moves the highlight when a row is tapped. A tap only
     * changes pickerIndex; nothing is committed here.
     */
    private class BankAccountAdapter extends RecyclerView.Adapter implements View.OnClickListener {
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            this.bindItemHolder((BankItemHolder) holder, position);
        }

        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return this.createItemHolder(parent, viewType);
        }

        @NonNull
        public BankItemHolder createItemHolder(@NonNull ViewGroup parent, int viewType) {
            // Rows are created from the root view's context, and the parent and view type are not
            // used.
            return BankItemHolder.create(BankAccountFragment.this.rootView.getContext());
        }

        public void bindItemHolder(@NonNull BankItemHolder holder, int position) {
            holder.bind(bankNames.get(position), position);
            // The row matching pickerIndex is drawn as selected, which is why showBankPicker and
            // onClick rebind the whole list.
            holder.setSelected(position == pickerIndex);
            holder.getItemView().setOnClickListener(this);
        }

        public int getItemCount() {
            return bankNames.size();
        }

        public void onClick(View v) {
            // The row index is taken from the Integer tag on the tapped item view.
            int index = (Integer) v.getTag();
            pickerIndex = index;
            this.notifyDataSetChanged();
        }
    }

    /**
     * The loading dialog shown by the caller stays up through this request and, outside
     * withdrawV2, through the withdrawal that follows.
     */
    private void setUserBankInfo(final String name, final String cardNo, final int bankCode) {
        final Context context = getContext();
        MGCApiUtil.setUserBankInfo(context, name, cardNo, bankCode, new HttpCallbackDecode(context, null) {
            @Override
            public void onDataSuccess(Object data) {
                BlankBean o = (BlankBean) data;
                this.onBankInfoSet(o);
            }

            public void onBankInfoSet(BlankBean blank) {
                // In withdrawV2 mode saving the bank details ends the flow. Otherwise the
                // withdrawal is requested straight away while the loading dialog is still shown.
                if (MGCSharedModel.withdrawV2) {
                    BankAccountFragment.this.getActivity().finish();
                } else {
                    BankAccountFragment.this.requestWithdraw();
                }
            }

            public void onFailure(String code, String msg) {
                super.onFailure(code, msg);
                // The same name, card number and bank code are kept for the retry, so the user is
                // not asked again.
                BankAccountFragment.this.showSetBankInfoRetry(name, cardNo, bankCode);
            }
        });
    }

    private void requestWithdraw() {
        final Context context = this.getContext();
        // The withdrawal uses the point id of MGCSharedModel.withdrawItem, the same item whose
        // price appeared in the confirmation.
        MGCApiUtil.withdraw(context, MGCSharedModel.withdrawItem.getPoint_id(), new HttpCallbackDecode(context, null) {
            public void onDataSuccess(Object data) {
                StubBean stubBean = (StubBean) data;
                this.showWithdrawSubmitted(stubBean);
            }

            public void showWithdrawSubmitted(StubBean blank) {
                DialogUtil.dismissDialog();
                // The success notice reuses the error dialog helper, and its button closes the
                // screen.
                MGCDialogUtil.showErrorDialog(BankAccountFragment.this.getContext(), BankAccountFragment.this.withdrawSubmittedText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        BankAccountFragment.this.getActivity().finish();
                    }
                });
            }

            public void onFailure(String code, String msg) {
                super.onFailure(code, msg);
                // On failure the screen stays open so the user can submit again.
                BankAccountFragment.this.showSubmitError(msg);
            }
        });
    }

    private void showSetBankInfoRetry(final String name, final String cardNo, final int bankCode) {
        final Context context = this.getContext();
        DialogUtil.dismissDialog();
        // Retrying shows the loading dialog again and resends the same values; any other button
        // closes the screen.
        MGCDialogUtil.showRetryDialog(context, setBankInfoFailedText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    DialogUtil.showDialog(BankAccountFragment.this.getContext(), loadingText);
                    BankAccountFragment.this.setUserBankInfo(name, cardNo, bankCode);
                } else {
                    BankAccountFragment.this.getActivity().finish();
                }
            }
        });
    }

    private void showSubmitError(String msg) {
        Context context = this.getContext();
        DialogUtil.dismissDialog();
        // A server message is shown when present; an empty one falls back to the generic failure
        // text.
        MGCDialogUtil.showErrorDialog(context, TextUtils.isEmpty(msg) ? this.submitWithdrawFailedText : msg, null);
    }
}
