package com.solsavio.mobile.personcenter.fragment.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solsavio.sdk.net.model.MsgFragmentJBean;

import java.util.ArrayList;
import java.util.List;

/** Placeholder: the message rows belong to a later issue. */
public class GrMsgFragmentAdapter extends BaseAdapter {

    private final List<MsgFragmentJBean.Datas> list = new ArrayList<MsgFragmentJBean.Datas>();

    public GrMsgFragmentAdapter() {
    }

    public void addData(List<MsgFragmentJBean.Datas> datas) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }
}
