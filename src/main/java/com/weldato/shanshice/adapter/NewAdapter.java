/*
 * Shows news items in list rows, using the same row layout and view ids as HomeAdapter but with no
 * header row. The inherited mListData holds the items. getItemResource names the row layout, and
 * getItemView fills a given row from the item at that position.
 */
package com.weldato.shanshice.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldato.shanshice.R;
import com.weldato.shanshice.entity.EntityNew;
import com.weldato.shanshice.utils.bzy.BitmapHelp;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * <p>
 *
 * 首页新闻Adapter
 *
 */
public class NewAdapter extends BambooBaseAdapter<EntityNew>
{
    private BitmapUtils mBitmapUtils;

    public NewAdapter(Context context, List<EntityNew> data)
    {
        super(context, data);
        mBitmapUtils = BitmapHelp.getBitmapUtils(context);
    }

    public void addAll(List<EntityNew> list)
    {
        mListData.addAll(list);
        notifyDataSetChanged();
    }

    public void clearAll()
    {
        // Empties the list and notifies the view, so the list redraws with no rows before new data
        // arrives.
        mListData.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemResource()
    {
        return R.layout.item_lv_news;
    }

    @Override
    public View getItemView(int position, View convertView)
    {
        ImageView iv = ViewHolder.get(convertView, R.id.item_iv_pic_home);
        TextView tvTitle = ViewHolder.get(convertView, R.id.item_tv_title_home);
        TextView tvContext = ViewHolder.get(convertView, R.id.item_tv_content_home);
        // Positions index mListData directly. Unlike HomeAdapter there is no placeholder, so
        // position 0 is the first news item.
        EntityNew news = mListData.get(position);
        mBitmapUtils.display(iv, news.imgUrl);
        tvTitle.setText(news.title);
        tvContext.setText(news.context);
        return convertView;
    }

}
