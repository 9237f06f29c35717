/*
 * Lists service groups, each row showing a group name above a non-scrolling grid whose cells come
 * from ConvenItemAdapter over that group's sub-classes. A tap on a grid cell starts an activity
 * chosen by the group's position. The group at position 2 opens PublicService with the sub-class's
 * sort id and name, and every other group opens BusinessList with a type constant and the whole
 * ServiceInfo.
 */
package com.community.cpstream.community.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.community.cpstream.community.R;
import com.community.cpstream.community.activity.BusinessList;
import com.community.cpstream.community.activity.PublicService;
import com.community.cpstream.community.bean.ServiceInfo;
import com.community.cpstream.community.config.Config;
import com.community.cpstream.community.view.NoScrollGridView;

import java.util.List;

public class ConvenAdapter extends MyBaseAdapter<ServiceInfo> {

    public ConvenAdapter(Activity context, List<ServiceInfo> mList) {
        super(context, mList);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = inflater.inflate(R.layout.item_conven, null);
            Info info = new Info();
            info.name = (TextView) convertView.findViewById(R.id.convenName);
            info.gridView = (NoScrollGridView) convertView.findViewById(R.id.convenGrid);
            convertView.setTag(info);
        }
        Info info = (Info) convertView.getTag();

        ServiceInfo serviceInfo = mList.get(position);
        info.name.setText(serviceInfo.getName());

        // A new grid adapter is built on every bind, so a recycled row always shows the current
        // group's sub-classes and not those of the group it last showed.
        ConvenItemAdapter itemAdapter = new ConvenItemAdapter(context, serviceInfo.getSubClass());
        info.gridView.setAdapter(itemAdapter);

        info.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int itemPosition, long id) {
                // Looked up again at tap time from the captured final position and the grid's item
                // index, so it reflects the adapter's list at the moment of the click.
                ServiceInfo serviceInfo = mList.get(position).getSubClass().get(itemPosition);
                Intent intent;
                Bundle bundle = new Bundle();
                if(position == 2){
                    intent = new Intent(context, PublicService.class);
                    bundle.putString("sortId", serviceInfo.getSortId());
                    bundle.putString("sortName", serviceInfo.getName());
                }else {
                    intent = new Intent(context, BusinessList.class);
                    bundle.putInt("type", Config.BUSINESS_TYPE_TWO);
                    // putSerializable requires ServiceInfo to implement Serializable for the
                    // bundle to accept it.
                    bundle.putSerializable("serviceInfo", serviceInfo);
                }

                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    class Info{
        TextView name;
        NoScrollGridView gridView;
    }
}
