/*
 * Lists gifts and lets the user switch between all gifts and only the claimed ones. loadData
 * stores the dialog's handler and container, then requests the gifts. The 10016 answer caches the
 * full list in gifts, and showGifts filters it by giftType into one long-lived adapter. The tabs
 * only change giftType and filter the cached list again, without a new request. A 10017 message
 * sends loadData again with the stored handler and container.
 */
package com.solsavio.mobile.personcenter.fragment;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsavio.mobile.GrAPI;
import com.solsavio.mobile.base.GrLinearLayout;
import com.solsavio.mobile.base.GrR;
import com.solsavio.mobile.base.WeakHandler;
import com.solsavio.mobile.personcenter.fragment.adapter.GrGiftFragmentAdapter;
import com.solsavio.mobile.status.GrBaseInfo;
import com.solsavio.sdk.net.model.GiftFragmentJBean;
import com.solsavio.sdk.net.service.SystemService;
import com.solsavio.statistics.util.GrRUtil;
import com.solsavio.statistics.util.ToastUtils;
import com.solsavio.statistics.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼包界面: all gifts (claim) or my gifts (giftType 1000: the claimed ones, opened in the detail
 * view).
 */
public class GrPersonCenterFrgmentGift extends GrLinearLayout implements View.OnClickListener {

	/**
	 * One shared page, created with the first caller's activity.
	 */
	private static GrPersonCenterFrgmentGift personCenterFrgmentGift;
	private ListView giftList;
	private TextView giftAll, giftMine;
	/**
	 * Built on the first showGifts call and reused afterwards, so later calls go through
	 * changeData.
	 */
	private GrGiftFragmentAdapter giftFragmentAdapter;
	/**
	 * The full list from the last 10016 answer; it stays null until the first answer, and the tabs
	 * do nothing until then.
	 */
	private List<GiftFragmentJBean.GiftDatas> gifts;
	/**
	 * 0 shows all gifts and 1000 shows only those with had == 1; it changes only through the tab
	 * clicks.
	 */
	private int giftType = 0;
	private Activity activity;
	private WeakHandler personHandler;
	private RelativeLayout fragment;

	public GrPersonCenterFrgmentGift(Activity ctx) {
		super(ctx);
		activity = ctx;
	}

	public static GrPersonCenterFrgmentGift getInstance(Activity ctx) {
		if (personCenterFrgmentGift == null) {
			personCenterFrgmentGift = new GrPersonCenterFrgmentGift(ctx);
		}
		// Empties the whole previous container, so this view has no parent before it is added
		// again.
		if ((personCenterFrgmentGift.getParent()) != null) {
			((ViewGroup) personCenterFrgmentGift.getParent()).removeAllViews();
		}
		return personCenterFrgmentGift;
	}

	@Override
	public View bindLayout(LayoutInflater inflater) {
		View view = inflater.inflate(GrR.layout.gr_personcenter_gift_fragment, null);
		giftList = view.findViewById(GrR.id.gr_listview_fragment_gift);
		giftAll = view.findViewById(GrR.id.gr_tv_gift_all);
		giftMine = view.findViewById(GrR.id.gr_tv_gift_mine);
		giftAll.setOnClickListener(this);
		giftMine.setOnClickListener(this);
		// The "all" tab starts selected, matching the starting giftType of 0.
		giftAll.setSelected(true);
		return view;
	}

	/** Loads the gifts from the server; the list shows them when they arrive (10016). */
	public void loadData(WeakHandler personHandler, RelativeLayout fragment) {
		// Stored so the adapter and the 10017 reload can reach the dialog's handler and container
		// later.
		this.personHandler = personHandler;
		this.fragment = fragment;
		SystemService.getInstance().getGiftData(GrBaseInfo.gAppId,
				Util.getDeviceParams(getContext()),
				giftHandler,
				10016,
				-10000,
				GrBaseInfo.gSessionObj.getSessionid(),
				GrAPI.getInstance().grGetAccount(getContext()), GrAPI.getInstance().grGetUid(),
				GrBaseInfo.gChannelId);
	}

	private void showGifts() {
		List<GiftFragmentJBean.GiftDatas> shown = new ArrayList<GiftFragmentJBean.GiftDatas>();
		for (GiftFragmentJBean.GiftDatas gift : gifts) {
			// For example, with four gifts whose had values are 1, 0, 1 and 0, the "all" tab shows
			// four and the 1000 tab shows two.
			if (giftType != 1000 || gift.getHad() == 1) {
				shown.add(gift);
			}
		}
		if (giftFragmentAdapter == null) {
			// The adapter gets giftHandler as well as the dialog's handler and container, so the
			// screens it opens can post back to this page.
			giftFragmentAdapter = new GrGiftFragmentAdapter(giftHandler, personHandler, fragment);
			giftList.setAdapter(giftFragmentAdapter);
			giftFragmentAdapter.addData(shown, activity, giftType, personHandler, fragment);
		} else {
			giftFragmentAdapter.changeData(shown, giftType, personHandler, fragment);
		}
	}

	@Override
	public void onClick(View v) {
		// Any click other than giftMine counts as the "all" tab.
		giftType = v == giftMine ? 1000 : 0;
		giftAll.setSelected(v == giftAll);
		giftMine.setSelected(v == giftMine);
		if (gifts != null) {
			showGifts();
		}
	}

	/**
	 * 10016 delivers the gifts; 10017 comes from GrGetGiftCodeDialog after a claim and reloads
	 * them; -10000 is a failed request.
	 */
	private WeakHandler giftHandler = new WeakHandler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 10016:
				// The whole list replaces the cache before it is filtered, so switching tabs later
				// works on the latest data.
				gifts = ((GiftFragmentJBean) msg.obj).getData();
				showGifts();
				break;
			case 10017:
				// Reuses the handler and container from the first load.
				loadData(personHandler, fragment);
				break;
			case -10000:
				ToastUtils.toastShow(activity, GrRUtil.getString(activity, "gr_network_error"));
				break;
			default:
				break;
			}
			return false;
		}
	});
}
