/*
 * Reads a space-separated list of content entries for one platform, sorts the entries into
 * per-category lists held in static maps, and shows one grid page per category. initView starts
 * ReadContentListTask against the cloud copy. doInBackground splits each line into url, type and
 * optional content, and files the entry both under every subcategory tag its type contains and in
 * a platform-wide list. onPostExecute falls back to the bundled asset when the cloud gives 10 or
 * fewer entries, then puts a "全部" page first and builds the pager and indicator. The maps are
 * static and keyed by platform, so fragments for the same platform share and clear the same
 * entries.
 */
package com.lanmelia.autozhtoword.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.model.CategoryModel;
import com.lanmelia.autozhtoword.model.ContentModel;
import com.lanmelia.autozhtoword.util.Constants;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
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
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.BezierPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

public class HotContentFragment extends BaseLazyFragment {
    private ViewPager mViewPager;
    private RelativeLayout progress_layout;

    private CategoryModel categoryModel;

    /**
     * Maps platform to tag character to entries. The synchronized wrapper covers only calls on
     * this outer map; the inner HashMap and ArrayLists it holds are plain.
     */
    public static Map<String, Map<String, List<ContentModel>>> contentMap = Collections.synchronizedMap(new HashMap<>());
    /**
     * Maps platform to every parsed entry for that platform, in random order.
     */
    public static Map<String, List<ContentModel>> contentList = Collections.synchronizedMap(new HashMap<>());

    @Override
    protected void initView() {
        categoryModel = (CategoryModel) getArguments().getSerializable("categoryModel");

        mViewPager = mRootView.findViewById(R.id.view_pager);
        progress_layout = mRootView.findViewById(R.id.progress_layout);

        // Runs on the thread pool instead of the default serial executor, so it does not wait
        // behind other AsyncTasks.
        new ReadContentListTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class ReadContentListTask extends AsyncTask<Void, Void, List<ContentModel>> {
        private final boolean isCloud;

        private ReadContentListTask(boolean isCloud) {
            this.isCloud = isCloud;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing here also runs before the asset fallback, so entries from the cloud read
            // and the asset read are never mixed.
            if (contentMap.get(categoryModel.platform) != null) {
                contentMap.get(categoryModel.platform).clear();
            }
            if (contentList.get(categoryModel.platform) != null) {
                contentList.get(categoryModel.platform).clear();
            }
            progress_layout.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<ContentModel> doInBackground(Void... voids) {
            BufferedReader reader = null;
            try {
                // The file name comes from the platform, for example
                // "weibo_content_list_cloud.txt". The four platforms listed below all read one
                // shared file instead.
                String filePath = String.format("%s_content_list_cloud.txt", categoryModel.platform);
                if (TextUtils.equals(categoryModel.platform, "douyin")
                        || TextUtils.equals(categoryModel.platform, "toutiao")
                        || TextUtils.equals(categoryModel.platform, "wukong")
                        || TextUtils.equals(categoryModel.platform, "fanqie")) {
                    filePath = "toutiao_douyin_fanqie_content_list_cloud.txt";
                }
                InputStreamReader inputStreamReader;
                if (isCloud) {
                    // The file name fills the %s in the cloud URL template. The asset branch opens
                    // a file of the same name.
                    URL url = new URL(String.format(Constants.TXT_CLOUD_PATH_URL, filePath));
                    URLConnection con = url.openConnection();
                    InputStream is = con.getInputStream();
                    inputStreamReader = new InputStreamReader(is, "utf-8");
                } else {
                    inputStreamReader = new InputStreamReader(getResources().getAssets().open(filePath));
                }
                reader = new BufferedReader(inputStreamReader);
                String data = "";
                while (((data = reader.readLine()) != null)) {
                    String itemValue = data.trim();
                    if (TextUtils.isEmpty(itemValue)) {
                        continue;
                    }
                    // Splitting on a single space means only the first three tokens are used, and
                    // a doubled space produces an empty token. Lines with fewer than two tokens
                    // are skipped.
                    String[] allValues = itemValue.split(" ");
                    if (allValues.length >= 2) {
                        // Each subcategory's tag is the first character of its name, and the line
                        // is tried against every tag. So a type that contains two tags goes into
                        // both lists. An empty name throws here, and the outer catch ends the
                        // read.
                        for (int i = 0; i < categoryModel.list.size(); i++) {
                            CategoryModel model = categoryModel.list.get(i);
                            String tagName = model.name.substring(0, 1);
                            addContentModel(allValues, tagName);
                        }
                        addAllContentModel(allValues);
                    }
                }
            } catch (Exception ignored) {
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception ignored) {
                    }
                }
            }
            // The result always comes back as null. All data lives in the static maps, and
            // onPostExecute does not read its parameter.
            return null;
        }

        private void addAllContentModel(String[] allValues) {
            ContentModel contentModel = new ContentModel();
            contentModel.url = allValues[0];
            contentModel.type = allValues[1];
            if (allValues.length >= 3) {
                contentModel.content = allValues[2];
            }
            if (contentList.containsKey(categoryModel.platform)) {
                try {
                    // nextInt(size) gives an index from 0 to size − 1, which shuffles entries as
                    // they arrive. For example, with 3 entries the new one lands at 0, 1 or 2. If
                    // the list is empty, nextInt(0) throws and the entry goes in at 0 instead.
                    // This list has no url check and no duplicate check.
                    contentList.get(categoryModel.platform).add(new Random().nextInt(contentList.get(categoryModel.platform).size()), contentModel);
                } catch (Exception ignored) {
                    contentList.get(categoryModel.platform).add(0, contentModel);
                }
            } else {
                List<ContentModel> contentModelList = new ArrayList<>();
                contentModelList.add(contentModel);
                contentList.put(categoryModel.platform, contentModelList);
            }
        }

        /**
         * Skips entries with an empty url, entries whose type does not contain tagName, and urls
         * already in that tag's list.
         */
        private void addContentModel(String[] values, String tagName) {
            if (TextUtils.isEmpty(values[0])) {
                return;
            }
            String type = values[1];
            if (!type.contains(tagName)) {
                return;
            }
            ContentModel contentModel = new ContentModel();
            contentModel.url = values[0];
            contentModel.type = type;
            if (values.length >= 3) {
                contentModel.content = values[2];
            }
            if (contentMap.containsKey(categoryModel.platform)) {
                Map<String, List<ContentModel>> singleModelMap = contentMap.get(categoryModel.platform);
                if (singleModelMap.get(tagName) != null) {
                    boolean isContains = false;
                    for (int i = 0; i < singleModelMap.get(tagName).size(); i++) {
                        if (TextUtils.equals(singleModelMap.get(tagName).get(i).url, contentModel.url)) {
                            isContains = true;
                            break;
                        }
                    }
                    if (!isContains) {
                        // Entries whose content starts with "http" are not added to an existing
                        // tag list.
                        if (TextUtils.isEmpty(contentModel.content) || !contentModel.content.startsWith("http")) {
                            try {
                                singleModelMap.get(tagName).add(new Random().nextInt(singleModelMap.get(tagName).size()), contentModel);
                            } catch (Exception ignored) {
                                // Reached only when the random insert throws, for example on an
                                // empty list, and then the entry is appended.
                                singleModelMap.get(tagName).add(contentModel);
                            }
                        }
                    }
                } else {
                    List<ContentModel> contentModelList = new ArrayList<>();
                    // If the first entry for a new tag has "http" content, no list is stored, so a
                    // later entry can still create the tag.
                    if (TextUtils.isEmpty(contentModel.content) || !contentModel.content.startsWith("http")) {
                        contentModelList.add(contentModel);
                        singleModelMap.put(tagName, contentModelList);
                    }
                }
            } else {
                Map<String, List<ContentModel>> singleModelMap = new HashMap<>();
                List<ContentModel> contentModelList = new ArrayList<>();
                contentModelList.add(contentModel);
                singleModelMap.put(tagName, contentModelList);
                contentMap.put(categoryModel.platform, singleModelMap);
            }
        }

        @Override
        protected void onPostExecute(List<ContentModel> contentModels) {
            super.onPostExecute(contentModels);

            try {
                // Only the cloud run checks the count. The asset run, with isCloud false, always
                // goes on to build the UI, so there is at most one fallback. For example, 10 cloud
                // entries trigger the asset read, while 11 are shown as they are.
                if (isCloud) {
                    try {
                        // too little from the cloud list, fall back to the bundled asset
                        if (contentList.get(categoryModel.platform) == null || contentList.get(categoryModel.platform).size() <= 10) {
                            new ReadContentListTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            return;
                        }
                    } catch (Exception ignored) {
                    }
                }
                progress_layout.setVisibility(View.GONE);
                // A single subcategory is dropped, so the "全部" page alone remains. If contentMap
                // has nothing for the platform, the pager ends up with no pages.
                if (categoryModel.list.size() == 1) {
                    categoryModel.list.clear();
                }
                if (contentMap.get(categoryModel.platform) != null) {
                    CategoryModel categoryModel1 = new CategoryModel();
                    categoryModel1.name = "全部";
                    // A reload finds "全部" already at the front and leaves it in place. The "全"
                    // entry is put again below either way, since onPreExecute cleared it.
                    if (!categoryModel.list.isEmpty() && TextUtils.equals(categoryModel.list.get(0).name, categoryModel1.name)) {
                    } else {
                        categoryModel.list.add(0, categoryModel1);
                    }
                    // Stores the contentList list object itself under "全", which is the first
                    // character of "全部", matching how tags are derived from names.
                    contentMap.get(categoryModel.platform).put("全", contentList.get(categoryModel.platform));
                }
                // A new adapter is built on each load over the live categoryModel.list.
                mViewPager.setAdapter(new MyPagerAdapter(getChildFragmentManager(), categoryModel.list));

                MagicIndicator magicIndicator = mRootView.findViewById(R.id.magic_indicator);
                // Hidden for two or fewer pages, for example "全部" plus one category.
                magicIndicator.setVisibility(categoryModel.list.size() <= 2 ? View.GONE : View.VISIBLE);
                CommonNavigator commonNavigator = new CommonNavigator(getContext());
                commonNavigator.setAdapter(new CommonNavigatorAdapter() {
                    @Override
                    public int getCount() {
                        return categoryModel.list.size();
                    }

                    @Override
                    public IPagerTitleView getTitleView(Context context, int index) {
                        ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                        colorTransitionPagerTitleView.setNormalColor(Color.BLACK);
                        colorTransitionPagerTitleView.setSelectedColor(ContextCompat.getColor(getContext(), R.color.red_a));
                        colorTransitionPagerTitleView.setText(categoryModel.list.get(index).name);
                        colorTransitionPagerTitleView.setTextSize(13);
                        colorTransitionPagerTitleView.setOnClickListener(view -> mViewPager.setCurrentItem(index));
                        return colorTransitionPagerTitleView;
                    }

                    @Override
                    public IPagerIndicator getIndicator(Context context) {
                        BezierPagerIndicator linePagerIndicator = new BezierPagerIndicator(context);
                        linePagerIndicator.setColors(ContextCompat.getColor(getContext(), R.color.red_a));
                        return linePagerIndicator;
                    }
                });
                magicIndicator.setNavigator(commonNavigator);
                ViewPagerHelper.bind(magicIndicator, mViewPager);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The category is stored as a Serializable argument, and initView reads it back under the same
     * key.
     */
    public static HotContentFragment newInstance(CategoryModel categoryModel) {
        Bundle bundle = new Bundle();
        HotContentFragment fragment = new HotContentFragment();
        bundle.putSerializable("categoryModel", categoryModel);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_hot_content;
    }

    /**
     * Non-static, because getItem reads the outer categoryModel.platform.
     */
    class MyPagerAdapter extends FragmentPagerAdapter {
        private final List<CategoryModel> list;

        public MyPagerAdapter(@NonNull FragmentManager fm, List<CategoryModel> list) {
            super(fm);
            this.list = list;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Each page is given the platform and the category at that index, with "全部" at index 0
            // whenever it was added.
            return HotContentGridChildFragment.newInstance(categoryModel.platform, list.get(position));
        }

        @Override
        public int getCount() {
            return list.size();
        }
    }
}
