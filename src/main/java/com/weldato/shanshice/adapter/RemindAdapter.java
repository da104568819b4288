/*
 * Binds reminder entries to rows that show a formatted time and the reminder text. Items come from
 * the constructor or from addAll, which appends and refreshes the list.
 */
package com.weldato.shanshice.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.weldato.shanshice.R;
import com.weldato.shanshice.entity.EntityRemind;
import com.weldato.shanshice.utils.SSCtools;

import java.util.List;

/**
 * <p>
 *
 * 提醒列表
 *
 */
public class RemindAdapter extends BambooBaseAdapter<EntityRemind>
{
    public RemindAdapter(Context context, List<EntityRemind> data)
    {
        super(context, data);
    }

    public void addAll(List<EntityRemind> lists)
    {
        mListData.addAll(lists);
        notifyDataSetChanged();
    }

    @Override
    public int getItemResource()
    {
        return R.layout.item_lv_remind;
    }

    @Override
    public View getItemView(int position, View convertView)
    {
        TextView tvTime   = ViewHolder.get(convertView, R.id.tv_time);
        TextView tvRemind = ViewHolder.get(convertView, R.id.tv_remind);
        EntityRemind entity = mListData.get(position);
        // The raw date string is converted by SSCtools.transformDateToString before display.
        tvTime.setText(SSCtools.transformDateToString(entity.date));
        tvRemind.setText(entity.remindTxt);
        return convertView;
    }
}
