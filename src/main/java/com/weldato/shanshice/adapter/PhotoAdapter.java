/*
 * Shows a list of image URLs, one ImageView per entry. When isSelf is true, the last entry is not
 * loaded as a picture: it shows the add-photo drawable, and clicking it calls the listener's take
 * with the clicked ImageView. add and addAll insert at the front, so that last slot stays last.
 * getImgLists returns the non-empty URLs other than a given head image.
 */
package com.weldato.shanshice.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.weldato.shanshice.R;
import com.weldato.shanshice.utils.bzy.BitmapHelp;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 *
 * 设备晒照Adapter
 *
 */
public class PhotoAdapter extends BambooBaseAdapter<String>
{
    public static interface OnTakePhotoListener
    {
        // 调用相机
        public void take(ImageView photo);
    }

    private OnTakePhotoListener mListener;
    /**
     * Defaults to false, and only the three-argument constructor sets it, so the two-argument form
     * always shows every entry as a picture.
     */
    private boolean isSelf = false;
    // 是否是自己 自己的设备可以拍照，其他人的不可以，只能看
    private BitmapUtils mBitmapUtils;

    public PhotoAdapter(Context context, List<String> data)
    {
        super(context, data);
        mBitmapUtils = BitmapHelp.getBitmapUtils(context);
    }

    public PhotoAdapter(Context context, List<String> data, boolean isSelf)
    {
        super(context, data);
        this.isSelf = isSelf;
        mBitmapUtils = BitmapHelp.getBitmapUtils(context);
    }

    public void setOnTakePhotoListener(OnTakePhotoListener listener)
    {
        // When isSelf is true, set this before the add slot can be clicked, because onClick calls
        // mListener directly.
        mListener = listener;
    }

    /**
     * Builds a new list of the entries that are neither null, empty nor equal to headImg. For
     * example, ["a", "", "h"] with headImg "h" gives ["a"]. If headImg is null, only null and
     * empty entries are dropped.
     */
    public List<String> getImgLists(String headImg)
    {
        List<String> lists = new ArrayList<String>();
        for (String string : mListData)
        {
            if (!(string==null || "".equals(string)) && !string.equals(headImg))
            {
                lists.add(string);
            }
        }
        return lists;
    }

    public List<String> getAll()
    {
        // Returns the adapter's own list rather than a copy, so changes made through it bypass
        // notifyDataSetChanged.
        return mListData;
    }

    public void add(String ImgUrl)
    {
        // Inserting at index 0 puts the new photo first and keeps the last slot free for the add
        // button.
        mListData.add(0, ImgUrl);
        notifyDataSetChanged();
    }

    public void addAll(List<String> imgUrls)
    {
        mListData.addAll(0, imgUrls);
        notifyDataSetChanged();
    }

    @Override
    public int getItemResource()
    {
        return R.layout.item_hlv_photo;
    }

    @Override
    public View getItemView(final int position, View convertView)
    {
        ImageView iv = ViewHolder.get(convertView, R.id.item_iv_photo);
        iv.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // position is captured when the row is bound. The add-slot check compares it with
                // the list size at click time.
                if (isSelf && position == mListData.size() - 1)
                {
                    mListener.take((ImageView) v);
                }
            }
        });
        if (isSelf)
        {
            // The last position is the add slot. For example, with 4 entries, position 3 shows
            // pic_add_photo and positions 0 to 2 load their URLs.
            if (position == mListData.size() - 1)
            {
                iv.setImageResource(R.drawable.pic_add_photo);
            }
            else
            {
                mBitmapUtils.display(iv, mListData.get(position));
            }
        }
        else
        {
            mBitmapUtils.display(iv, mListData.get(position));
        }
        return convertView;
    }

}
