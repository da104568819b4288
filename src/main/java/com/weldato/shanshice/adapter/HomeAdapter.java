/*
 * Feeds a list whose first row is a fixed header view supplied by the caller and whose other rows
 * show news items. The constructor seeds the data list with a null placeholder at index 0, so list
 * positions and data indexes match: position 0 returns the header, and any position n of 1 or more
 * binds mListData.get(n). getViewTypeCount and getItemViewType keep header and news rows apart, so
 * a recycled news row is never handed back for the header, or the reverse.
 */
package com.weldato.shanshice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldato.shanshice.R;
import com.weldato.shanshice.entity.EntityNew;
import com.weldato.shanshice.utils.bzy.BitmapHelp;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 *
 * 首页Adapter
 *
 */
public class HomeAdapter extends BaseAdapter
{
    private Context      mContext;
    private BitmapUtils  mBitmapUtils;
    private List<EntityNew> mListData;
    private View         mHeaderView;

    public HomeAdapter(Context context, View headerView)
    {
        mContext    = context;
        mHeaderView = headerView;
        mBitmapUtils = BitmapHelp.getBitmapUtils(context);
        mListData = new ArrayList<EntityNew>();
        // The null entry reserves index 0 for the header, so getCount is never below 1 and
        // getItem(0) returns null.
        mListData.add(null);
    }

    public void addAll(List<EntityNew> list)
    {
        // New items are appended after the placeholder, so the first item added shows at position
        // 1.
        mListData.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return mListData.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mListData.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View newConvertView = null;
        // The header is returned as it is and any convertView is ignored, because the same header
        // object is reused every time.
        if (position == 0)
        {
            newConvertView = mHeaderView;
        }
        else
        {
            if (convertView == null)
            {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_lv_news, null);
            }
            ImageView iv = ViewHolder.get(convertView, R.id.item_iv_pic_home);
            TextView tvTitle = ViewHolder.get(convertView, R.id.item_tv_title_home);
            TextView tvContext = ViewHolder.get(convertView, R.id.item_tv_content_home);
            // No offset is needed here: the placeholder at index 0 already shifts the news items
            // to match their positions.
            EntityNew news = mListData.get(position);
            mBitmapUtils.display(iv, news.imgUrl);
            tvTitle.setText(news.title);
            tvContext.setText(news.context);
            newConvertView = convertView;
        }

        return newConvertView;
    }

    @Override
    public int getViewTypeCount()
    {
        return 2;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Type 0 is the header and type 1 is a news row. For example, position 0 gives 0 and
        // position 3 gives 1.
        return position > 0 ? 1 : 0;
    }

}
