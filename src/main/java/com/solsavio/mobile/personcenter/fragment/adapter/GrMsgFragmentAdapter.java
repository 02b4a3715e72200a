/*
 * Feeds a ListView with message rows showing title, time and a read or unread label. It keeps its
 * own list, which addData replaces entirely before telling the list view to redraw. getView reuses
 * rows through a holder kept in the view's tag, and it sets every field again, so a recycled row
 * never shows an earlier message's state.
 */
package com.solsavio.mobile.personcenter.fragment.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solsavio.mobile.base.GrR;
import com.solsavio.sdk.net.model.MsgFragmentJBean;

import java.util.ArrayList;
import java.util.List;

/**
 * List rows for messages: title, time and read state. addData replaces the rows, because the page
 * hands over the whole list again after a reload.
 */
public class GrMsgFragmentAdapter extends BaseAdapter {

    /**
     * The adapter's own list; addData copies the caller's items into it rather than keeping the
     * caller's list.
     */
    private final List<MsgFragmentJBean.Datas> list = new ArrayList<MsgFragmentJBean.Datas>();

    public GrMsgFragmentAdapter() {
    }

    public void addData(List<MsgFragmentJBean.Datas> datas) {
        // Clearing before adding means a repeated call with the same list shows each message once,
        // not twice.
        list.clear();
        list.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across reloads.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated only when the list view has none to recycle; otherwise the holder
        // saved in the tag gives the subviews without another lookup.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    GrR.layout.gr_listview_fragment_personcenter_msg, parent, false);
            viewHolder.title = convertView.findViewById(GrR.id.gr_tv_msg_title);
            viewHolder.time = convertView.findViewById(GrR.id.gr_tv_msg_time);
            viewHolder.state = convertView.findViewById(GrR.id.gr_tv_msg_state);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        MsgFragmentJBean.Datas data = list.get(position);
        viewHolder.title.setText(data.getTitle());
        viewHolder.time.setText(data.getTime());
        // Only is_read == 1 counts as read, which matches the unread count on the dialog's message
        // tab.
        boolean read = data.getIs_read() == 1;
        // Both the text and the colour are set in both branches, because a recycled row would
        // otherwise keep the previous message's label or colour.
        viewHolder.state.setText(read ? GrR.string.gr_msg_read : GrR.string.gr_msg_unread);
        // The two opaque ARGB colours tell read rows apart from unread ones.
        viewHolder.state.setTextColor(read ? 0xFF999999 : 0xFFE53935);
        return convertView;
    }

    class ViewHolder {
        TextView title;
        TextView time;
        TextView state;
    }
}
