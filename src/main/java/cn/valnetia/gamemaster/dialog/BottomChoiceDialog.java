/*
 * Bottom-anchored dialog with a title, a scrolling picker of strings, and cancel and confirm
 * buttons. Callers fill in the items and texts, attach the button listeners, and read the picker's
 * position through getSelectedIndex. The constructor inflates the layout and looks up each view.
 * It then stretches the window to full width and places it at the screen bottom with a window
 * animation style. No code here dismisses the dialog on a button press, so any dismissal has to
 * happen in the listeners the caller supplies.
 */
package cn.valnetia.gamemaster.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ui.view.LoopView;

import java.util.ArrayList;

public class BottomChoiceDialog extends StyledDialog {

  private final LoopView loopView;

  private final TextView cancelButton;

  private final TextView okButton;

  private final TextView bottomTitleView;

  public BottomChoiceDialog(Activity activity) {
    super(activity);
    setContentView(R.layout.dialog_bottom_chose_item);
    bottomTitleView = findViewById(R.id.title_dialog_bottom);
    cancelButton = findViewById(R.id.cancel_button_dialog_bottom);
    okButton = findViewById(R.id.ok_button_dialog_bottom);
    loopView = findViewById(R.id.lv_dialog_bottom);
    loopView.setupLoop();
    final Window window = getWindow();
    // If getWindow returns null, the dialog keeps its default width, position and animation.
    if (window != null) {
      window.setWindowAnimations(R.style.anim_dialog_bottom);
      final WindowManager.LayoutParams layoutParams = window.getAttributes();
      layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
      window.setGravity(Gravity.BOTTOM);
      window.setAttributes(layoutParams);
    }
    // The back key cancels the dialog, but a touch outside it does not.
    setCancelable(true);
    setCanceledOnTouchOutside(false);
  }

  /**
   * Reads the picker's current selection live, so it reflects the last scroll even if no button
   * was pressed.
   */
  public int getSelectedIndex() {
    return loopView.getSelectedItem();
  }

  public void setItems(@NonNull ArrayList<String> items) {
    loopView.setItems(items);
  }

  /**
   * 设置取消按钮的callback
   *
   * @param listener 监听者回调
   */
  public void setCancelListener(View.OnClickListener listener) {
    // Replaces any earlier listener on this button; the click alone does not close the dialog.
    cancelButton.setOnClickListener(listener);
  }


  /**
   * 设置确认按钮的callback
   *
   * @param listener 监听者回调
   */
  public void setOkListener(View.OnClickListener listener) {
    okButton.setOnClickListener(listener);
  }


  /**
   * 设置取消的文本
   *
   * @param msg 要取消的文本内容
   */
  public void setCancelText(String msg) {
    cancelButton.setText(msg);
  }


  /**
   * 设置确认的文本
   *
   * @param msg 要确认的文本内容
   */
  public void setOkText(String msg) {
    okButton.setText(msg);
  }

  public void setTitleText(String msg) {
    bottomTitleView.setText(msg);
  }

}
