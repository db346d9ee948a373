/*
 * Checks that replaceSensitiveWords reads the user's word list, stored as JSON under
 * sensitive_words in QuickPreference, and replaces every occurrence of each word. Text passes
 * unchanged before the list is written; afterwards both 赚钱 are replaced, along with 微信.
 */
package com.lanmelia.autozhtoword.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;


import com.alibaba.fastjson.JSON;
import com.lanmelia.autozhtoword.model.SensitiveWordModel;
import com.xiaopo.flying.sticker.QuickPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SensitiveWordHelperTest {

    @Test
    public void wordsFromTheUserWordListAreReplaced() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("不变的内容", SensitiveWordHelper.replaceSensitiveWords(context, "不变的内容"));
        new QuickPreference(context).putString("sensitive_words", JSON.toJSONString(Arrays.asList(
                new SensitiveWordModel("赚钱", "挣米"), new SensitiveWordModel("微信", "VX"))));
        assertEquals("加VX教你挣米，挣米很快", SensitiveWordHelper.replaceSensitiveWords(context, "加微信教你赚钱，赚钱很快"));
    }
}
