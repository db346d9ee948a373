/*
 * A ShortVideoFragment variant whose own code only supplies a fixed set of category tabs.
 * initDefaultCategoryData rebuilds the inherited commonCategoryModels list with nine entries that
 * all share genre "4". newInstance stores the categoryType argument under "categoryType", and this
 * class does not read it itself.
 */
package com.lanmelia.autozhtoword.fragment;

import android.os.Bundle;

import com.lanmelia.autozhtoword.model.CommonCategoryModel;

public class VoiceTweenFragment extends ShortVideoFragment {


    public static VoiceTweenFragment newInstance(String categoryType) {
        Bundle args = new Bundle();
        args.putString("categoryType", categoryType);
        VoiceTweenFragment fragment = new VoiceTweenFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initDefaultCategoryData() {
        // Clearing first makes a repeated call replace the entries instead of appending a second
        // set. The entries keep the order in which they are added below.
        commonCategoryModels.clear();
        // This entry and the next differ only in sort_key, "7" versus "3". Both set no gender and
        // no category.
        CommonCategoryModel quanbuModel = new CommonCategoryModel();
        quanbuModel.setGenre("4");
        quanbuModel.setSort_key("7");
        quanbuModel.setCategoryName("全部");
        commonCategoryModels.add(quanbuModel);

        CommonCategoryModel zuixinModel = new CommonCategoryModel();
        zuixinModel.setGenre("4");
        zuixinModel.setSort_key("3");
        zuixinModel.setCategoryName("最新");
        commonCategoryModels.add(zuixinModel);


        // The two gender entries keep sort_key "7" and add only a gender value, "1" here and "0"
        // next, with no category filter.
        CommonCategoryModel malePlusModel = new CommonCategoryModel();
        malePlusModel.setGenre("4");
        malePlusModel.setSort_key("7");
        malePlusModel.setGender("1");
        malePlusModel.setCategoryName("男频");
        commonCategoryModels.add(malePlusModel);

        CommonCategoryModel femalePlusModel = new CommonCategoryModel();
        femalePlusModel.setGenre("4");
        femalePlusModel.setSort_key("7");
        femalePlusModel.setGender("0");
        femalePlusModel.setCategoryName("女频");
        commonCategoryModels.add(femalePlusModel);

        // Each of the remaining five sets category to a comma-separated string of one or more
        // codes, such as "2,261" for the second. The string is stored as given and is never split
        // here.
        CommonCategoryModel model1 = new CommonCategoryModel();
        model1.setGenre("4");
        model1.setSort_key("7");
        model1.setCategory("10,100,751,539,747");
        model1.setCategoryName("悬疑灵异");
        commonCategoryModels.add(model1);

        CommonCategoryModel model2 = new CommonCategoryModel();
        model2.setGenre("4");
        model2.setSort_key("7");
        model2.setCategory("2,261");
        model2.setCategoryName("都市生活");
        commonCategoryModels.add(model2);

        CommonCategoryModel model3 = new CommonCategoryModel();
        model3.setGenre("4");
        model3.setSort_key("7");
        model3.setCategory("262");
        model3.setCategoryName("脑洞");
        commonCategoryModels.add(model3);

        CommonCategoryModel model4 = new CommonCategoryModel();
        model4.setGenre("4");
        model4.setSort_key("7");
        model4.setCategory("749,96");
        model4.setCategoryName("甜宠");
        commonCategoryModels.add(model4);

        CommonCategoryModel model5 = new CommonCategoryModel();
        model5.setGenre("4");
        model5.setSort_key("7");
        model5.setCategory("259");
        model5.setCategoryName("玄幻修仙");
        commonCategoryModels.add(model5);
    }


}
