/*
 * Shows the list of games the server recommends, as a singleton page. loadData requests the list
 * with only the app id, device parameters and channel id. The answer arrives on a main-thread
 * handler, which puts the data into a new adapter each time. bindLayout must have set downLoadList
 * before an answer comes, since the handler writes to it.
 */
package com.solsavio.mobile.personcenter.fragment;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.solsavio.mobile.base.GrLinearLayout;
import com.solsavio.mobile.base.GrR;
import com.solsavio.mobile.personcenter.fragment.adapter.GrDownLoadFragmentAdapter;
import com.solsavio.mobile.status.GrBaseInfo;
import com.solsavio.sdk.net.model.DownLoadFragmentJBean;
import com.solsavio.sdk.net.service.SystemService;
import com.solsavio.statistics.util.GrRUtil;
import com.solsavio.statistics.util.ToastUtils;
import com.solsavio.statistics.util.Util;

/**
 * 游戏下载界面: the games the server recommends, each with a download button.
 */
public class GrPersonCenterFrgmentDownLoad extends GrLinearLayout {

	/**
	 * Created once with the first caller's activity; getInstance always returns this same view.
	 */
	private static GrPersonCenterFrgmentDownLoad personCenterFrgmentDownLoad;
	private ListView downLoadList;
	private Activity activity;

	public GrPersonCenterFrgmentDownLoad(Activity ctx) {
		super(ctx);
		activity = ctx;
	}

	public static GrPersonCenterFrgmentDownLoad getInstance(Activity ctx) {
		if (personCenterFrgmentDownLoad == null) {
			personCenterFrgmentDownLoad = new GrPersonCenterFrgmentDownLoad(ctx);
		}
		// Clears every view from the previous container, not just this one, so that this view has
		// no parent when it is added again.
		if ((personCenterFrgmentDownLoad.getParent()) != null) {
			((ViewGroup) personCenterFrgmentDownLoad.getParent()).removeAllViews();
		}
		return personCenterFrgmentDownLoad;
	}

	@Override
	public View bindLayout(LayoutInflater inflater) {
		View view = inflater.inflate(GrR.layout.gr_personcenter_download_fragment, null);
		// Kept for the handler, which sets a new adapter on it for each answer.
		downLoadList = view.findViewById(GrR.id.gr_listview_fragment_download);
		return view;
	}

	/** Loads the game list; each load shows it in a fresh adapter (10018). */
	public void loadData() {
		SystemService.getInstance().getDownLoadData(GrBaseInfo.gAppId,
				Util.getDeviceParams(getContext()), downLoadHandler, 10018, -10000, GrBaseInfo.gChannelId);
	}

	/**
	 * Runs on the main looper, so the list and the toast are changed on the main thread whichever
	 * thread the request answers on.
	 */
	private Handler downLoadHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 10018:
				// A fresh adapter per answer replaces the old rows outright instead of adding to
				// them; it is set on the list before it gets the data.
				GrDownLoadFragmentAdapter adapter = new GrDownLoadFragmentAdapter();
				downLoadList.setAdapter(adapter);
				adapter.addData(((DownLoadFragmentJBean) msg.obj).getData(), activity);
				break;
			case -10000:
				// A failed request only shows a toast; the list keeps whatever it showed before.
				ToastUtils.toastShow(activity, GrRUtil.getString(activity, "gr_network_error"));
				break;
			default:
				break;
			}
			return false;
		}
	});
}
