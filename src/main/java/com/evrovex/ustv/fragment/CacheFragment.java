/*
 * Lists finished offline video downloads grouped by show title, lets the user select and delete
 * them, and shows or hides a row that leads to downloads still in progress. initData chooses which
 * storage to scan, subscribes to RxBus edit events, registers a broadcast receiver and shows a
 * banner ad; initView wires the list and the buttons. On every resume, and when a broadcast
 * reports that all downloads are done, the fragment rescans the download directories.
 * findCachedFiles reads each finished folder's info file into mVideoCacheList, which is then
 * merged by title into mVideoCacheShowedList and handed to the adapter. Edit mode, select-all and
 * delete all work on the checked flags of that grouped list.
 */
package com.evrovex.ustv.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.evrovex.ustv.R;
import com.evrovex.ustv.UstvApplication;
import com.evrovex.ustv.activity.DownLoadAlbumListActivity;
import com.evrovex.ustv.activity.DownloadingActivity;
import com.evrovex.ustv.activity.VideoPlayLocalActivity;
import com.evrovex.ustv.adapter.DownloadAlbumAdapter;
import com.evrovex.ustv.base.BaseFragment;
import com.evrovex.ustv.rxjava.RxBus;
import com.evrovex.ustv.rxjava.event.CancelSelectEvent;
import com.evrovex.ustv.rxjava.event.LocalVideoPlayRefreshEvent;
import com.evrovex.ustv.rxjava.event.MyEditClickEvent;
import com.evrovex.ustv.rxjava.event.MyEditEvent;
import com.evrovex.ustv.utils.NumberUtils;
import com.evrovex.ustv.utils.ThreadPoolUtils;
import com.evrovex.ustv.utils.ToastUtil;
import com.evrovex.ustv.utils.TouTiaoAdUtils;
import com.evrovex.ustv.video.AdManager;
import com.evrovex.ustv.video.download.DownloadItem;
import com.evrovex.ustv.video.download.DownloadItemIntent;
import com.evrovex.ustv.video.download.Utils;
import com.evrovex.ustv.video.download.VideoCacheItem;
import com.evrovex.ustv.video.download.VideoCacheShowedItem;
import com.evrovex.ustv.video.download.VideoDownloadService;
import com.evrovex.ustv.widget.dialog.DialogHint;
import com.evrovex.ustv.widget.dialog.DialogShower;

import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class CacheFragment extends BaseFragment implements OnClickListener {
	/**
	 * Row that opens the downloading screen; DownloadReceiver shows it only while a progress
	 * broadcast lists at least one active item.
	 */
	private RelativeLayout mDownloadingLayoutRL;
	private DownloadReceiver mDownloadReceiver;
	/**
	 * Flat list of every finished download folder found by the last scan; each scan clears and
	 * refills it before grouping.
	 */
	private ArrayList<VideoCacheItem> mVideoCacheList = new ArrayList<VideoCacheItem>();
	/**
	 * Grouped list the adapter displays, one entry per distinct non-empty showTitle; its checked
	 * flags drive select-all and delete.
	 */
	private ArrayList<VideoCacheShowedItem> mVideoCacheShowedList = new ArrayList<VideoCacheShowedItem>();

	private RelativeLayout mBottomRL;
	private TextView mCheckAllTV;
	private TextView mDeleteTV;

	/**
	 * Set in onDestroyView so that DownloadReceiver ignores any broadcast that arrives after the
	 * views are gone.
	 */
	private boolean mIsFinished;
	private boolean mIsEdit;
	/**
	 * Also read during rescans, so that groups rebuilt while select-all is on start out checked.
	 */
	private boolean mIsCheckAll;
	private DownloadAlbumAdapter mAdapter;
	private LRecyclerView mRecyclerView;
	private ViewGroup mContainer;

	private int mCurrentSdCard = 0; //0表示扫描全部存储卡，1表示扩展存储卡，2表示主存储卡

	protected void initData() {
		initRxBus();
		// With no extension storage base path, only main storage is scanned (2); otherwise both
		// cards are scanned together (0).
		if (Utils.isBlank(Utils.USTV_SD_BASE_EXT)) {
			mCurrentSdCard = 2;
		} else {
			mCurrentSdCard = 0;
		}
		registerReceiver();
		showAd();
	}

	private void showAd() {
		// Any source other than "baidu" falls back to the GDT banner; both load into mContainer,
		// which initView must have found first.
		String source = AdManager.showWhichAd(8);//8为下载界面
		if ("baidu".equals(source)) {
			AdManager.showBaiduBannerForDownload(getActivity(), mContainer, TouTiaoAdUtils.getDownloadAdId());
		} else {
			AdManager.showGDTBannerForDownLoad(getActivity(), mContainer);
		}
	}

	private void registerReceiver() {
		// 注册下载进度和删除视频的广播接收器
		mDownloadReceiver = new DownloadReceiver();
		// DownloadReceiver handles both actions: download progress or completion, and video
		// deletion. On API 33 and later the receiver is registered as not exported, so broadcasts
		// from other apps are not delivered to it.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.evrovex.ustv.RECEIVER");
		filter.addAction("com.evrovex.ustv.deletevideo.action");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(mDownloadReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(mDownloadReceiver, filter);
		}
	}

	/**
	 * 初始化rxbus
	 */
	private void initRxBus() {
		// Each handler touches views, so events are observed on the main thread; every
		// subscription is kept in mListSub. A LocalVideoPlayRefreshEvent only redraws the current
		// list.
		Subscription rxSubscription = RxBus.getInstance().toObserverable(MyEditClickEvent.class)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(clickEditEvent -> onClickEdit(clickEditEvent));
		mListSub.add(rxSubscription);

		Subscription cancelSelectSub = RxBus.getInstance().toObserverable(CancelSelectEvent.class)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(this::onCancelSelect);
		mListSub.add(cancelSelectSub);

		Subscription playSub = RxBus.getInstance().toObserverable(LocalVideoPlayRefreshEvent.class)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(playEvent -> mAdapter.notifyDataSetChanged());
		mListSub.add(playSub);
	}

	final void onCancelSelect(final CancelSelectEvent cancelSelectEvent) {
		// Only type 1 resets select-all, and it resets just the flag and the label; the entries'
		// checked flags are left as they are.
		int type = cancelSelectEvent.type;
		if (type == 1) {//1缓存
			mIsCheckAll = false;
			mCheckAllTV.setText(getString(R.string.check_all));
		}
	}

	/**
	 * 处理编辑点击事件
	 *
	 * @param myEditClick
	 * 编辑点击对象
	 */
	final void onClickEdit(final MyEditClickEvent myEditClick) {
		int currItem = myEditClick.currItem;
		// Only currItem 1 toggles edit mode. The new state is posted as a MyEditEvent, and leaving
		// edit mode hides the bottom bar and clears every check through cancelEdit before the
		// adapter is told the mode.
		if (currItem == 1) {
			mIsEdit = !mIsEdit;
			RxBus.getInstance().post(new MyEditEvent(mIsEdit));
			if (mIsEdit) {
				mBottomRL.setVisibility(View.VISIBLE);
			} else {
				cancelEdit();
			}
			mAdapter.setIsEdit(mIsEdit);
		}
	}

	private void cancelEdit() {
		mBottomRL.setVisibility(View.GONE);
		mIsCheckAll = false;
		mCheckAllTV.setText(getString(R.string.check_all));
		// Unchecks every grouped entry so that the next edit session starts with nothing selected.
		Iterator<VideoCacheShowedItem> iter2 = mVideoCacheShowedList.iterator();
		while (iter2.hasNext()) {
			VideoCacheShowedItem bean = iter2.next();
			bean.checked = false;
		}
	}

	protected void initView(View view) {
		mDownloadingLayoutRL = (RelativeLayout) view.findViewById(R.id.mDownloadingLayoutRL);
		mCheckAllTV = (TextView) view.findViewById(R.id.mCheckAllTV);
		mDeleteTV = (TextView) view.findViewById(R.id.mDeleteTV);
		mBottomRL = (RelativeLayout) view.findViewById(R.id.mBottomRL);
		mDownloadingLayoutRL.setOnClickListener(this);
		mCheckAllTV.setOnClickListener(this);
		mDeleteTV.setOnClickListener(this);

		mRecyclerView = (LRecyclerView) view.findViewById(R.id.mRecyclerView);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));//LRecyclerView设置布局管理器
		mAdapter = new DownloadAlbumAdapter(getActivity());
		LRecyclerViewAdapter lRecyclerViewAdapter = new LRecyclerViewAdapter(mAdapter); //使用Adapter封装
		mRecyclerView.setAdapter(lRecyclerViewAdapter);
		mRecyclerView.setPullRefreshEnabled(false);//是否可以下拉刷新
		mRecyclerView.setLoadMoreEnabled(false);//是否可以上拉刷新
		setOnItemClickListener();

		View emptyView = view.findViewById(R.id.mEmptyViewCache);
		mRecyclerView.setEmptyView(emptyView);

		mContainer = (ViewGroup) view.findViewById(R.id.ad_download_container);
	}

	private void setOnItemClickListener() {
		mAdapter.setOnItemClickListener(new DownloadAlbumAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(VideoCacheShowedItem showedItem) {
				// In edit mode a tap only flips that entry's check and redraws; nothing is opened.
				if (mIsEdit) {
					showedItem.checked = !showedItem.checked;
					mAdapter.notifyDataSetChanged();
				} else {
					List<VideoCacheItem> cachedItemList = showedItem.cachedItemList;
					// The group's first item decides what happens. Type 1 plays one video from its
					// folder's playlist file; for example, storedPath "/sd/dl/" and title "ep1"
					// give "/sd/dl/ep1/playlist". Any other type opens the album list with the
					// whole group.
					if (cachedItemList.get(0).type == 1) {//直接播放
						String localVideoUrl = cachedItemList.get(0).storedPath
								+ cachedItemList.get(0).title + "/playlist";

						String title = cachedItemList.get(0).title;
						Intent in = new Intent(getActivity(), VideoPlayLocalActivity.class);
						in.putExtra("video_url", localVideoUrl);
						in.putExtra("video_title", title);
						in.putExtra("vid", cachedItemList.get(0).lekuid);
						startActivity(in);
					} else {
						Intent in = new Intent(getActivity(), DownLoadAlbumListActivity.class);
						Bundle bundle = new Bundle();
						// The cast holds because the scan methods always build cachedItemList as
						// an ArrayList.
						bundle.putSerializable("album", (Serializable) cachedItemList);
						in.putExtras(bundle);
						// totalNum is stored as a string in the info file, so it is parsed back to
						// an int here.
						in.putExtra("album_count", NumberUtils.parseInt(showedItem.totalNum));
						in.putExtra("title", cachedItemList.get(0).showTitle);
						in.putExtra("vid", cachedItemList.get(0).lekuid);
						startActivity(in);
					}
				}
			}
		});
	}

	protected int getLayoutId() {
		return R.layout.fragment_my_comment;
	}

	public boolean getIsEdit() {
		return mIsEdit;
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.mDownloadingLayoutRL:
				Intent intent = new Intent(getActivity(), DownloadingActivity.class);
				// The downloading screen is opened with type 1 and request code 1.
				intent.putExtra("type", 1);
				startActivityForResult(intent, 1);
				break;
			case R.id.mCheckAllTV:
				checkAll();
				break;
			case R.id.mDeleteTV:
				showDeleteDialog();
				break;
		}
	}

	private void showDeleteDialog() {
		// Collects the checked groups; with none, a toast is shown and no dialog opens. Deletion
		// runs only after the user confirms.
		final List<VideoCacheShowedItem> selectList = new ArrayList<VideoCacheShowedItem>();
		Iterator<VideoCacheShowedItem> iter2 = mVideoCacheShowedList.iterator();
		while (iter2.hasNext()) {
			VideoCacheShowedItem item = iter2.next();
			if (item.checked) {
				selectList.add(item);
			}
		}
		if (selectList.size() == 0) {
			ToastUtil.showToast(getString(R.string.select_empty));
			return;
		}
		new DialogHint(getActivity(), getString(R.string.is_delete), null,
				new DialogHint.ConfirmListener() {

					@Override
					public void confirm() {
						deleteItems(selectList);
					}
				});
	}

	public void deleteItems(final List<VideoCacheShowedItem> selectList) {
		// The pending dialog is shown on the calling thread while the folders (storedPath plus
		// title, for every item of every selected group) are deleted on a pool thread. An
		// exception ends the loop early; finally still posts back to the main thread to dismiss
		// the dialog, show the toast and rescan the same storage that onResume uses.
		final AlertDialog dialog = DialogShower.showPending(getActivity());

		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				try {
					Iterator<VideoCacheShowedItem> iter2 = selectList.iterator();
					while (iter2.hasNext()) {
						VideoCacheShowedItem showedItem = iter2.next();
						List<VideoCacheItem> subList = showedItem.cachedItemList;
						Iterator<VideoCacheItem> iter = subList.iterator();
						while (iter.hasNext()) {
							VideoCacheItem item = iter.next();
							Utils.deleteDir(new File(item.storedPath + item.title));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					UstvApplication.instance.post(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();
							ToastUtil.showToast(getString(R.string.delete_success));
							if (mCurrentSdCard == 0) {
								scanAllCachedFiles();
							} else if (mCurrentSdCard == 1) {
								scanCachedFiles(Utils.USTV_SD_DOWNLOAD_EXT);
							} else if (mCurrentSdCard == 2) {
								scanCachedFiles(Utils.USTV_SD_DOWNLOAD);
							}
						}
					});
				}
			}
		});
	}

	private void checkAll() {
		// The label always shows the next action: "cancel check all" while everything is selected.
		mIsCheckAll = !mIsCheckAll;
		if (!mIsCheckAll) {
			mCheckAllTV.setText(getString(R.string.check_all));
			cancelSelect();
		} else {
			mCheckAllTV.setText(getString(R.string.cancel_check_all));
			checkAllSelect();
		}
	}

	private void checkAllSelect() {
		// The pending dialog is shown and dismissed within the same main-thread call, around a
		// loop that checks every group.
		final AlertDialog dialog = DialogShower.showPending(getActivity());
		Iterator<VideoCacheShowedItem> iter2 = mVideoCacheShowedList.iterator();
		while (iter2.hasNext()) {
			VideoCacheShowedItem bean = iter2.next();
			bean.checked = true;
		}
		dialog.dismiss();
		mAdapter.notifyDataSetChanged();
	}

	private void cancelSelect() {
		final AlertDialog dialog = DialogShower.showPending(getActivity());
		Iterator<VideoCacheShowedItem> iter2 = mVideoCacheShowedList.iterator();
		while (iter2.hasNext()) {
			VideoCacheShowedItem bean = iter2.next();
			bean.checked = false;
		}
		dialog.dismiss();
		mAdapter.notifyDataSetChanged();
	}

	private void scanCachingFiles() {
		// A folder under the download path with no playlist file counts as unfinished. If any
		// exists, VideoDownloadService is started with CMD_PAUSE and isPause true, as a foreground
		// service on API 26 and later. A missing directory (null listing) does nothing.
		boolean isHasDownloadingFile = false;
		File file = new File(Utils.getDownloadPath());
		File[] tempList = file.listFiles();
		if (tempList != null) {
			for (int i = 0; i < tempList.length; i++) {
				if (!(new File(Utils.getDownloadPath() + tempList[i].getName() + "/playlist")
						.exists())) {
					isHasDownloadingFile = true;
				}
			}

			// 如果有未完成的下载则启动service
			if (isHasDownloadingFile) {
				Intent intentDownload = new Intent(getActivity(), VideoDownloadService.class);
				intentDownload.putExtra("cmd", VideoDownloadService.CMD_PAUSE);
				intentDownload.putExtra("isPause", true);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					getActivity().startForegroundService(intentDownload);
				} else {
					getActivity().startService(intentDownload);
				}
			}
		}
	}

	private void scanAllCachedFiles() {
		long totalsize = 0;
		if (mVideoCacheList != null) {
			mVideoCacheList.clear();
		}
		// With extension storage, main and extension folders feed the same list, so one title
		// found on both cards merges into a single group.
		if (!Utils.isBlank(Utils.USTV_SD_BASE_EXT)) {//有扩展存储
			findCachedFiles(Utils.USTV_SD_DOWNLOAD);
			findCachedFiles(Utils.USTV_SD_DOWNLOAD_EXT);
		} else {
			findCachedFiles(Utils.USTV_SD_DOWNLOAD);
		}
		try {
			// Empty sizes count as 0; a non-numeric size throws, ends the sum and is caught.
			for (VideoCacheItem bean : mVideoCacheList) {
				String size = bean.size.equals("") ? "0" : bean.size;
				totalsize += Long.parseLong(size);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Grouping does a linear search for an existing group with the same non-empty showTitle;
		// empty titles never match, so each of them becomes its own group. On a match, size
		// becomes the decimal sum of the item and the group's running total; for example, group
		// "120" plus item "30" gives "150".
		mVideoCacheShowedList.clear();
		for (int i = 0; i < mVideoCacheList.size(); i++) {
			boolean found = false;
			int index = 0;
			String totalTitle;
			String curTitle = mVideoCacheList.get(i).showTitle;
			String picture = mVideoCacheList.get(i).picture;
			int type = mVideoCacheList.get(i).type;
			String totalNum = mVideoCacheList.get(i).totalNum;
			String size = mVideoCacheList.get(i).size;
			try {
				for (int j = 0; j < mVideoCacheShowedList.size(); j++) {
					totalTitle = mVideoCacheShowedList.get(j).showTitle;
					if (!curTitle.equals("") && curTitle.equals(totalTitle)) {
						found = true;
						index = j;
						size = String.valueOf(
								Long.parseLong(size.equals("") ? "0" : size) + Long.parseLong(
										mVideoCacheShowedList.get(j).size.equals("") ? "0"
												: mVideoCacheShowedList.get(j).size));
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!found) {//如果找不到相同的title，就添加
				// A new group's checked flag follows mIsCheckAll, so a rescan during select-all
				// keeps everything selected.
				ArrayList<VideoCacheItem> list = new ArrayList<VideoCacheItem>();
				list.add(mVideoCacheList.get(i));
				if (mIsCheckAll) {
					mVideoCacheShowedList.add(new VideoCacheShowedItem(curTitle, list, true, picture, type,
							totalNum, size));
				} else {
					mVideoCacheShowedList.add(new VideoCacheShowedItem(curTitle, list, false, picture, type,
							totalNum, size));
				}
			} else {//如果找到相同的title，就累加size
				// A matched item joins the existing group's cachedItemList, which is what a tap
				// later opens or a delete removes.
				mVideoCacheShowedList.get(index).size = size;
				List<VideoCacheItem> list = mVideoCacheShowedList.get(index).cachedItemList;
				list.add(mVideoCacheList.get(i));
			}
		}
		// The adapter is given this same list instance, so flag changes made later appear after
		// notifyDataSetChanged.
		mAdapter.setDataList(mVideoCacheShowedList);
	}

	private void findCachedFiles(String path) {
		File file = new File(path);
		File[] tempList = file.listFiles();

		if (tempList != null) {
			for (int i = 0; i < tempList.length; i++) {
				//未完成的缓存没有playlist文件，这里只添加已经下载完成的
				if (new File(path + tempList[i].getName() + "/playlist").exists()) {
					// The info file is read once into a 1024-byte buffer, decoded with the default
					// charset and split on ";". Field 0 is the picture, 1 the showTitle, 2 the
					// type, 5 lekuid, 6 totalNum and 7 size; fields 3 and 4 are not read.
					String fileInfo = path + tempList[i].getName() + "/info";
					byte[] buffer = new byte[1024];
					String picture = "";
					String showTitle = "";
					int type = 0;
					String lekuid = "";
					String totalNum = "";
					String size = "";
					// Without an info file the folder is still listed, with blank defaults and
					// type 0.
					if (new File(fileInfo).exists()) {
						try (FileInputStream fin = new FileInputStream(new File(fileInfo))) {
							int len = fin.read(buffer);
							// An empty info file skips the folder entirely; try-with-resources
							// still closes the stream.
							if (len <= 0) {
								continue;
							}
							picture = new String(buffer, 0, len).split(";")[0];
							showTitle = new String(buffer, 0, len).split(";")[1];
							type = Integer.parseInt(new String(buffer, 0, len).split(";")[2]);
							if (new String(buffer, 0, len).split(";").length > 5) {
								lekuid = new String(buffer, 0, len).split(";")[5];
							}
							if (new String(buffer, 0, len).split(";").length > 6) {
								totalNum = new String(buffer, 0, len).split(";")[6];
							}
							if (new String(buffer, 0, len).split(";").length > 7) {
								size = new String(buffer, 0, len).split(";")[7];
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// The folder name and the scanned path are stored with the item; the tap and
					// delete code later joins them back into the folder path.
					mVideoCacheList.add(new VideoCacheItem(showTitle == null ? "" : showTitle, tempList[i].getName(),
							"", path, false, null, picture, type, "", "", lekuid, totalNum, size));
				}
			}
		}
	}

	/**
	 * Same as scanAllCachedFiles except that only the one given directory is scanned.
	 */
	private void scanCachedFiles(String path) {
		long totalsize = 0;
		if (mVideoCacheList != null) {
			mVideoCacheList.clear();
		}
		findCachedFiles(path);
		try {
			for (VideoCacheItem bean : mVideoCacheList) {
				String size = bean.size.equals("") ? "0" : bean.size;
				totalsize += Long.parseLong(size);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Groups by title and sums sizes exactly as scanAllCachedFiles does.
		mVideoCacheShowedList.clear();
		for (int i = 0; i < mVideoCacheList.size(); i++) {
			boolean found = false;
			int index = 0;
			String totalTitle;
			String curTitle = mVideoCacheList.get(i).showTitle;
			String picture = mVideoCacheList.get(i).picture;
			int type = mVideoCacheList.get(i).type;
			String totalNum = mVideoCacheList.get(i).totalNum;
			String size = mVideoCacheList.get(i).size;
			try {
				for (int j = 0; j < mVideoCacheShowedList.size(); j++) {
					totalTitle = mVideoCacheShowedList.get(j).showTitle;
					if (!curTitle.equals("") && curTitle.equals(totalTitle)) {
						found = true;
						index = j;
						size = String.valueOf(
								Long.parseLong(size.equals("") ? "0" : size) + Long.parseLong(
										mVideoCacheShowedList.get(j).size.equals("") ? "0"
												: mVideoCacheShowedList.get(j).size));
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!found) {//如果找不到相同的title，就添加
				ArrayList<VideoCacheItem> list = new ArrayList<VideoCacheItem>();
				list.add(mVideoCacheList.get(i));
				if (mIsCheckAll) {
					mVideoCacheShowedList.add(new VideoCacheShowedItem(curTitle, list, true, picture, type,
							totalNum, size));
				} else {
					mVideoCacheShowedList.add(new VideoCacheShowedItem(curTitle, list, false, picture, type,
							totalNum, size));
				}
			} else {//如果找到相同的title，就累加size
				mVideoCacheShowedList.get(index).size = size;
				List<VideoCacheItem> list = mVideoCacheShowedList.get(index).cachedItemList;
				list.add(mVideoCacheList.get(i));
			}
		}
		mAdapter.setDataList(mVideoCacheShowedList);
	}

	public void onResume() {
		super.onResume();
		// Checks for unfinished downloads first, then rebuilds the finished list for the storage
		// chosen in initData.
		scanCachingFiles();
		if (mCurrentSdCard == 0) {
			scanAllCachedFiles();
		} else if (mCurrentSdCard == 1) {
			scanCachedFiles(Utils.USTV_SD_DOWNLOAD_EXT);
		} else if (mCurrentSdCard == 2) {
			scanCachedFiles(Utils.USTV_SD_DOWNLOAD);
		}
	}

	public void onDestroyView() {
		super.onDestroyView();
		// The flag is set before unregistering, so the receiver stops acting even if a broadcast
		// is already being delivered.
		mIsFinished = true;
		if (mDownloadReceiver != null) {
			getActivity().unregisterReceiver(mDownloadReceiver);
		}
	}

	public class DownloadReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (!mIsFinished && intent.getAction().equals("com.evrovex.ustv.RECEIVER")) {
				// allDone hides the downloading row and rescans in the same order as onResume.
				boolean allDone = intent.getBooleanExtra("allDone", false);
				if (allDone) {
					mDownloadingLayoutRL.setVisibility(View.GONE);
					scanCachingFiles();
					if (mCurrentSdCard == 0) {
						scanAllCachedFiles();
					} else if (mCurrentSdCard == 1) {
						scanCachedFiles(Utils.USTV_SD_DOWNLOAD_EXT);
					} else if (mCurrentSdCard == 2) {
						scanCachedFiles(Utils.USTV_SD_DOWNLOAD);
					}
				} else {
					Serializable extra;
					// The "list" extra is read inside a try; a failed read or any value that is
					// not an ArrayList leaves the row unchanged.
					try {
						extra = intent.getSerializableExtra("list");
					} catch (RuntimeException e) {
						e.printStackTrace();
						return;
					}
					if (!(extra instanceof ArrayList)) {
						return;
					}
					ArrayList<?> list = (ArrayList<?>) extra;
					ArrayList<DownloadItem> tmpList = new ArrayList<DownloadItem>();
					// Only DownloadItemIntent entries with a type other than 0 are counted; other
					// objects are skipped.
					for (Object obj : list) {
						if (!(obj instanceof DownloadItemIntent)) {
							continue;
						}
						DownloadItemIntent itemIntent = (DownloadItemIntent) obj;
						boolean checked = false;
						if (itemIntent.type != 0) {
							DownloadItem item = new DownloadItem(itemIntent.title,
									itemIntent.size, itemIntent.cached, itemIntent.progress,
									itemIntent.concatPath, checked, itemIntent.speed,
									itemIntent.downloadStatus, itemIntent.picture);
							tmpList.add(item);
						}
					}

					// The downloading row is visible exactly when at least one such entry was
					// found.
					if (tmpList.size() > 0) {
						mDownloadingLayoutRL.setVisibility(View.VISIBLE);
					} else {
						mDownloadingLayoutRL.setVisibility(View.GONE);
					}
				}

			} else if (!mIsFinished && intent.getAction().equals("com.evrovex.ustv.deletevideo.action")) {
				// A deletion broadcast only rechecks unfinished downloads; the finished list is
				// not rescanned here.
				scanCachingFiles();
			}
		}
	}

}
