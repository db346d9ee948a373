/*
 * Loads the music catalogue and shows it as one tab per category. initView reads the CategoryModel
 * from the arguments, sets up a scrolling tip shown only to non-VIP users, and starts
 * ReadContentListTask. The task clears the static contentList, downloads a text file of
 * space-separated url, type and name lines, and groups the entries by type into that map. On the
 * main thread it builds the pager and MagicIndicator from categoryModel.list. Each tab creates a
 * MaterialMusicChildFragment keyed by the category name, which reads its items back out of
 * contentList, so the pager is built only after the map is filled.
 */
package com.lanmelia.autozhtoword.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.MainActivity;
import com.lanmelia.autozhtoword.model.CategoryModel;
import com.lanmelia.autozhtoword.model.ContentModel;
import com.lanmelia.autozhtoword.model.RefreshEvent;
import com.lanmelia.autozhtoword.util.Constants;
import com.lanmelia.autozhtoword.util.DeviceUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 音乐素材的Fragment
 */
public class MaterialMusicFragment extends BaseLazyFragment {
    private CategoryModel categoryModel;
    /**
     * Static, so it is shared across instances and read by MaterialMusicChildFragment. Keys are
     * the type field of each downloaded line, so they must equal the CategoryModel names used for
     * tabs before a tab shows items.
     */
    public static Map<String, List<ContentModel>> contentList = new HashMap<>();
    private ViewPager mViewPager;
    private TextView tv_tip;
    private RelativeLayout progress_layout;


    public static MaterialMusicFragment newInstance(CategoryModel categoryModel) {
        Bundle args = new Bundle();
        MaterialMusicFragment fragment = new MaterialMusicFragment();
        args.putSerializable("categoryModel", categoryModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_material_music;
    }

    @Override
    protected boolean isNeedRegister() {
        return true;
    }

    @Override
    protected void initView() {
        // Supplied by newInstance as a Serializable. This is outside any try, so a missing
        // argument bundle throws here.
        categoryModel = (CategoryModel) getArguments().getSerializable("categoryModel");
        mViewPager = (ViewPager) mRootView.findViewById(R.id.view_pager);
        progress_layout = mRootView.findViewById(R.id.progress_layout);
        tv_tip = mRootView.findViewById(R.id.tv_tip);
        // Together with single line, MARQUEE ellipsizing and the selected state, this makes the
        // tip scroll horizontally. The movement method lets links in its text be clicked.
        tv_tip.setMovementMethod(LinkMovementMethod.getInstance());
        tv_tip.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        tv_tip.setSingleLine(true);
        tv_tip.setSelected(true);
        tv_tip.setFocusable(true);
        tv_tip.setFocusableInTouchMode(true);
        // The tip is shown only to non-VIP users. onRefreshEvent may hide it later, and nothing
        // here shows it again.
        tv_tip.setVisibility(MainActivity.isVip ? View.GONE : View.VISIBLE);
        // Runs on the thread pool so this download does not queue behind other AsyncTasks.
        new ReadContentListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(RefreshEvent refreshEvent) {
        // Events received while isVip is false are ignored. tv_tip is null until initView has run.
        if (MainActivity.isVip) {
            if (tv_tip != null)
                tv_tip.setVisibility(View.GONE);
        }
    }


    class MyPagerAdapter extends FragmentPagerAdapter {
        /**
         * Comes from categoryModel. Its size is the page count, and each item's name keys a child
         * page.
         */
        private final List<CategoryModel> list;

        public MyPagerAdapter(FragmentManager fm, List<CategoryModel> list) {
            super(fm);
            this.list = list;
        }

        @Override
        public Fragment getItem(int position) {
            return MaterialMusicChildFragment.newInstance(list.get(position).name);
        }


        @Override
        public int getCount() {
            return list.size();
        }
    }


    /**
     * 读取音乐列表异步任务
     */
    private class ReadContentListTask extends AsyncTask<Void, Void, List<ContentModel>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cleared on the main thread before the download, so entries from an earlier load do
            // not mix with new ones.
            contentList.clear();
            progress_layout.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<ContentModel> doInBackground(Void... voids) {
            try {
                // A fixed URL from Constants, with nothing formatted into it.
                URL url = new URL(Constants.TXT_MUSIC_LIST_CLOUD_URL);
                URLConnection connection = url.openConnection();
                InputStream inputStream = connection.getInputStream();
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "utf-8");
                try (BufferedReader reader = new BufferedReader(inputStreamReader)) {
                String str = null;
                while ((str = reader.readLine()) != null) {
                    String str2 = str.trim();
                    if (!TextUtils.isEmpty(str2)) {
                        // Splits on single spaces. For example, "u1 pop SongA" gives url u1, type
                        // pop and name SongA. Lines with fewer than three parts are skipped,
                        // anything after the third part is dropped, and two spaces in a row yield
                        // an empty field.
                        String[] datas = str2.split(" ");
                        if (datas.length >= 3) {
                            addAllContentModel(datas);
                        }
                    }

                }
                }
            } catch (Exception e) {
                // A failure ends the read, leaving whatever was added so far in contentList.
                // onPostExecute still builds the pager.
                return null;
            }
            // The result is always null. onPostExecute ignores it, and the data travels through
            // contentList.
            return null;
        }

        private void addAllContentModel(String[] content) {
            ContentModel contentModel = new ContentModel();
            contentModel.url = content[0];
            contentModel.type = content[1];
            contentModel.name = content[2];
            // The first item of a type starts a new list, and later items go into the existing
            // one.
            if (contentList.containsKey(contentModel.type)) {
                // insert at a random position so the list comes out shuffled
                try {
                    // nextInt(size) picks 0 to size-1, never the end. With list [A], the next item
                    // goes to index 0, so A, the first read for its type, always stays last.
                    contentList.get(contentModel.type).add(new Random().nextInt(contentList.get(contentModel.type).size()), contentModel);
                } catch (Exception e) {
                    contentList.get(contentModel.type).add(0, contentModel);
                }
            } else {
                List<ContentModel> list = new ArrayList<>();
                list.add(contentModel);
                contentList.put(contentModel.type, list);
            }
        }

        @Override
        protected void onPostExecute(List<ContentModel> languageModels) {
            super.onPostExecute(languageModels);
            try {
                // The spinner is hidden first so it goes away even if building the tabs fails.
                progress_layout.setVisibility(View.GONE);
                // Built only here, after contentList is filled, so child pages find their data
                // when they create their views.
                mViewPager.setAdapter(new MyPagerAdapter(getChildFragmentManager(), categoryModel.list));
                MagicIndicator magicIndicator = (MagicIndicator) mRootView.findViewById(R.id.magic_indicator);
                CommonNavigator commonNavigator = new CommonNavigator(getContext());
                commonNavigator.setAdapter(new CommonNavigatorAdapter() {
                    @Override
                    public int getCount() {
                        // The title count follows the same list as the pager, so title and page
                        // indices line up.
                        return categoryModel.list.size();
                    }

                    @Override
                    public IPagerTitleView getTitleView(Context context, final int index) {
                        ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                        colorTransitionPagerTitleView.setNormalColor(Color.BLACK);
                        colorTransitionPagerTitleView.setSelectedColor(ContextCompat.getColor(getContext(), R.color.red_a));
                        // The tab title is the category name, the same string used as the
                        // contentList key.
                        colorTransitionPagerTitleView.setText(categoryModel.list.get(index).name);
                        colorTransitionPagerTitleView.setTextSize(13);
                        colorTransitionPagerTitleView.setOnClickListener(v -> mViewPager.setCurrentItem(index));
                        return colorTransitionPagerTitleView;
                    }

                    @Override
                    public IPagerIndicator getIndicator(Context context) {
                        LinePagerIndicator indicator = new LinePagerIndicator(context);
                        // Draws a fixed 15 dp wide, 3 dp tall rounded underline in red_a,
                        // converted to pixels by dip2px.
                        indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                        indicator.setColors(ContextCompat.getColor(context, R.color.red_a));
                        indicator.setLineWidth(DeviceUtil.dip2px(context, 15));
                        indicator.setLineHeight(DeviceUtil.dip2px(context, 3));
                        indicator.setRoundRadius(DeviceUtil.dip2px(context, 3));
                        return indicator;
                    }
                });
                magicIndicator.setNavigator(commonNavigator);
                ViewPagerHelper.bind(magicIndicator, mViewPager);
            } catch (Exception ignored) {

            }
        }
    }
}
