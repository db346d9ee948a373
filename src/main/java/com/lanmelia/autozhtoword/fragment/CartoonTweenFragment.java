/*
 * Supplies a fixed set of category tabs for a ShortVideoFragment variant: initDefaultCategoryData
 * refills the inherited commonCategoryModels with eight entries, all with genre "1", and
 * newInstance passes a category type in the arguments.
 */
package com.lanmelia.autozhtoword.fragment;

import android.os.Bundle;

import com.lanmelia.autozhtoword.model.CommonCategoryModel;

public class CartoonTweenFragment extends ShortVideoFragment {

    @Override
    protected void initDefaultCategoryData() {
        // Cleared first, so a repeated call rebuilds the list instead of appending a second set of
        // eight entries.
        commonCategoryModels.clear();

        // The list order is the order of the add calls below; this first entry sets only genre and
        // sort_key "7", with no gender or category filter.
        CommonCategoryModel taskCategoryModel = new CommonCategoryModel();
        taskCategoryModel.setGenre("1");
        taskCategoryModel.setSort_key("7");
        taskCategoryModel.setCategoryName("全部");
        commonCategoryModels.add(taskCategoryModel);

        CommonCategoryModel taskCategoryModel2 = new CommonCategoryModel();
        taskCategoryModel2.setGenre("1");
        // Differs from the first entry only in using sort_key "3".
        taskCategoryModel2.setSort_key("3");
        taskCategoryModel2.setCategoryName("最新");
        commonCategoryModels.add(taskCategoryModel2);

        CommonCategoryModel taskCategoryModel3 = new CommonCategoryModel();
        taskCategoryModel3.setGenre("1");
        taskCategoryModel3.setSort_key("7");
        // The two gender entries are alike except for gender "1" here and "0" in the next entry.
        taskCategoryModel3.setGender("1");
        taskCategoryModel3.setCategoryName("男频");
        commonCategoryModels.add(taskCategoryModel3);

        CommonCategoryModel taskCategoryModel4 = new CommonCategoryModel();
        taskCategoryModel4.setGenre("1");
        taskCategoryModel4.setSort_key("7");
        taskCategoryModel4.setGender("0");
        taskCategoryModel4.setCategoryName("女频");
        commonCategoryModels.add(taskCategoryModel4);

        CommonCategoryModel taskCategoryModel5 = new CommonCategoryModel();
        taskCategoryModel5.setGenre("1");
        taskCategoryModel5.setSort_key("7");
        // From here on, each entry narrows by a category id instead of gender and keeps sort_key
        // "7".
        taskCategoryModel5.setCategory("750");
        taskCategoryModel5.setCategoryName("职场婚恋");
        commonCategoryModels.add(taskCategoryModel5);

        CommonCategoryModel taskCategoryModel6 = new CommonCategoryModel();
        taskCategoryModel6.setGenre("1");
        taskCategoryModel6.setSort_key("7");
        taskCategoryModel6.setCategory("262");
        taskCategoryModel6.setCategoryName("都市脑洞");
        commonCategoryModels.add(taskCategoryModel6);

        CommonCategoryModel taskCategoryModel7 = new CommonCategoryModel();
        taskCategoryModel7.setGenre("1");
        taskCategoryModel7.setSort_key("7");
        taskCategoryModel7.setCategory("11");
        taskCategoryModel7.setCategoryName("乡村");
        commonCategoryModels.add(taskCategoryModel7);

        CommonCategoryModel taskCategoryModel8 = new CommonCategoryModel();
        taskCategoryModel8.setGenre("1");
        taskCategoryModel8.setSort_key("7");
        taskCategoryModel8.setCategory("261");
        taskCategoryModel8.setCategoryName("都市日常");
        commonCategoryModels.add(taskCategoryModel8);
    }

    /**
     * Stores categoryType under the "categoryType" argument key; arguments set through
     * setArguments are kept by the framework when the fragment is recreated.
     */
    public static CartoonTweenFragment newInstance(String categoryType) {
        Bundle bundle = new Bundle();
        bundle.putString("categoryType", categoryType);
        CartoonTweenFragment cartoonTweenFragment = new CartoonTweenFragment();
        cartoonTweenFragment.setArguments(bundle);
        return cartoonTweenFragment;
    }
}
