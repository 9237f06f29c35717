/*
 * Builds a date and time chooser in code from three NumberPicker wheels laid side by side in the
 * layout's container: dated day labels counted from firstDay, then hours, then minutes.
 * initDateTimePicker must run before getTime, because it creates the pickers and sets firstDay.
 * Both getTime and the year label turn a wheel index back into a date through dayAt, which adds
 * that many days to firstDay.
 */
package com.community.cpstream.community.wheelview;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.community.cpstream.community.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * 日期时间选择器：在 timepicker 布局的 R.id.timePicker 容器里放三个滚轮
 * （日期、时、分），年份显示在调用者传入的 TextView 中。
 */
public class WheelMain {

    /** 最后一个可选日期在今天（或传入日期，取较晚者）之后的天数 */
    private static final int DAYS_AHEAD = 365;
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, since SUNDAY is 1 and SATURDAY is 7.
     */
    private static final String[] WEEK = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    /** 屏幕高度，由调用者设置，用来决定滚轮的高度 */
    public int screenheight;

    private final View view;
    private NumberPicker datePicker;
    private NumberPicker hourPicker;
    private NumberPicker minutePicker;
    /** 日期滚轮第0项对应的日期 */
    private Calendar firstDay;

    /**
     * @param view inflate 出来的 timepicker 布局
     */
    public WheelMain(View view) {
        this.view = view;
    }

    /**
     * 按给定时间初始化滚轮
     *
     * @param year     年
     * @param month    月，从0开始（Calendar.MONTH）
     * @param day      日
     * @param hour     时（0-23）
     * @param minute   分
     * @param yearView 显示所选日期年份的 TextView
     */
    public void initDateTimePicker(int year, int month, int day, int hour, int minute, final TextView yearView) {
        LinearLayout container = (LinearLayout) view.findViewById(R.id.timePicker);
        // Emptying the container lets init run again without stacking a second set of wheels.
        container.removeAllViews();
        container.setOrientation(LinearLayout.HORIZONTAL);

        Calendar selected = Calendar.getInstance();
        // clear() zeroes the time fields, so both calendars sit at midnight, which daysBetween
        // relies on.
        selected.clear();
        selected.set(year, month, day);
        Calendar today = Calendar.getInstance();
        firstDay = Calendar.getInstance();
        firstDay.clear();
        firstDay.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        // 可选范围：今天和传入日期中较早的一天，到较晚的一天之后一年
        int selectedIndex = daysBetween(firstDay, selected);
        int dayCount;
        // Example: today the 10th and a passed date of the 5th give -5, so the list starts on the
        // 5th with 5+365+1 = 371 days and index 0 selected. A passed date of the 15th gives 371
        // days from today with index 5 selected.
        if (selectedIndex < 0) {
            firstDay = (Calendar) selected.clone();
            dayCount = -selectedIndex + DAYS_AHEAD + 1;
            selectedIndex = 0;
        } else {
            dayCount = selectedIndex + DAYS_AHEAD + 1;
        }

        String[] days = new String[dayCount];
        Calendar c = (Calendar) firstDay.clone();
        for (int i = 0; i < dayCount; i++) {
            // Labels read like "05月01日 周日" and carry no year, which is why the year is shown
            // separately in yearView.
            days[i] = String.format(Locale.CHINA, "%02d月%02d日 %s", c.get(Calendar.MONTH) + 1,
                    c.get(Calendar.DAY_OF_MONTH), WEEK[c.get(Calendar.DAY_OF_WEEK) - 1]);
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        datePicker = newPicker(container, 2f);
        datePicker.setMinValue(0);
        datePicker.setMaxValue(dayCount - 1);
        datePicker.setDisplayedValues(days);
        // Without this, scrolling past the final day would wrap round to the first.
        datePicker.setWrapSelectorWheel(false);
        datePicker.setValue(selectedIndex);
        datePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (yearView != null) {
                    // The year is recomputed from the new index, so crossing 31 December updates
                    // the label.
                    yearView.setText(String.valueOf(dayAt(newVal).get(Calendar.YEAR)));
                }
            }
        });

        NumberPicker.Formatter twoDigits = new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format(Locale.CHINA, "%02d", value);
            }
        };
        hourPicker = newPicker(container, 1f);
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        hourPicker.setFormatter(twoDigits);
        hourPicker.setValue(hour);

        minutePicker = newPicker(container, 1f);
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        minutePicker.setFormatter(twoDigits);
        minutePicker.setValue(minute);

        if (yearView != null) {
            yearView.setText(String.valueOf(dayAt(datePicker.getValue()).get(Calendar.YEAR)));
        }
    }

    /**
     * 所选时间，格式 yyyy-MM-dd HH:mm
     */
    public String getTime() {
        Calendar day = dayAt(datePicker.getValue());
        return String.format(Locale.CHINA, "%04d-%02d-%02d %02d:%02d", day.get(Calendar.YEAR),
                day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH),
                hourPicker.getValue(), minutePicker.getValue());
    }

    private NumberPicker newPicker(LinearLayout container, float weight) {
        NumberPicker picker = new NumberPicker(view.getContext());
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // screenheight must be set before init to take effect; it gives a quarter-screen height.
        // Zero width with a weight splits the row 2:1:1 among date, hour and minute.
        int height = screenheight > 0 ? screenheight / 4 : LinearLayout.LayoutParams.WRAP_CONTENT;
        container.addView(picker, new LinearLayout.LayoutParams(0, height, weight));
        return picker;
    }

    private Calendar dayAt(int index) {
        // Cloning keeps firstDay unchanged, since add() mutates the calendar it is called on.
        Calendar day = (Calendar) firstDay.clone();
        day.add(Calendar.DAY_OF_MONTH, index);
        return day;
    }

    /** from 到 to 相差的天数（两者都是某天的零点） */
    private static int daysBetween(Calendar from, Calendar to) {
        // Rounding to whole days absorbs a one-hour daylight-saving shift: 23 hours is 0.958 days,
        // which truncation would turn into 0.
        return (int) Math.round((to.getTimeInMillis() - from.getTimeInMillis()) / 86400000d);
    }
}
