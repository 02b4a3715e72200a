/*
 * Shows the message list inside a personal-center container, as one shared view that getInstance
 * detaches from any earlier parent before returning it. addData stores the loaded messages, the
 * outer handler and the container, and creates the adapter on first use. msgList is assigned only
 * in bindLayout, so that must run before addData. Tapping a row swaps the container's content for
 * the detail view and hands it msgHandler. A read result (10006) with ret 1 makes msgHandler
 * reload the list as 10015, which refreshes the adapter and is forwarded to personHandler.
 */
package com.solsavio.mobile.personcenter.fragment;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.solsavio.mobile.GrAPI;
import com.solsavio.mobile.base.GrLinearLayout;
import com.solsavio.mobile.base.GrR;
import com.solsavio.mobile.base.WeakHandler;
import com.solsavio.mobile.personcenter.fragment.adapter.GrMsgFragmentAdapter;
import com.solsavio.mobile.status.GrBaseInfo;
import com.solsavio.sdk.net.model.AlreadyReadJBean;
import com.solsavio.sdk.net.model.MsgFragmentJBean;
import com.solsavio.sdk.net.service.SystemService;
import com.solsavio.statistics.util.Util;

import java.util.List;

/**
 * 消息FragmentMSG界面
 */
public class GrPersonCenterFrgmentMSG extends GrLinearLayout implements
		AdapterView.OnItemClickListener {

	private ListView msgList;
	private static MsgFragmentJBean msgData;
	private List<MsgFragmentJBean.Datas> list;
	private GrMsgFragmentAdapter msgFragmentAdapter;
	private static GrPersonCenterFrgmentMSG personCenterFrgmentMSG;
	private RelativeLayout fragment;
	private Activity activity;
	private WeakHandler personHandler;

	public GrPersonCenterFrgmentMSG(Activity ctx) {
		super(ctx);
		activity = ctx;
	}
	
	/**
	 * The instance is built with the first Activity passed and later ctx values are ignored.
	 * removeAllViews clears the whole old parent, not only this view.
	 */
	public static GrPersonCenterFrgmentMSG getInstance(Activity ctx) {
	    if (personCenterFrgmentMSG == null) {
	        personCenterFrgmentMSG = new GrPersonCenterFrgmentMSG(ctx);
	    }
	    if ((personCenterFrgmentMSG.getParent()) != null) {
	        ((ViewGroup) personCenterFrgmentMSG.getParent()).removeAllViews();
	    }
	    return personCenterFrgmentMSG;
	}
	
	public void addData(MsgFragmentJBean data,WeakHandler personHandler,RelativeLayout fragment){
		msgData = data;
		this.personHandler = personHandler;
		this.fragment = fragment;
		// list is the list that onItemClick indexes by position, so it must match what the adapter
		// was last given.
		list = msgData.getData();	
		if(msgFragmentAdapter == null){
			msgFragmentAdapter = new GrMsgFragmentAdapter();
			msgList.setAdapter(msgFragmentAdapter);
		}
		msgFragmentAdapter.addData(list);
		
	}

	@Override
	public View bindLayout(LayoutInflater inflater) {
		View view = inflater.inflate(GrR.layout.gr_personcenter_msg_fragment, null);
		msgList = view.findViewById(GrR.id.gr_listview_fragment_msg);
		
		msgList.setOnItemClickListener(this);

		return view;
	}
	/**
	 * Receives both the list reload started in case 10006 and the read result sent back through
	 * the detail view.
	 */
	private WeakHandler msgHandler = new WeakHandler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// message list loaded
			case 10015:
				MsgFragmentJBean msgFragmentJBean = (MsgFragmentJBean) msg.obj;
				list = msgFragmentJBean.getData();
				msgFragmentAdapter.addData(list);
				// A new Message is built because the one being handled is still in use and cannot
				// be sent again.
				Message message  = new Message();
				message.what = msg.what;
				message.obj = msgFragmentJBean;
				personHandler.sendMessage(message);
				break;

			// message marked as read: reload the list
			case 10006:
				AlreadyReadJBean alreadyReadJBean = (AlreadyReadJBean) msg.obj;
				// Only a return code of 1 reloads; any other result leaves the shown list
				// unchanged.
				if(alreadyReadJBean.getRet() == 1){
					SystemService.getInstance().getMsgData(GrBaseInfo.gAppId,
							Util.getDeviceParams(getContext()),
							msgHandler,
							10015,
							-10000,
							GrBaseInfo.gSessionObj.getSessionid(),
							GrAPI.getInstance().grGetAccount(getContext()),GrAPI.getInstance().grGetUid(),
							GrBaseInfo.gChannelId);
				}
				break;
			default:
				break;
			}
			return false;
		}
	});

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		GrAPI.getInstance().grUploadSDKBehavior(activity, 36);
		// position indexes the most recent list, from addData or from a 10015 reload.
		GrMsgFragmentDetail.getInstance(activity).addData(list.get(position),msgHandler,personHandler);
		// The container holds only one child at a time, so the list view is removed from it while
		// the detail view shows.
		fragment.removeAllViews();
		fragment.addView(GrMsgFragmentDetail.getInstance(activity));
		GrAPI.getInstance().grUploadSDKBehavior(activity, 37);
	}
}
