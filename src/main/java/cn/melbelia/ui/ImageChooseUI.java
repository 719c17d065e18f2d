/*
 * Lets the user pick images from the device's image store, grouped by folder, up to a limit
 * carried in an EventImageChoose extra. On create it loads images off the main thread and builds
 * one folder per parent directory, plus a leading group of files whose reported size passes 10 *
 * 1024. The first group appears in a grid, and a slide-up list switches between groups. Selections
 * go straight into the event's own path list through chooseChange, and the confirm button posts
 * that event on EventBus and closes. The flag animStaring, set by AnimListener, blocks new list
 * animations while one runs.
 */
package cn.melbelia.ui;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.melbelia.adapter.ImageChooseAdapter;
import cn.melbelia.adapter.ImageFolderAdapter;
import cn.melbelia.bean.EventImageChoose;
import cn.melbelia.bean.ImageFolder;
import cn.melbelia.utils.FileUtils;
import cn.talvorix.app.doctor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ImageChooseUI extends ActionBarUI {
    public static final String CHOOSE_EVENT = "CHOOSE_EVENT";

    @BindView(R.id.gridview)
    GridView gridview;
    @BindView(R.id.listview)
    ListView listview;
    @BindView(R.id.bottomLayout)
    RelativeLayout bottomLayout;
    @BindView(R.id.list_layout)
    View listLayout;
    @BindView(R.id.hintText)
    TextView hintText;

    /**
     * When the event and its paths are present, onCreate replaces this with the event's own list.
     * Adds and removes then change the object that rightClick posts; otherwise this empty list is
     * used.
     */
    private ArrayList<String> choosePaths = new ArrayList<>();
    private ImageChooseAdapter adapter;
    private ImageFolderAdapter folderAdapter;
    private EventImageChoose imageChoose;
    private AsyncTask<Void, Void, List<ImageFolder>> queryTask;
    private Animation inAnim, outAnim;
    private boolean animStaring;//动画正在播放中
    /**
     * Stays 0 unless the extra and its paths are present.
     */
    private int MAXSIZE;//最多只能选择写张照片


    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ui_image_choose);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        showBack(true, 0);
        showTitle(true, "图片");
        showRightText(true, "确定");
        this.imageChoose = (EventImageChoose)getIntent().getSerializableExtra(CHOOSE_EVENT);
        if (null != imageChoose && null != imageChoose.paths) {
            this.choosePaths = imageChoose.paths;
            this.MAXSIZE = imageChoose.maxSize;
        }
        listview.setOnItemClickListener(onItemClick);
        inAnim = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
        outAnim = AnimationUtils.loadAnimation(this, R.anim.push_bottom_out);
        // Setting 300 ms here overrides any duration in the anim resources, so opening and closing
        // take the same time.
        inAnim.setDuration(300);
        outAnim.setDuration(300);
        // Each listener keeps its animation's id so that only the closing animation hides the list
        // when it ends.
        inAnim.setAnimationListener(new AnimListener(R.anim.push_bottom_in));
        outAnim.setAnimationListener(new AnimListener(R.anim.push_bottom_out));
        queryPictures();
    }

    private ImageChooseAdapter.OnChooseChangeListener chooseChange = new ImageChooseAdapter.OnChooseChangeListener() {

        @Override
        public boolean containsKey(String path) {
            // Linear scan by equals; path must be non-null because it is the receiver.
            for (String p : choosePaths) {
                if (path.equals(p)) {
                    return true;
                }
            }
            return false;
        }


        @Override
        public boolean canChoose(String path) {
            // The check fires exactly at the limit, and a path already chosen passes even then so
            // it can still be unchecked. Example: with MAXSIZE 3 and three chosen, tapping a
            // chosen path returns true, while a new one shows the toast and returns false.
            if (choosePaths.size() == MAXSIZE&&!containsKey(path)) {
                showToast("您最多只能选择" +MAXSIZE+ "张图片");
                return false;
            }
            return true;
        }

        @Override
        public void remove(String path) {
            // ArrayList.remove(Object) removes only the first entry that equals path.
            choosePaths.remove(path);
        }

        @Override
        public void add(String path) {
            choosePaths.add(path);
        }

    };

    private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position maps straight into the folder list that onPostExecute gave
            // folderAdapter, so position 0 is the group shown first.
            adapter.resetNotify(((ImageFolder) folderAdapter.getItem(position)).getPictures());
            // While another animation runs, the close is skipped and the list stays open.
            if (!animStaring) {
                listview.startAnimation(outAnim);
            }
        }
    };


    @Override
    public void rightClick(View v) {
        // Posts the same object read from the intent, whose paths list the adapter callbacks have
        // edited in place.
        EventBus.getDefault().post(imageChoose);
        finish();
    }

    @OnClick({R.id.images_directory, R.id.list_layout})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.images_directory:
                if (animStaring) {
                    return;
                }
                // The list and its backdrop are made visible before inAnim starts so the slide has
                // something to draw. Closing leaves them visible until outAnim ends.
                if (View.GONE == listLayout.getVisibility()) {
                    listLayout.setVisibility(View.VISIBLE);
                    listview.setVisibility(View.VISIBLE);
                    listview.startAnimation(inAnim);
                } else {
                    listview.startAnimation(outAnim);
                }
                break;
            // Taps on the backdrop around the list close it.
            case R.id.list_layout:
                if (!animStaring) {
                    listview.startAnimation(outAnim);
                }
                break;
        }
    }


    //记录动画播放状态，outAnim结束后隐藏目录列表
    private class AnimListener implements Animation.AnimationListener {

        private final int id;

        public AnimListener(int id) {
            this.id = id;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            // Set at the start of either animation and cleared at its end.
            animStaring = true;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            animStaring = false;
            // Hiding waits for the closing animation to end so the slide stays visible.
            if (R.anim.push_bottom_out == id) {
                listLayout.setVisibility(View.GONE);
                listview.setVisibility(View.GONE);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // queryTask is null once onPostExecute has run, so this cancels only a query still in
        // progress. A cancelled AsyncTask does not call onPostExecute, which touches views.
        if (null != queryTask) {
            queryTask.cancel(true);
        }
    }

    //在子线程中查询图片
    private void queryPictures() {
        // Without storage the hint keeps its layout text and no query starts, so the grid and list
        // adapters stay unset.
        if (!FileUtils.hasSdCard()) {//如果没有内存卡
            hintText.setVisibility(View.VISIBLE);
            return;
        }
        queryTask = new AsyncTask<Void, Void, List<ImageFolder>>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoadingDialog(false, true, null);
            }

            @Override
            protected List<ImageFolder> doInBackground(Void... arg0) {
                Map<String, ImageFolder> mapFolders = new HashMap<String, ImageFolder>();
                List<ImageFolder> folders = new ArrayList<ImageFolder>();
                ImageFolder lastFolder = new ImageFolder();
                // Rows come newest-modified first, and that order drives both the folder order and
                // the order of paths within each group.
                Cursor cursor = MediaStore.Images.Media.query(getContentResolver(),
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null,
                        null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
                while (cursor.moveToNext()) {
                    String path = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Images.Media.DATA));
                    File parentFile = new File(path);
                    // Folders are keyed by full parent path, so two directories with the same name
                    // stay separate; the name stored is only the last path part.
                    ImageFolder folder = mapFolders.get(parentFile.getParent());
                    if (null == folder) {
                        folder = new ImageFolder();
                        // sort is the map size at creation, which is the order in which folders
                        // are first met. Example: rows a in /x, b in /y, c in /x give /x sort 0
                        // and /y sort 1.
                        int sort = mapFolders.size();
                        folder.setSort(sort);
                        folder.setName(parentFile.getParentFile().getName());
                        folder.addImagePath(path);
                        mapFolders.put(parentFile.getParent(), folder);
                    } else {
                        folder.addImagePath(path);
                    }

                    // A path also enters the leading group when FileUtils.getFileOrDirSize reports
                    // more than 10 * 1024 for the image file itself.
                    long size = FileUtils.getFileOrDirSize(parentFile);
                    if (size > 10 * 1024) {
                        lastFolder.addImagePath(path);
                    }
                }
                // HashMap iteration has no set order, so the sort below restores first-seen order.
                for (Map.Entry<String, ImageFolder> folder : mapFolders
                        .entrySet()) {
                    folders.add(folder.getValue());
                }
                Collections.sort(folders, new Comparator<ImageFolder>() {

                    @Override
                    public int compare(ImageFolder lhs, ImageFolder rhs) {
                        if (lhs.getSort() > rhs.getSort()) {
                            return 1;
                        } else {
                            return -1;
                        }
                    }
                });

                // The extra group goes to index 0 only when it holds at least one image, which
                // makes it the grid's starting content.
                if (lastFolder.getCount() > 0) {
                    lastFolder.setName("最近添加");
                    folders.add(0, lastFolder);
                }
                cursor.close();
                return folders;
            }

            @Override
            protected void onPostExecute(List<ImageFolder> folders) {
                super.onPostExecute(folders);
                closeLoadingDialog();
                // The list is empty only when the store returned no rows, since every row lands in
                // some folder.
                if (0 == folders.size()) {
                    hintText.setText("没有搜索到图片!!");
                    hintText.setVisibility(View.VISIBLE);
                } else {
                    bottomLayout.setVisibility(View.VISIBLE);
                    gridview.setVisibility(View.VISIBLE);
                    // The grid starts with folders.get(0): the leading group if present, otherwise
                    // the folder holding the newest image.
                    adapter = new ImageChooseAdapter(
                            ImageChooseUI.this, folders.get(0).getPictures(), chooseChange);
                    gridview.setAdapter(adapter);
                    folderAdapter = new ImageFolderAdapter(ImageChooseUI.this, folders);
                    listview.setAdapter(folderAdapter);
                }
                // Clearing the reference lets onDestroy skip cancelling a finished task.
                queryTask = null;
            }
        };
        queryTask.execute();
    }

}
