/*
 * Binds comment rows from the list it is given into the adapter_comment layout through the base
 * adapter's data binding. Each row loads the user's avatar with rounded corners and shows the
 * update time as a relative label. getTime turns the server's seconds into milliseconds and picks
 * the label format by comparing calendar days with the current time.
 */
package com.valdelix.gxszxc.ui.video;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.valdelix.gxszxc.R;
import com.valdelix.gxszxc.databinding.CommentAdapterBinding;
import com.valdelix.gxszxc.net.resp.CommentListResp;
import com.valdelix.gxszxc.ui.base.BaseAdapter;
import com.valdelix.gxszxc.utils.GlideUtil;
import com.valdelix.gxszxc.utils.PixelUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class CommentAdapter extends BaseAdapter<CommentAdapter.ItemViewHolder, CommentAdapterBinding, CommentListResp.DataBean.ListRowsBean> {

    public CommentAdapter(Context context, List<CommentListResp.DataBean.ListRowsBean> data) {
        super(context, data);
    }

    @Override
    public CommentAdapter.ItemViewHolder getViewHolder(View view) {
        return new CommentAdapter.ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CommentAdapterBinding dataBinding, int position) {
        // The corner radius is 20dp, converted to pixels for the current screen.
        GlideUtil.loadRound(mContext.get(), dataBinding.commentAvatar, data.get(position).getUser().getAvatar(), PixelUtil.dip2px(mContext.get(), 20));
        dataBinding.commentTime.setText(getTime(data.get(position).getUpdatetime()));
    }

    /**
     * Formats a timestamp in seconds as "今天 HH:mm", "昨天 HH:mm" or "MM-dd HH:mm".
     */
    private String getTime(long updatetime) {
        StringBuilder mFormat = new StringBuilder();
        long nowTime = System.currentTimeMillis();
        // The timestamp arrives in seconds, and Calendar and SimpleDateFormat take milliseconds;
        // for example, 1,000 seconds becomes 1,000,000 ms.
        long dateTime = updatetime * 1000;
        Calendar calNow = Calendar.getInstance();
        calNow.setTimeInMillis(nowTime);
        Calendar calDate = Calendar.getInstance();
        calDate.setTimeInMillis(dateTime);
        // dur is the day-of-year gap only when both dates fall in the same year; any other year
        // gives -1. For example, if today is day 150 and the comment is from day 149, dur is 1 and
        // the label reads "昨天 14:05". A comment from another year, or one dated after today (a
        // negative gap), gets the month-day format.
        int dur = calNow.get(Calendar.YEAR) == calDate.get(Calendar.YEAR)
                ? calNow.get(Calendar.DAY_OF_YEAR) - calDate.get(Calendar.DAY_OF_YEAR) : -1;
        if (dur == 0) {
            mFormat.append("今天 ");
            mFormat.append(new SimpleDateFormat("HH:mm", Locale.CHINA).format(dateTime));
        } else if (dur == 1) {
            mFormat.append("昨天 ");
            mFormat.append(new SimpleDateFormat("HH:mm", Locale.CHINA).format(dateTime));
        } else {
            mFormat.append(new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(dateTime));
        }
        return mFormat.toString();
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.adapter_comment;
    }
}
