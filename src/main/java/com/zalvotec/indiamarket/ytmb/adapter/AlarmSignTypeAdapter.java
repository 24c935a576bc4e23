/*
 * Feeds a list-style AdapterView with legend rows, each showing a coloured dot, the status name
 * and its count for one SignAlarmModel. Row views are reused through convertView, and every call
 * rebinds all three views.
 */
package com.zalvotec.indiamarket.ytmb.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvotec.indiamarket.ytmb.R;
import com.zalvotec.indiamarket.ytmb.data.remote.model.SignAlarmModel;

import java.util.List;

/**
 * 环形图的图例：每行一个状态的色点、名称和数量
 */
public class AlarmSignTypeAdapter extends BaseAdapter {
    private Context mContext;
    private List<SignAlarmModel> mDataList;

    public AlarmSignTypeAdapter(Context context, List<SignAlarmModel> dataList) {
        mContext = context;
        mDataList = dataList;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_alarm_sign_type, parent, false);
        }
        SignAlarmModel model = mDataList.get(position);
        // mutate() gives this row its own drawable state, so setting the colour does not recolour
        // other dots loaded from the same resource.
        GradientDrawable dot = (GradientDrawable) mContext.getResources().getDrawable(R.drawable.shape_point_duandian).mutate();
        dot.setColor(model.Color);
        convertView.findViewById(R.id.v_sign_color).setBackground(dot);
        ((TextView) convertView.findViewById(R.id.tv_sign_name)).setText(model.ShowName);
        ((TextView) convertView.findViewById(R.id.tv_sign_count)).setText(String.valueOf(model.Count));
        return convertView;
    }
}
