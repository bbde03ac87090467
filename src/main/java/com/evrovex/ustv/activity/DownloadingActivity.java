/*
 * Shows the unfinished video downloads that a background download service reports, and lets the
 * user pause, resume, select and delete them. The service's broadcasts carry a full download list.
 * DownloadReceiver filters that list by the type extra given at launch, rebuilds mVideoCacheList
 * while keeping each title's check mark, and refreshes DownloadAlbumListAdapter. User actions go
 * the other way, as service intents carrying a cmd code and a list of titles. In normal mode a row
 * tap toggles pause or resume and the bottom buttons act on every row; in edit mode taps toggle
 * check marks and the buttons select all or delete, while a handler task refreshes a storage usage
 * bar every two seconds until onDestroy.
 */
package com.evrovex.ustv.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.StatFs;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.evrovex.ustv.R;
import com.evrovex.ustv.base.BaseActivity;
import com.evrovex.ustv.utils.CollectionUtils;
import com.evrovex.ustv.utils.FileUtils;
import com.evrovex.ustv.utils.ToastUtil;
import com.evrovex.ustv.utils.glide.GlideUtils;
import com.evrovex.ustv.video.download.DownloadItemIntent;
import com.evrovex.ustv.video.download.Utils;
import com.evrovex.ustv.video.download.VideoDownloadService;

import java.io.File;
import java.util.ArrayList;

public class DownloadingActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.mBackIV)
    ImageView mBack;

    @BindView(R.id.mTitleTV)
    TextView mTitleTV;

    @BindView(R.id.mTitleRightTV)
    TextView mController;

    /**
     * Both are set to this activity in init and are used to build service intents and to register
     * the receiver, so they are null until init runs.
     */
    private Activity mActivity;
    private Context mContext;
    /**
     * The adapter inflates every row with this, so no row can be drawn before init has set it.
     */
    private LayoutInflater inflate;

    private DownloadReceiver mDownloadReceiver;
    /**
     * The adapter, the click handlers and the receiver all share this one list, and rows are
     * matched by title. The receiver refills it in place and never replaces it, so the adapter
     * keeps reading the same object.
     */
    private ArrayList<DownloadItem> mVideoCacheList = new ArrayList<>();
    private DownloadAlbumListAdapter mDownloadAlbumListAdapter;

    @BindView(R.id.downloading_listview)
    ListView mDownloadingListView;
    
    @BindView(R.id.progress)
    ProgressBar mProgressBar;
    @BindView(R.id.storage_data)
    TextView mStorageData;

    /**
     * mControllerState decides what a row tap and the two bottom buttons do, and whether rows show
     * a check box.
     */
    private final int NORMAL_STATE = 1;
    private final int EDIT_STATE = 2;
    private int mControllerState = NORMAL_STATE;

    /**
     * These codes are compared with the downloadStatus values copied from the service's
     * DownloadItemIntent objects, so they only mean what the service means if both use the same
     * numbering.
     */
    public static final int STATUS_RUNNING = 0;
    public static final int STATUS_PAUSE = 1;
    public static final int STATUS_ERROR = 2;
    public static final int STATUS_WAIT = 3;
    public static final int STATUS_PREPARED = 4;
    public static final int STATUS_DONE = 5;
    
    /**
     * mChooseState starts at CANCLE_ALL_CHOOSE, so the first press of the choose button in edit
     * mode checks every row.
     */
    private final int ALL_CHOOSE = 0;
    private final int CANCLE_ALL_CHOOSE = 1;
    private int mChooseState = CANCLE_ALL_CHOOSE;
    
    @BindView(R.id.choose_btn)
    TextView mChooseBtn;
    @BindView(R.id.delete_btn)
    TextView mDeleteBtn;
    
    /**
     * Read from the launch intent and 0 when absent. With 0 the receiver keeps only items whose
     * own type is 0, and with 1 it keeps only items with a non-zero type. Any other value keeps
     * none.
     */
    private int type;

    @Override
    protected void initData() {
        mTitleTV.setText("正在下载");
        mController.setText("编辑");
        mController.setVisibility(View.VISIBLE);

        init();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_downloading;
    }

    /**
     * The order matters: the context fields must be set before the steps that use them, and
     * initView creates the adapter before registerReceiver lets a broadcast call
     * notifyDataSetChanged on it.
     */
    public void init(){
        mActivity = DownloadingActivity.this;
        mContext = DownloadingActivity.this;
        inflate = LayoutInflater.from(mActivity);
        
        type = this.getIntent().getIntExtra("type", 0);

        initView();
        registerReceiver();
        scanCachedFiles();
        showSDSpaceView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initView(){
        mBack.setOnClickListener(this);
        mController.setOnClickListener(this);
        mChooseBtn.setOnClickListener(this);
        mDeleteBtn.setOnClickListener(this);

        mDownloadAlbumListAdapter = new DownloadAlbumListAdapter();
        mDownloadingListView.setAdapter(mDownloadAlbumListAdapter);
        mDownloadingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position counts any header views, so they are subtracted to get the
                // list index. For example, with one header a tap at position 3 reads
                // mVideoCacheList.get(2); with no headers the two are equal.
                int headNum = mDownloadingListView.getHeaderViewsCount();
                DownloadItem cacheItem = mVideoCacheList.get(position - headNum);

                // Any status other than pause, wait or error (running, prepared, done) sends a
                // pause; the other three send a resume. The local status changes at once, but the
                // receiver replaces the whole item with the service's values on the next
                // broadcast.
                if (mControllerState == NORMAL_STATE) {
                    if (cacheItem.downloadStatus != STATUS_PAUSE
                            && cacheItem.downloadStatus != STATUS_WAIT
                            && cacheItem.downloadStatus != STATUS_ERROR) {
                        cacheItem.downloadStatus = STATUS_PAUSE;
                        parseClickAction(VideoDownloadService.CMD_PAUSE, cacheItem.title);
                    } else {
                        cacheItem.downloadStatus = STATUS_RUNNING;
                        parseClickAction(VideoDownloadService.CMD_RESUME, cacheItem.title);
                    }
                } else {
                    // Only the tapped row's icon is changed here, without a full adapter refresh;
                    // getView draws the same icon from checked when the row is redrawn later.
                    if (cacheItem.checked) {
                        cacheItem.checked = false;
                        view.findViewById(R.id.check_box).setBackgroundResource(R.mipmap.ic_check_off);
                    } else {
                        cacheItem.checked = true;
                        view.findViewById(R.id.check_box).setBackgroundResource(R.mipmap.ic_check_on);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mBackIV:
                finish();
                break;
            case R.id.mTitleRightTV:
                // Leaving edit mode gives the bottom buttons their pause-all and start-all labels.
                // showCheckBox clears every check mark and resets the select-all state before the
                // list redraws without check boxes.
                if(mControllerState == EDIT_STATE){
                    mChooseBtn.setText("全部暂停");
                    mDeleteBtn.setText("全部开始");
                    showCheckBox(NORMAL_STATE);
                    mChooseBtn.setTextColor(getResources().getColor(R.color.app_yellow));
                    mDeleteBtn.setTextColor(getResources().getColor(R.color.app_yellow));
                    mControllerState = NORMAL_STATE;
                    mController.setText(R.string.edit);
                }else if(mControllerState == NORMAL_STATE){
                    mChooseBtn.setText("全选");
                    mDeleteBtn.setText("删除");
                    showCheckBox(EDIT_STATE);
                    mControllerState = EDIT_STATE;
                    mController.setText(R.string.complete);
                    mChooseBtn.setTextColor(getResources().getColor(R.color.app_yellow));
                    mDeleteBtn.setTextColor(getResources().getColor(R.color.app_yellow));
                }
                break;
            // The same button pauses everything in normal mode. In edit mode it flips between
            // selecting and unselecting every row, and its label shows the next action.
            case R.id.choose_btn:
                if(mControllerState == NORMAL_STATE){
                    pauseAll();
                }else if(mControllerState == EDIT_STATE){
                    if(mChooseState == CANCLE_ALL_CHOOSE){
                        mChooseState = ALL_CHOOSE;
                        mChooseBtn.setText("取消全选");
                    } else if(mChooseState == ALL_CHOOSE){
                        mChooseState = CANCLE_ALL_CHOOSE;
                        mChooseBtn.setText("全选");
                    }
                    chooseAll(mChooseState);
                }
                break;
            case R.id.delete_btn:
                if(mControllerState == NORMAL_STATE){
                    startAll();
                }else if(mControllerState == EDIT_STATE){
                    // The delete broadcast goes out after deleteItems even when nothing was
                    // checked and no remove command was sent.
                    deleteItems(mActivity);
                    mActivity.sendBroadcast(new Intent("com.evrovex.ustv.deletevideo.action")); 
                }
                break;
        }
    }

    /**
     * Sends one service intent per row, each carrying a single title; with an empty list nothing
     * is sent.
     */
    private void pauseAll() {
        for (DownloadItem downloadItem : mVideoCacheList) {
            downloadItem.downloadStatus = STATUS_PAUSE;
            parseClickAction(VideoDownloadService.CMD_PAUSE, downloadItem.title);
        }
    }

    private void startAll() {
        for (DownloadItem downloadItem : mVideoCacheList) {
            downloadItem.downloadStatus = STATUS_RUNNING;
            parseClickAction(VideoDownloadService.CMD_RESUME, downloadItem.title);
        }
    }

    /**
     * Removing refreshTask matters because the task posts itself again on every run and would keep
     * writing to this activity's views after it is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
        refreshHandler.removeCallbacks(refreshTask);
    }

    /**
     * One row's data, copied field by field from a DownloadItemIntent. The title is the key for
     * lookups and service commands, checked is selection state held only on this screen, and
     * progress is a percentage drawn on a bar whose maximum is 100.
     */
    private class DownloadItem {
        String title;
        long size;
        long cached;
        int progress;
        String concatPath;
        boolean checked;
        long speed;
        int downloadStatus;
        String picture;

        public DownloadItem(String title, long size, long cached, int progress,
                            String concatPath, boolean checked,long speed,int downloadStatus,String picture) {
            this.title = title;
            this.size = size;
            this.cached = cached;
            this.progress = progress;
            this.concatPath = concatPath;
            this.checked = checked;
            this.speed = speed;
            this.downloadStatus = downloadStatus;
            this.picture = picture;
        }
    }

    /**
     * Any mode switch resets all check marks and the select-all state, so a new edit session starts
     * with nothing selected.
     */
    private void showCheckBox(int state) {
        mChooseState = CANCLE_ALL_CHOOSE;

        if (state == NORMAL_STATE) {
            mControllerState = NORMAL_STATE;
        } else if (state == EDIT_STATE) {
            mControllerState = EDIT_STATE;
        }
        for (DownloadItem item : mVideoCacheList) {
            item.checked = false;
        }
        mDownloadAlbumListAdapter.notifyDataSetChanged();
    }

    /**
     * The service takes a list of titles under titles, so the single title is wrapped in a
     * one-element list. On Android 8.0 and later startForegroundService is used, and earlier
     * versions use startService.
     */
    private void parseClickAction(int action, String clickTitle) {
        ArrayList<String> selectTitles = new ArrayList<>();
        selectTitles.add(clickTitle);

        Intent intent = new Intent(mActivity, VideoDownloadService.class);
        intent.putExtra("cmd", action);
        intent.putExtra("titles", selectTitles);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mActivity.startForegroundService(intent);
        } else {
            mActivity.startService(intent);
        }
    }


    /**
     * Reads mVideoCacheList directly. Each row's look also depends on mControllerState, so a mode
     * change needs notifyDataSetChanged before the rows match it.
     */
    public class DownloadAlbumListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mVideoCacheList.size();
        }

        @Override
        public Object getItem(int position) {
            return mVideoCacheList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are recycled through the ViewHolder stored as the view's tag. Each call sets
            // every visible field again, so a recycled row does not keep another item's check box,
            // icon or text.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflate.inflate(R.layout.downloading_item_info, null);

                viewHolder.videoPicture = (ImageView) convertView.findViewById(R.id.video_picture);
                viewHolder.videoname = (TextView) convertView.findViewById(R.id.video_name);
                viewHolder.checkbox = (ImageView) convertView.findViewById(R.id.check_box);
                viewHolder.downloadSeekbar = (ProgressBar) convertView.findViewById(R.id.download_seekbar);
                viewHolder.downloadSeekbar.setMax(100);
                // The listener returns false, so it consumes nothing and the touch goes on to the
                // bar's own handling.
                viewHolder.downloadSeekbar.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return false;
                    }
                });
                viewHolder.videoState = (TextView) convertView.findViewById(R.id.video_state);
                viewHolder.downloadImage = (ImageView) convertView.findViewById(R.id.download_btn);
                viewHolder.downloadText = (TextView) convertView.findViewById(R.id.download_text);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            DownloadItem downloadingItem = mVideoCacheList.get(position);
            GlideUtils.showImage_H(downloadingItem.picture, viewHolder.videoPicture);
            viewHolder.videoname.setText(downloadingItem.title);
            if(mControllerState == NORMAL_STATE){
                viewHolder.checkbox.setVisibility(View.GONE);
            }else {
                viewHolder.checkbox.setVisibility(View.VISIBLE);
                if(downloadingItem.checked){
                    viewHolder.checkbox.setBackgroundResource(R.mipmap.ic_check_on);
                }else{
                    viewHolder.checkbox.setBackgroundResource(R.mipmap.ic_check_off);
                }
            }
            
            // Unfinished rows show the action icon, the status text, the size and percentage line,
            // and the bar. Finished rows hide the icon, status text and bar and show only the
            // finished text.
            if(downloadingItem != null && downloadingItem.downloadStatus != STATUS_DONE){
                String fileSize = FileUtils.showFileSize(downloadingItem.size);
                viewHolder.downloadImage.setVisibility(View.VISIBLE);
                viewHolder.downloadText.setVisibility(View.VISIBLE);
                // The pause icon appears for prepared and running rows, which a tap pauses. The
                // download icon appears for error, pause and wait rows, which a tap resumes. This
                // matches the toggle in onItemClick.
                switch(downloadingItem.downloadStatus){
                case STATUS_ERROR:
                    String errorStatus = "中断了";
                    viewHolder.downloadImage.setBackgroundResource(R.mipmap.download);
                    viewHolder.downloadText.setText(errorStatus);
                    break;
                case STATUS_PAUSE:
                    String pauseStatus = "暂停中";
                    viewHolder.downloadImage.setBackgroundResource(R.mipmap.download);
                    viewHolder.downloadText.setText(pauseStatus);
                    break;
                case STATUS_PREPARED:
                    viewHolder.downloadImage.setBackgroundResource(R.mipmap.pause);
                    viewHolder.downloadText.setText("准备中");
                    break;
                case STATUS_RUNNING:
                    viewHolder.downloadImage.setBackgroundResource(R.mipmap.pause);
                    // Speed is formatted with the same size formatter as the byte counts, followed
                    // by a per-second suffix.
                    viewHolder.downloadText.setText(FileUtils.showFileSize(downloadingItem.speed) + "/s");
                    break;
                case STATUS_WAIT:
                    String waitStatus = "排队中";
                    viewHolder.downloadImage.setBackgroundResource(R.mipmap.download);
                    viewHolder.downloadText.setText(waitStatus);
                    break;
                case STATUS_DONE:
                    String doneStatus = "已完成";
                    viewHolder.downloadText.setText(doneStatus);
                    break;
                default:
                    break;
                }
                // Joins the cached bytes and the total size, both formatted by
                // FileUtils.showFileSize, with the percentage. For example, progress 25 puts 25%
                // at the end and fills a quarter of the bar.
                viewHolder.videoState.setText("已下载: " + FileUtils.showFileSize(downloadingItem.cached) + "/" + fileSize + "    " + downloadingItem.progress + "%");
                viewHolder.downloadSeekbar.setVisibility(View.VISIBLE);
                viewHolder.downloadSeekbar.setProgress(downloadingItem.progress);
            }else{
                viewHolder.videoState.setText("已完成");
                viewHolder.downloadSeekbar.setVisibility(View.GONE);
                viewHolder.downloadImage.setVisibility(View.GONE);
                viewHolder.downloadText.setVisibility(View.GONE);
            }
            return convertView;
        }

        public class ViewHolder {
            ImageView videoPicture;
            ProgressBar downloadSeekbar;
            ImageView checkbox;
            TextView videoname;
            TextView videoState;
            ImageView downloadImage;
            TextView downloadText;
        }
    }

    private void startLiveMedia(ArrayList<String> liveUrls, String name) {

    }

    /**
     * A linear scan comparing titles; it returns at the first match, so duplicate titles count as
     * one.
     */
    private boolean isFileExist(String title) {
        for (DownloadItem item : mVideoCacheList) {
            if (title.equals(item.title)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first item with this title, or null when none matches; the receiver calls it
     * only after isFileExist has returned true.
     */
    private DownloadItem getDownloadItem(String fileId) {
        for (DownloadItem item : mVideoCacheList) {
            if (fileId.equals(item.title)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Registered dynamically for the single action the service broadcasts its list under, and
     * removed again in onDestroy.
     */
    private void registerReceiver() {
        mDownloadReceiver = new DownloadReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.evrovex.ustv.RECEIVER");
        mContext.registerReceiver(mDownloadReceiver, intentFilter);
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered;
     * that case is caught and logged so onDestroy continues.
     */
    private void unregisterReceiver() {
        if (mDownloadReceiver != null) {
            try {
                mContext.unregisterReceiver(mDownloadReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Has an effect only in edit mode. It sets every row's check mark to match chooseState and
     * then redraws the list.
     */
    private void chooseAll(int chooseState) {
        if(mControllerState == EDIT_STATE){
            if(chooseState == ALL_CHOOSE){
                for (DownloadItem showItem : mVideoCacheList) {
                    showItem.checked = true;
                } 
            }else if(chooseState == CANCLE_ALL_CHOOSE){
                for (DownloadItem showItem : mVideoCacheList) {
                    showItem.checked = false;
                } 
            }
            mDownloadAlbumListAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Sends all checked titles in one remove command, then clears the check marks and shows a
     * success toast. Rows are not taken out of mVideoCacheList here; the list changes only when
     * the receiver rebuilds it from a later broadcast. With nothing checked, no command is sent
     * and a select-empty toast is shown.
     */
    private void deleteItems(Activity activity) {
        ArrayList<String> selectDownloadingTitles = new ArrayList<>();

        boolean isSelected = false;
        for(DownloadItem item : mVideoCacheList) {
            if (item.checked) {
                isSelected = true;
                selectDownloadingTitles.add(item.title);
            }
        }
        if(isSelected){
            Intent intent = new Intent(activity, VideoDownloadService.class);
            intent.putExtra("cmd", VideoDownloadService.CMD_REMOVE);
            intent.putExtra("titles", selectDownloadingTitles);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                activity.startForegroundService(intent);
            } else {
                activity.startService(intent);
            }
            if (mVideoCacheList != null) {
                for (DownloadItem item : mVideoCacheList) {
                    item.checked = false;
                }
            }
            mDownloadAlbumListAdapter.notifyDataSetChanged();
            ToastUtil.showToast(getString(R.string.delete_success));
        }else{
            ToastUtil.showToast(getString(R.string.select_empty));
        }
    }

    /**
     * Counts each entry under the download path that has no playlist file inside it as an
     * unfinished download. If there is at least one, a pause command goes to the service with
     * isPause set and no titles. listFiles returns null when the path is not a readable directory,
     * and then no command is sent.
     */
    private void scanCachedFiles() {
        boolean isHasDownloadingFile = false;
        File file = new File(Utils.getDownloadPath());
        File[] files = file.listFiles();

        if(files != null) {
            for (File f : files) {
                String m3u8Path = Utils.getDownloadPath() + f.getName() + "/playlist";
                File m3u8File = new File(m3u8Path);
                if (!m3u8File.exists()) {
                    isHasDownloadingFile = true;
                }
            }
        }
        if (isHasDownloadingFile) {
            Intent intent = new Intent(mActivity, VideoDownloadService.class);
            intent.putExtra("cmd", VideoDownloadService.CMD_PAUSE);
            intent.putExtra("isPause", true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mActivity.startForegroundService(intent);
            } else {
                mActivity.startService(intent);
            }
        }
    }

    /**
     * Delay in milliseconds between storage bar refreshes.
     */
    private int refreshTime = 2000;
    private Handler refreshHandler = new Handler();
    /**
     * The task re-posts itself every refreshTime ms, so it keeps running until onDestroy removes it
     * from refreshHandler.
     */
    private Runnable refreshTask = new Runnable() {

        @Override
        public void run() {
            setSpaceView();

            refreshHandler.postDelayed(this, refreshTime);
        }
    };

    /**
     * Draws the bar once at once, then starts the self-posting task. The maximum of 100 makes the
     * bar's progress a percentage.
     */
    private void showSDSpaceView() {
        mProgressBar.setMax(100);
        setSpaceView();
        refreshHandler.postDelayed(refreshTask, refreshTime);
    }

    /**
     * The used share is (total blocks − available blocks) / total blocks, and multiplying by 1.0
     * makes the division floating point. For example, 1,000,000 blocks with 250,000 available give
     * 0.75, and the bar shows 75. Any exception is ignored, so the bar and text keep their last
     * values.
     */
    private void setSpaceView() {
        try {
            StatFs sf = new StatFs(Utils.getCacheDevicePath());
            long blockSize = sf.getBlockSize();
            long blockCount = sf.getBlockCount();
            long availCount = sf.getAvailableBlocks();
            String title = "总空间" + FileUtils.showFileSize(blockSize * blockCount) + "/ 剩余" + FileUtils.showFileSize(availCount * blockSize);
            mProgressBar.setProgress((int)((blockSize * blockCount - availCount * blockSize)/(blockSize * blockCount * 1.0) * 100));
            mStorageData.setText(title);
        } catch (Exception e) {
        }
    }

    /**
     * Runs on the main thread, as dynamically registered receivers do by default, so it can change
     * the list and notify the adapter directly.
     */
    public class DownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.evrovex.ustv.RECEIVER")) {
                ArrayList<DownloadItemIntent> list = (ArrayList<DownloadItemIntent>) intent.getSerializableExtra("list");
                ArrayList<DownloadItem> tmpLsit = new ArrayList<>();
                // Only a list that CollectionUtils.isEmpty accepts as non-empty replaces the rows;
                // otherwise the rows already shown stay as they are.
                if (!CollectionUtils.isEmpty(list)) {
                    for (DownloadItemIntent itemIntent : list) {
                        // The check mark is carried over by title, so a selection survives the
                        // broadcasts that rebuild the list while edit mode is open.
                        boolean checked = false;
                        if (isFileExist(itemIntent.title)) {
                            DownloadItem itemExist = getDownloadItem(itemIntent.title);
                            checked = itemExist.checked;
                        }
                        if (type == 0 && itemIntent.type == 0) {
                            DownloadItem item = new DownloadItem(itemIntent.title, itemIntent.size, itemIntent.cached,
                                    itemIntent.progress, itemIntent.concatPath, checked, itemIntent.speed, itemIntent.downloadStatus, itemIntent.picture);
                            tmpLsit.add(item);
                        } else if (type == 1 && itemIntent.type != 0) {
                            DownloadItem item = new DownloadItem(itemIntent.title, itemIntent.size, itemIntent.cached,
                                    itemIntent.progress, itemIntent.concatPath, checked, itemIntent.speed, itemIntent.downloadStatus, itemIntent.picture);
                            tmpLsit.add(item);
                        }
                    }
                    // Clearing and refilling the same list, rather than assigning a new one, keeps
                    // the adapter and the click handlers on the object they already read.
                    if(mVideoCacheList != null){
                        mVideoCacheList.clear();
                        mVideoCacheList.addAll(tmpLsit);
                    }
                    mDownloadAlbumListAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}
