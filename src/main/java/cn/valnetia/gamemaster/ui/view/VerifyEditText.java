/*
 * Builds a row of single-digit input cells, each an edit text above a coloured underline, and
 * joins them into one code entry whose full value getContent returns. The text watcher moves focus
 * forward after each digit, and the key listener walks backward on delete. The focus listener
 * recolours the underlines and raises the keyboard; all three share currentIndex as the active
 * cell. focusEditText keeps only the target cell enabled. A paste is spread over the cells through
 * the pasteString field, and once every cell is filled the InputCompleteListener fires and the
 * keyboard is hidden.
 */
package cn.valnetia.gamemaster.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.utils.StringUtils2;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 支持粘贴数字验证码的分格输入框
 * 带输入完成监听器
 */
public class VerifyEditText extends LinearLayout {

    private static final int DEFAULT_COUNT = 4;
    private static final int DEFAULT_DIVIDER_HEIGHT = 1;
    private static final int DEFAULT_ITEM_MARGIN = 15;
    private static final int DEFAULT_BOTTOM_PADDING = 8;
    private static final int DEFAULT_TEXT_SIZE = 20;

    private final List<MyEditText> editTexts = new ArrayList<>();
    private final List<View> dividers = new ArrayList<>();
    /**
     * Index of the active cell, kept within 0..count-1 by the watcher, key listener and focus
     * listener; it starts at the first cell.
     */
    private int currentIndex = 0;
    /**
     * Pasted digits still waiting to be spread: set by pasteDigits, shortened by one for each
     * filled cell in the watcher, and reset to null on completion.
     */
    private String pasteString;
    /**
     * Stays null if the service lookup throws, so every use checks for null first.
     */
    private InputMethodManager inputMethodManager;
    private InputCompleteListener inputCompleteListener;
    private final Context context;
    private final int count;
    private final int dividerHeight;
    private final int itemMargin;
    private final int bottomPadding;
    private float textSize;
    private final int textColor;
    @ColorInt
    private final int focusColor;
    @ColorInt
    private final int normalColor;
    @DrawableRes
    private final int cursorDrawableRes;

    private final OnFocusChangeListener focusChangeListener = new OnFocusChangeListener() {
        // 获焦后用于更新Divider颜色
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Runs on both focus gain and loss. The loop makes the focused cell currentIndex and
            // resets every underline to normalColor. If no cell is focused, currentIndex keeps its
            // old value and that cell's underline is still given focusColor below.
            for (int i = 0; i < editTexts.size(); i++) {
                View element = getEditTextAt(i); // 用于检查获焦Element
                if (element != null) {
                    if (element.isFocused()) {
                        currentIndex = i;
                    }
                    // 先将Divider重置为普通颜色
                    View divider = getDividerAt(i);
                    if (divider != null) {
                        divider.setBackgroundColor(normalColor);
                    }
                }
            }
            // 根据更新后的当前index，显示获焦后Divider颜色
            View currentDivider = getDividerAt(currentIndex);
            if (currentDivider != null) {
                currentDivider.setBackgroundColor(focusColor);
            }

            // 弹起键盘
            if (inputMethodManager != null) {
                // SHOW_FORCED asks for the keyboard each time this listener fires.
                inputMethodManager.showSoftInput(v, InputMethodManager.SHOW_FORCED);
            }
        }
    };

    /**
     * EditText只支持获取1个字符，依次跳转到下一个组件，全部输入完成后回调
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String content = s.toString().isEmpty() ? "" : s.toString();
            // Empty text comes from clearing a cell, as the delete handler and clearAll do, and
            // must neither move focus nor count as input.
            if (content.isEmpty()) {
                return;
            }

            // 当前输入要焦点跳转到下一个
            if (currentIndex < editTexts.size() - 1) {
                currentIndex++;
                focusEditText(currentIndex, true);
            }

            // 输入完成
            if (isComplete()) {
                // Dropped before the listener runs, so leftover digits cannot spill into a later
                // entry.
                pasteString = null;
                if (inputCompleteListener != null) {
                    inputCompleteListener.onInputComplete(VerifyEditText.this, getContent());
                }
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
                }
            } else {
                // 粘贴的内容逐位分发：去掉已填入的首位，剩余部分填入当前输入框
                if (!StringUtils2.isEmpty(pasteString) && pasteString.length() > 1) {
                    pasteString = pasteString.substring(1);
                    MyEditText currentElement = editTexts.get(currentIndex);
                    if (currentElement == null) {
                        return;
                    }
                    // setText re-enters afterTextChanged before returning, because the length
                    // filter cuts the text to one digit. Example with four cells where pasteDigits
                    // gives "1234": cell 0 keeps "1", index becomes 1, paste becomes "234"; cell 1
                    // keeps "2", index 2, paste "34"; cell 2 keeps "3", index 3, paste "4"; cell 3
                    // keeps "4", all cells are full, and the listener gets "1234".
                    currentElement.setText(pasteString);
                    Editable editText = currentElement.getText();
                    if (editText != null) {
                        currentElement.setSelection(editText.toString().length());
                    }
                }
            }
        }
    };

    /**
     * EditText支持删除键删除自己
     */
    private final OnKeyListener keyListener = this::onBackspaceKey;

    public VerifyEditText(Context context) {
        this(context, null);
    }

    public VerifyEditText(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerifyEditText(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // getDimension returns the default unchanged when an attribute is absent, so the DEFAULT_
        // sizes are raw pixels, not dp; the text size default is first converted from sp to pixels.
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.VerifyEditText);
        // A count of zero or less leaves the row without cells; see setupViews.
        count = t.getInteger(R.styleable.VerifyEditText_count, DEFAULT_COUNT);
        dividerHeight = (int) t.getDimension(R.styleable.VerifyEditText_divider_height, DEFAULT_DIVIDER_HEIGHT);
        itemMargin = (int) t.getDimension(R.styleable.VerifyEditText_item_margin, DEFAULT_ITEM_MARGIN);
        bottomPadding = (int) t.getDimension(R.styleable.VerifyEditText_bottom_padding, DEFAULT_BOTTOM_PADDING);
        textSize = t.getDimension(R.styleable.VerifyEditText_text_size,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE, getResources().getDisplayMetrics()));
        textColor = t.getColor(R.styleable.VerifyEditText_text_color, ContextCompat.getColor(getContext(), R.color.color_FFFFFF));
        focusColor = t.getColor(R.styleable.VerifyEditText_focus_color, ContextCompat.getColor(getContext(), R.color.color_5C6280));
        normalColor = t.getColor(R.styleable.VerifyEditText_normal_color, ContextCompat.getColor(getContext(), R.color.color_3A4459));
        cursorDrawableRes = t.getResourceId(R.styleable.VerifyEditText_cursor_drawable_res, R.drawable.shape_edit_cursor);
        t.recycle();

        // Cells read the fields assigned above, so every attribute must be read before the views
        // are built.
        setupViews();
        try {
            inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        } catch (Exception ignore) {
        }
    }

    @Nullable
    private MyEditText getEditTextAt(int i) {
        // Out-of-range indexes give null instead of throwing, which the focus and key listeners
        // rely on.
        if (i < 0 || i >= editTexts.size()) {
            return null;
        }
        return editTexts.get(i);
    }

    @Nullable
    private View getDividerAt(int i) {
        if (i < 0 || i >= dividers.size()) {
            return null;
        }
        return dividers.get(i);
    }

    private void setupViews() {
        // With no cells, getFirstEditText returns null and getFirstNullEditTextIndex returns -1.
        if (count <= 0) {
            return;
        }
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        for (int i = 0; i < count; i++) {
            addCell(editTexts, dividers, i);
        }
        // setListeners
        for (EditText element : editTexts) {
            element.addTextChangedListener(textWatcher);
            element.setOnFocusChangeListener(focusChangeListener);
            element.setOnKeyListener(keyListener);
        }
    }

    private void addCell(@NonNull List<MyEditText> elements, @NonNull List<View> dividers, int i) {
        // Width 0 with weight 1 splits the row evenly between cells; every cell after the first
        // gets itemMargin on its left.
        LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        params.setMargins(i == 0 ? 0 : itemMargin, 0, 0, 0);

        FrameLayout flRoot = new FrameLayout(context);
        flRoot.setLayoutParams(params);

        FrameLayout.LayoutParams flElementParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        MyEditText element = new MyEditText(context);
        element.setBackground(null);
        // Bottom padding lifts the digit above the underline drawn at the frame's bottom.
        element.setPadding(0, 0, 0, bottomPadding);

        element.setMaxLines(1);
        element.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        element.setTextColor(textColor);
        // A length filter of 1 keeps only the first character of any text that is set or typed,
        // which is what lets the paste logic hand a whole string to each cell.
        InputFilter[] filters = {new InputFilter.LengthFilter(1)};
        element.setFilters(filters);
        element.setInputType(InputType.TYPE_CLASS_NUMBER);
        element.setGravity(Gravity.CENTER);

        try {
            // Sets TextView's private cursor drawable field by reflection; if the field cannot be
            // found or set, the error is logged and the cell keeps its default cursor.
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(element, cursorDrawableRes);
        } catch (Exception e) {
            DalvolinLog.error("", "", e);
        }
        element.setLayoutParams(flElementParams);
        flRoot.addView(element);

        FrameLayout.LayoutParams flDividerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dividerHeight);
        flDividerParams.gravity = Gravity.BOTTOM;

        View divider = new View(context);
        // Underlines start in this colour; the first focus change resets them to normalColor or
        // focusColor.
        divider.setBackgroundColor(ContextCompat.getColor(context, R.color.color_50546E));
        divider.setLayoutParams(flDividerParams);

        flRoot.addView(divider);

        addView(flRoot);

        // Cells and underlines are appended together, so index i refers to the same cell in both
        // lists.
        elements.add(element);
        dividers.add(divider);
    }

    private boolean isEmptyText(@Nullable EditText element) {
        if (element == null) {
            return true;
        }
        Editable editable = element.getText();
        if (editable == null) {
            return true;
        }
        String content = editable.toString();
        return content.isEmpty();
    }

    private boolean onBackspaceKey(View view, int code, KeyEvent event) {
        if (code == KeyEvent.KEYCODE_DEL) {
            // 只处理ACTION_DOWN，防止删除键触发两次
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                return true;
            }
            EditText currentElement = getEditTextAt(currentIndex);
            // 当前为空时，从当前index向前查找第一个非空的EditText
            if (isEmptyText(currentElement)) {
                // On the first cell with nothing to delete, the key is consumed and nothing
                // changes.
                if (currentIndex <= 0) {
                    return true;
                }
                // Example: with cells "1","2","","" and currentIndex 3, the walk stops at index 1,
                // which is then focused and cleared, leaving "1". If all earlier cells are empty,
                // the walk ends at 0.
                for (int j = currentIndex; j >= 0; j--) {
                    currentIndex = j;
                    if (!isEmptyText(getEditTextAt(j))) {
                        break;
                    }
                }
            }
            // 焦点切换到更新后的当前index
            focusEditText(currentIndex, false);
            // 清空当前EditText的文字
            currentElement = getEditTextAt(currentIndex);
            if (currentElement == null) {
                return true;
            }
            Editable editable = currentElement.getText();
            if (editable == null) {
                return true;
            }
            // Clearing fires afterTextChanged with empty text, which returns early, so focus stays
            // on this cell.
            editable.clear();
            return true;
        }
        // 其他键盘输入不做拦截
        return false;
    }

    /**
     * Joins each cell's text in order; empty cells add nothing, so a partial entry gives a shorter
     * string.
     */
    public String getContent() {
        StringBuilder content = new StringBuilder();
        for (EditText element : editTexts) {
            if (element == null) {
                continue;
            }
            content.append(element.getText().toString());
        }
        return content.toString();
    }

    public EditText getFirstEditText() {
        if (editTexts.size() >= 1) {
            return editTexts.get(0);
        }
        return null;
    }

    /**
     * Returns the first empty cell, or the last index when every cell is filled; with no cells
     * this is -1.
     */
    public int getFirstNullEditTextIndex() {
        for (int i = 0; i < editTexts.size(); i++) {
            Editable editText = editTexts.get(i).getText();
            if (editText == null) {
                return i;
            }
            if (editText.toString().isEmpty()) {
                return i;
            }
        }

        return editTexts.size() - 1;
    }

    public float getTextSize() {
        return textSize;
    }

    /**
     * Setting empty text triggers the watcher, which returns early on empty content; focus then
     * goes back to cell 0, and every other cell is disabled.
     */
    public void clearAll() {
        for (EditText element : editTexts) {
            if (element == null) {
                continue;
            }
            element.setText("");
        }
        focusEditText(0, false);
    }

    public boolean isComplete() {
        for (EditText element : editTexts) {
            if (isEmptyText(element)) {
                return false;
            }
        }
        return true;
    }

    public void setInputCompleteListener(InputCompleteListener inputCompleteListener) {
        this.inputCompleteListener = inputCompleteListener;
    }

    public void setPasteString(String pasteString) {
        this.pasteString = pasteString;
    }

    /**
     * Only stores the value; cells already built in addCell keep the size they were given.
     */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    /**
     * Enables only the target cell and disables every other one, so only the target can take focus
     * and input. isForward changes only the loop order, and the end state is the same either way.
     * Out-of-range indexes do nothing.
     */
    public void focusEditText(int index, boolean isForward) {
        if (index >= editTexts.size() || index < 0) {
            return;
        }
        MyEditText elementNew = editTexts.get(index);
        if (elementNew == null) {
            return;
        }
        if (isForward) {
            // 由上一个到下一个
            for (int i = editTexts.size() - 1; i >= 0; i--) {
                if (editTexts.get(i) != null) {
                    editTexts.get(i).setEnabled(index == i);
                    if (index == i) {
                        elementNew.setFocusable(true);
                        elementNew.setFocusableInTouchMode(true);
                        elementNew.requestFocus();
                    }
                }
            }
        } else {
            // 由下一个到上一个
            for (int i = 0; i < editTexts.size(); i++) {
                if (editTexts.get(i) != null) {
                    editTexts.get(i).setEnabled(index == i);
                    if (index == i) {
                        elementNew.setFocusable(true);
                        elementNew.setFocusableInTouchMode(true);
                        elementNew.requestFocus();
                    }
                }
            }
        }
    }

    /**
     * 输入监听器
     */
    public interface InputCompleteListener {

        void onInputComplete(VerifyEditText verifyEditText, String content);
    }

    /**
     * 自定义AppCompatEditText, 添加粘贴逻辑
     */
    public class MyEditText extends AppCompatEditText {

        public MyEditText(Context context) {
            super(context);
        }

        public MyEditText(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * 手动以数字的方式从剪贴板取内容
         */
        public void pasteDigits() {
            Context context = UiUtils.getSafeContext(getContext());
            CharSequence clipboardText = UiUtils.getClipboardText(context);
            if (clipboardText == null) {
                return;
            }
            // Keeps only the leading run of digits: "12a4" gives "12", and text that starts with a
            // non-digit gives an empty string.
            int count = 0;
            for (int i = 0, endIndex = clipboardText.length(); i < endIndex; i++) {
                char ch = clipboardText.charAt(i);
                if (Character.isDigit(ch)) {
                    ++count;
                } else {
                    break;
                }
            }
            if (clipboardText.length() >= count) {
                CharSequence text = clipboardText.subSequence(0, count);
                // pasteString is set before setText, so the watcher that setText triggers can
                // spread the remaining digits to later cells.
                setPasteString(text.toString());
                setText(text);
            }
        }

        /**
         * Only paste is intercepted; every other menu item is passed to the superclass handling.
         */
        @Override
        public boolean onTextContextMenuItem(int id) {
            switch (id) {
                case android.R.id.paste:
                    pasteDigits();
                    return true;
            }
            return super.onTextContextMenuItem(id);
        }
    }
}
