/*
 * Backs a gift list whose rows show a game icon, the gift name, the remaining count, a deadline
 * and an action button. When giftType is 1000 the button reads "查看" and opens GrGiftFragmentDetail
 * in the shared container. Otherwise the button shows claimed, exhausted or claimable. A click
 * then opens a bind-phone dialog when the gift needs a bound phone and the session lacks one, or
 * else uploads behavior 34 and opens the code dialog with giftHandler. Both of those paths send
 * 100071 to personHandler. addData appends rows, while changeData swaps in a new list.
 */
package com.solsavio.mobile.personcenter.fragment.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsavio.mobile.GrAPI;
import com.solsavio.mobile.base.GrR;
import com.solsavio.mobile.base.WeakHandler;
import com.solsavio.mobile.dialog.common.GrGetGiftCodeDialog;
import com.solsavio.mobile.personcenter.fragment.GrGiftFragmentDetail;
import com.solsavio.mobile.status.GrBaseInfo;
import com.solsavio.mobile.utils.ImageUtils;
import com.solsavio.mobile.widget.view.GrBindingPhoneDialog;
import com.solsavio.sdk.net.model.GiftFragmentJBean;

import java.util.ArrayList;
import java.util.List;

public class GrGiftFragmentAdapter extends BaseAdapter {

	private List<GiftFragmentJBean.GiftDatas> giftDatas = new ArrayList<GiftFragmentJBean.GiftDatas>();
	private RelativeLayout fragment = null;
	/**
	 * giftHandler is used only by the code dialog. personHandler receives 100071 and is passed on
	 * to the detail view.
	 */
	private WeakHandler giftHandler,personHandler;
	/**
	 * Both fields are overwritten on every getView, so they describe only the most recently bound
	 * row.
	 */
	private Bitmap gameIcon;
	private String gameName;
	private Activity activity;
	private int giftType;
	/**
	 * Holds one placeholder per row, whose tag points at the icon view currently showing that row,
	 * for the image download to fill.
	 */
	private ImageView[] imgGameIcons;
	public GrGiftFragmentAdapter(WeakHandler giftHandler,WeakHandler personHandler,RelativeLayout fragment) {
		this.giftHandler = giftHandler;
		this.personHandler = personHandler;
		this.fragment = fragment;
	}
	/**
	 * Placeholders are built with activity, so it must already be set; changeData keeps the
	 * Activity from the last addData.
	 */
	private void getImgGameIcons(List<GiftFragmentJBean.GiftDatas> giftDatas) {
		imgGameIcons = new ImageView[giftDatas.size()];
		for (int i = 0; i < imgGameIcons.length; i++) {
			imgGameIcons[i] = new ImageView(activity);
		}
	}
	/**
	 * Appends datas and replaces the handler and container given to the constructor with these.
	 */
	public void addData(List<GiftFragmentJBean.GiftDatas> datas,Activity activity,int giftType,WeakHandler personHandler,RelativeLayout fragment){
		this.giftType = giftType;
		this.activity = activity;
		this.fragment = fragment;
		this.personHandler = personHandler;
		for (GiftFragmentJBean.GiftDatas giftData : datas) {
			giftDatas.add(giftData);
		}
		getImgGameIcons(giftDatas);
		notifyDataSetChanged();
	}
	
	public void changeData(List<GiftFragmentJBean.GiftDatas> datas,int giftType,WeakHandler personHandler,RelativeLayout fragment){
		this.giftType = giftType;
		// The caller's list object itself is kept, so later addData calls append into that same
		// list.
		this.giftDatas = datas;
		this.fragment = fragment;
		this.personHandler = personHandler;
		getImgGameIcons(datas);
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return giftDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return giftDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					GrR.layout.gr_listview_fragment_personcenter_gift,parent, false);
			viewHolder.gameIcon = convertView
					.findViewById(GrR.id.gr_gift_gameicon);
			viewHolder.giftName = convertView
					.findViewById(GrR.id.gr_tv_gift_name);
			viewHolder.giftSurplus = convertView
					.findViewById(GrR.id.gr_tv_gift_surplus);
			viewHolder.giftDeadline = convertView
					.findViewById(GrR.id.gr_tv_gift_deadline);
			viewHolder.getGift = convertView
					.findViewById(GrR.id.gr_btn_getgift);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		

		if (imgGameIcons != null) {
			// The tag is refreshed on each bind because recycled row views move between positions.
			imgGameIcons[position].setTag(viewHolder.gameIcon);
		}
		
		final GiftFragmentJBean.GiftDatas data = giftDatas.get(position);
		viewHolder.giftName.setText(data.getName());
		viewHolder.giftSurplus.setText("剩余量:"+data.getNum());
		viewHolder.giftDeadline.setText("截止日期:"+data.getE_date());
		String gameImg = data.getImg();
		final String localImgName = data.getGame_id() + "gift";
		// The icon is cached as game id plus "gift", for example id 7 gives
		// /SolsavioDownload/7gift.
		gameIcon = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+"/SolsavioDownload/"+localImgName);
		gameName = data.getName();
		if(gameIcon!=null){
			viewHolder.gameIcon.setImageBitmap(gameIcon);
		}else{
			ImageView iconsImageView = (ImageView) imgGameIcons[position]
					.getTag();
			if (iconsImageView != null) {
				ImageUtils.downLoadAndSetBitmap(position, iconsImageView,
						parent, localImgName, gameImg);
			}
		}
		
		// giftType 1000 puts every row in view-only mode, where the button is always enabled.
		if(giftType == 1000){
			viewHolder.getGift.setVisibility(View.VISIBLE);
			viewHolder.getGift.setEnabled(true);
			viewHolder.getGift.setText("查看");
		}else {
			viewHolder.getGift.setVisibility(View.VISIBLE);
			// had takes priority over the count, so a claimed gift shows "已领取" even when num is
			// "0".
			if(data.getHad() == 1){
				viewHolder.getGift.setEnabled(false);
				viewHolder.getGift.setText("已领取");
			}else {
				// num is compared as text, so only the exact string "0" disables the button.
				if(data.getNum().equals("0")){
					viewHolder.getGift.setEnabled(false);
					viewHolder.getGift.setText("已领完");
				}else {
					viewHolder.getGift.setEnabled(true);
					viewHolder.getGift.setText("领取");
				}
			}
		}
		
		viewHolder.getGift.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    if(giftType == 1000){
					String localImgName = data.getGame_id() + "gift";
					// The icon is decoded again at click time because the gameIcon field holds the
					// last bound row, not this one.
					final Bitmap gameIcon = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+"/SolsavioDownload/"+localImgName);
					GrGiftFragmentDetail.getInstance(activity).addDataToFragment(data,gameIcon,giftType,personHandler,activity);
					fragment.removeAllViews();
					fragment.addView(GrGiftFragmentDetail.getInstance(activity));
				}else {
				    // A bound phone is required only when is_bp is 1 and the session's bind flag
				    // is anything other than "1".
				    if(data.getIs_bp() == 1 && !GrBaseInfo.gSessionObj.getBindPhone().equals("1")) {
		                GrBindingPhoneDialog.getInstance(activity, 1).show();
                        personHandler.sendEmptyMessage(100071);
                    }else {
    					GrAPI.getInstance().grUploadSDKBehavior(activity, 34);
    					new GrGetGiftCodeDialog(activity,data,giftHandler).show();
    					personHandler.sendEmptyMessage(100071);
                    }
				}
			}
		});
		return convertView;
	}
	
	class ViewHolder {
		ImageView gameIcon;
		TextView giftName;
		TextView giftSurplus;
		TextView giftDeadline;
		Button getGift;
	}

}
