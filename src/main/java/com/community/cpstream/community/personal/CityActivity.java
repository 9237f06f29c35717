/*
 * Shows a city list parsed from DataConstants.cityDataList, with a vertical letter bar that
 * scrolls the list. initData collects each distinct firstLetter in order of first appearance,
 * fills the list through CityAdapter and adds one bar entry per letter. Touching the bar maps the
 * finger's height to a letter and calls onLetterChanged, which shows the letter tip and jumps to
 * the first city with that letter. Both the group headers and the jumps assume that cities sharing
 * a letter sit next to each other in the data.
 */
package com.community.cpstream.community.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.community.cpstream.community.R;
import com.community.cpstream.community.activity.BaseActivity;
import com.community.cpstream.community.listener.OnQuickSideBarTouchListener;
import com.community.cpstream.community.util.DataConstants;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择城市：城市按首字母排列（☆ 为热门城市），右侧字母栏快速定位。
 * 选中后以 addr（城市名）和 aid（城市标识，即城市名）返回。
 */
public class CityActivity extends BaseActivity implements OnQuickSideBarTouchListener, AdapterView.OnItemClickListener {

    private static final String HOT_LETTER = "☆";

    @ViewInject(R.id.cityListView)
    private ListView cityListView;
    @ViewInject(R.id.citySideBar)
    private LinearLayout citySideBar;
    @ViewInject(R.id.cityLetterTip)
    private TextView cityLetterTip;

    private List<JSONObject> cityList;
    private final List<String> letters = new ArrayList<>();
    /**
     * Index of the letter last reported, or -1 when no finger is down; it stops repeated callbacks
     * while the finger stays on one letter.
     */
    private int touchedIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city);
        setTitleText("选择城市");
        initData();
    }

    @Override
    public void initData() {
        cityList = JSON.parseArray(DataConstants.cityDataList, JSONObject.class);
        for (JSONObject city : cityList) {
            String letter = city.getString("firstLetter");
            // contains keeps the first-seen order, so the bar follows the order in the data rather
            // than the alphabet.
            if (!letters.contains(letter)) {
                letters.add(letter);
            }
        }
        cityListView.setAdapter(new CityAdapter());
        cityListView.setOnItemClickListener(this);
        initSideBar();
    }

    // 字母栏：一列字母，按手指所在的字母回调 OnQuickSideBarTouchListener
    private void initSideBar() {
        for (String letter : letters) {
            TextView tv = new TextView(this);
            tv.setText(letter);
            tv.setTextSize(12);
            tv.setGravity(Gravity.CENTER);
            // Height 0 with weight 1 gives every letter an equal share of the bar's height, which
            // the index formula in onTouch depends on.
            citySideBar.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        }
        citySideBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int y = (int) event.getY();
                // With a 260-pixel bar, 26 letters and y = 35, the slot is 35 * 26 / 260 = 3, the
                // fourth letter; Math.max avoids dividing by zero before layout.
                int index = y * letters.size() / Math.max(v.getHeight(), 1);
                // Dragging above or below the bar gives an out-of-range index, which is clamped to
                // the first or last letter.
                index = Math.max(0, Math.min(letters.size() - 1, index));
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        onLetterTouching(true);
                        // 接着定位到按下的字母
                    case MotionEvent.ACTION_MOVE:
                        if (index != touchedIndex) {
                            touchedIndex = index;
                            onLetterChanged(letters.get(index), index, y);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Resetting lets the next touch report its letter even when it is the same
                        // one as before.
                        touchedIndex = -1;
                        onLetterTouching(false);
                        break;
                }
                // Returning true consumes ACTION_DOWN, so the bar goes on receiving the move and
                // up events.
                return true;
            }
        });
    }

    @Override
    public void onLetterChanged(String letter, int position, int y) {
        cityLetterTip.setText(letter);
        // Scrolls to the first city with this letter; the loop stops at the first match.
        for (int i = 0; i < cityList.size(); i++) {
            if (letter.equals(cityList.get(i).getString("firstLetter"))) {
                cityListView.setSelection(i);
                break;
            }
        }
    }

    @Override
    public void onLetterTouching(boolean touching) {
        cityLetterTip.setVisibility(touching ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String cityName = ((JSONObject) parent.getAdapter().getItem(position)).getString("cityName");
        Intent intent = new Intent();
        intent.putExtra("addr", cityName);
        intent.putExtra("aid", cityName);
        setResult(RESULT_OK, intent);
        finish();
    }

    private class CityAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return cityList.size();
        }

        @Override
        public Object getItem(int position) {
            return cityList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_city, parent, false);
            }
            TextView letterView = (TextView) convertView.findViewById(R.id.cityLetter);
            TextView nameView = (TextView) convertView.findViewById(R.id.cityName);
            String letter = cityList.get(position).getString("firstLetter");
            // 每组第一个城市上方显示字母
            if (position == 0 || !letter.equals(cityList.get(position - 1).getString("firstLetter"))) {
                // The ☆ group's header reads "热门城市" instead of the symbol.
                letterView.setText(HOT_LETTER.equals(letter) ? "热门城市" : letter);
                letterView.setVisibility(View.VISIBLE);
            } else {
                letterView.setVisibility(View.GONE);
            }
            nameView.setText(cityList.get(position).getString("cityName"));
            return convertView;
        }
    }
}
