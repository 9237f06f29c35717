/*
 * Keeps a single RadioButton checked among buttons that may sit at any depth inside this layout.
 * Each child is walked when it is added, and every RadioButton found gets an id if it lacks one,
 * plus the shared click listener. The group remembers the one checked button in checkedButton.
 * Clicks, check() and buttons that arrive already checked all pass through setChecked, which
 * unchecks the previous button and notifies the listener.
 */
package com.community.cpstream.community.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * 单选组：RadioButton 可以放在嵌套的行布局里（如两行按钮），组内仍只能选中一个。
 * 组接管按钮的 OnClickListener，按钮自己的 OnCheckedChangeListener 不受影响。
 * 按钮须在行布局加入本组之前放进行布局。
 */
public class RadioGroup extends LinearLayout {

    /**
     * 选中的按钮改变时回调
     */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(RadioGroup group, int checkedId);
    }

    private RadioButton checkedButton;
    private OnCheckedChangeListener onCheckedChangeListener;

    /**
     * A RadioButton marks itself checked before its OnClickListener runs, and clicking an already
     * checked one leaves it checked. A re-click of the current button therefore reaches setChecked
     * and stops there without a callback.
     */
    private final OnClickListener buttonClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // 点击后按钮已被选中，这里取消其他按钮
            RadioButton button = (RadioButton) v;
            if (button.isChecked()) {
                setChecked(button);
            }
        }
    };

    public RadioGroup(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public RadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 与系统 RadioGroup 一样，布局中没写方向时为竖直
        if (attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "orientation") == null) {
            setOrientation(VERTICAL);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        onCheckedChangeListener = listener;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Every ViewGroup addView overload ends in this one, so children inflated from XML are
        // attached as well.
        super.addView(child, index, params);
        attachButtons(child);
    }

    /**
     * 选中 id 对应的按钮；-1 清除选择
     */
    public void check(int id) {
        // View.NO_ID is -1: this unchecks the current button and reports -1, unless nothing was
        // checked.
        if (id == View.NO_ID) {
            setChecked(null);
            return;
        }
        RadioButton button = findButton(this, id);
        // An id not found under this group changes nothing and fires no callback.
        if (button != null) {
            button.setChecked(true);
            setChecked(button);
        }
    }

    /**
     * 选中按钮的 id，没有选中时为 -1
     */
    public int getCheckedRadioButtonId() {
        return checkedButton != null ? checkedButton.getId() : View.NO_ID;
    }

    /** 接管新加入的（可能嵌套的）按钮，已选中的按钮成为组内的选中项 */
    private void attachButtons(View view) {
        if (view instanceof RadioButton) {
            RadioButton button = (RadioButton) view;
            if (button.getId() == View.NO_ID) {
                // A generated id gives each button a distinct value for getCheckedRadioButtonId
                // and check.
                button.setId(View.generateViewId());
            }
            button.setOnClickListener(buttonClickListener);
            // If several added buttons are already checked, each one in turn replaces the
            // previous, so the last one found stays checked and the others are unchecked.
            if (button.isChecked()) {
                setChecked(button);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                attachButtons(group.getChildAt(i));
            }
        }
    }

    private void setChecked(RadioButton button) {
        // The same button again, including null when nothing is checked, ends here, so the
        // listener never hears a repeated id.
        if (button == checkedButton) {
            return;
        }
        if (checkedButton != null) {
            checkedButton.setChecked(false);
        }
        checkedButton = button;
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(this, getCheckedRadioButtonId());
        }
    }

    private static RadioButton findButton(View view, int id) {
        if (view instanceof RadioButton) {
            // The search is depth first, and the first button with a matching id wins.
            return view.getId() == id ? (RadioButton) view : null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RadioButton found = findButton(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * 组内子控件的布局参数
     */
    public static class LayoutParams extends LinearLayout.LayoutParams {

        public LayoutParams(int width, int height, float weight) {
            super(width, height, weight);
        }
    }
}
