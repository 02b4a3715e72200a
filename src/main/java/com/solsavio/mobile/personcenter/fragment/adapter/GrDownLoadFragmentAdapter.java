/*
 * Backs a list of downloadable games, with one row per game showing its icon, name, intro and a
 * download button. Icons are read from a file under /SolsavioDownload/ on external storage, or
 * else fetched through ImageUtils into that file name. Pressing a row's button records that row in
 * postion and shows a confirmation popup with this adapter as its listener. Confirming starts
 * GrVersionUpdateService with the game's url, the shared folder, the name, the size and a
 * notification id. addData must supply the Activity, because placeholders, the popup and the
 * service all use it.
 */
package com.solsavio.mobile.personcenter.fragment.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsavio.mobile.GrListeners;
import com.solsavio.mobile.base.GrR;
import com.solsavio.mobile.popwindows.GrGameDownLoadSurePop;
import com.solsavio.mobile.service.GrVersionUpdateService;
import com.solsavio.mobile.utils.ImageUtils;
import com.solsavio.sdk.net.model.DownLoadFragmentJBean;

import java.util.ArrayList;
import java.util.List;

public class GrDownLoadFragmentAdapter extends BaseAdapter implements
		GrListeners.OnSureDownLoadListener {

	/**
	 * Rows only accumulate: addData appends and nothing here clears the list.
	 */
	private List<DownLoadFragmentJBean.DownLoadList> list = new ArrayList<DownLoadFragmentJBean.DownLoadList>();
	private Activity activity;
	/**
	 * Holds one placeholder per row. Each placeholder's tag points at the icon view currently
	 * showing that row, and the download writes into that view.
	 */
	private ImageView[] imgGameIcons;
	private final String PATH = "/SolsavioDownload/";
	
	public GrDownLoadFragmentAdapter() {

	}

	/**
	 * The placeholder array is rebuilt over the whole list, so with 3 rows already shown and 2
	 * added it has 5 entries.
	 */
	public void addData(List<DownLoadFragmentJBean.DownLoadList> lists,Activity activity) {
		this.activity = activity;
		list.addAll(lists);
		getImgGameIcons(list);
		notifyDataSetChanged();
	}

	private void getImgGameIcons(List<DownLoadFragmentJBean.DownLoadList> gameLists) {
		imgGameIcons = new ImageView[gameLists.size()];
		for (int i = 0; i < imgGameIcons.length; i++) {
			imgGameIcons[i] = new ImageView(activity);
		}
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					GrR.layout.gr_listview_fragment_personcenter_download,parent, false);
			viewHolder.gameIcon = convertView
					.findViewById(GrR.id.gr_img_gameicon);
			viewHolder.gameName = convertView
					.findViewById(GrR.id.gr_tv_gamename);
			viewHolder.gameIntroduce = convertView
					.findViewById(GrR.id.gr_tv_game_introduce);
			viewHolder.downLoadGame = convertView
					.findViewById(GrR.id.gr_btn_download);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The array is null only before the first addData. The tag is refreshed on every bind
		// because convertView is recycled across positions.
		if (imgGameIcons != null) {
			imgGameIcons[position].setTag(viewHolder.gameIcon);
		}

		final DownLoadFragmentJBean.DownLoadList downloadFrag = list.get(position);
		// The icon is cached under its game id plus "download", e.g. id "12" gives
		// /SolsavioDownload/12download on external storage.
		final String localImgName = downloadFrag.getGame_id()+ "download";
		final String net_path = downloadFrag.getGame_img();
		// decodeFile gives null when the file is missing or unreadable, which sends the row to the
		// download branch.
		final Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+PATH+localImgName);
		if(bitmap!=null){
			viewHolder.gameIcon.setImageBitmap(bitmap);
		}else{
			ImageView iconsImageView = (ImageView) imgGameIcons[position]
					.getTag();
			if (iconsImageView != null) {
				ImageUtils.downLoadAndSetBitmap(position, iconsImageView,
						parent, localImgName, net_path);
			}
		}
		
		viewHolder.gameName.setText(downloadFrag.getGame_name());
		viewHolder.gameIntroduce.setText("游戏简介：" + downloadFrag.getGame_intr());
		viewHolder.downLoadGame.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				postion = position;
				// bitmap is null here when the icon was not yet cached at bind time.
				GrGameDownLoadSurePop surePop = new GrGameDownLoadSurePop(GrDownLoadFragmentAdapter.this, 
						activity,
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,bitmap,downloadFrag.getGame_name());
				surePop.showAtLocation(v, Gravity.CENTER,0, 0);
				ImageUtils.setBackGroundAlpha(surePop, activity);
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView gameIcon;
		TextView gameName;
		TextView gameIntroduce;
		Button downLoadGame;
	}

	/**
	 * postion starts at 0 and holds only the last tapped row. onSureDownLoadListener reads it, so
	 * the confirmation always acts on the latest tap.
	 */
	private int postion;
	@Override
	public void onSureDownLoadListener() {
		// The flag is the game id text followed by the position, for example id "12" at position 3
		// gives "123". Its hashCode becomes the notification id.
		startDownLoadService(activity, list.get(postion),list.get(postion).getGame_id()+postion);
	}

	private void startDownLoadService(Activity activity,
			DownLoadFragmentJBean.DownLoadList downLoadList, String childFlag) {
		Intent intent = new Intent(activity, GrVersionUpdateService.class);
		intent.putExtra("url", downLoadList.getDown_url());
		// The download goes into the same folder the icons are cached in.
		intent.putExtra("sdCardPath", Environment.getExternalStorageDirectory() + PATH);
		intent.putExtra("name", downLoadList.getGame_name());
		intent.putExtra("size", downLoadList.getSize());
		intent.putExtra("notifyId", childFlag.hashCode());
		activity.startService(intent);
	}
}
