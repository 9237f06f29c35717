/*
 * Lists reservation records in an XListView with pull-to-refresh enabled and load-more disabled,
 * with this activity as the list's listener. RecordAdapter reads its count and items from list and
 * inflates item_reservation_record for each row, returning a recycled view as it is.
 */
package com.community.cpstream.community.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.community.cpstream.community.R;
import com.community.cpstream.community.view.XListView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 预约纪录
 */
public class ReservationRecord extends BaseActivity implements XListView.IXListViewListener{
    @ViewInject(R.id.reservationList)
    private XListView xListView;
    /**
     * Backs RecordAdapter; it starts empty.
     */
    private List<String> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reservation_record);
        setTitleText("预约记录");
        initData();

    }

    @Override
    public void initData() {
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);
        xListView.setXListViewListener(this);
    }


    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    class RecordAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // A null list counts as empty instead of throwing.
            return list != null ? list.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return list != null ? list.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports the same id, 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a row only when no recycled view is given; a recycled view is returned
            // unchanged.
            if(convertView == null){
                convertView = getLayoutInflater().inflate(R.layout.item_reservation_record,null);
            }
            return convertView;
        }
    }
}
