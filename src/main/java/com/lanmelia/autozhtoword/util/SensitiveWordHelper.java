/*
 * Applies the user's sensitive-word replacements to a piece of text. The list is read as JSON from
 * QuickPreference, and each original word is replaced in turn by its replacement. Any missing
 * input or unreadable data returns the content unchanged.
 */
package com.lanmelia.autozhtoword.util;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lanmelia.autozhtoword.model.SensitiveWordModel;
import com.xiaopo.flying.sticker.QuickPreference;

import java.util.List;

public class SensitiveWordHelper {

    /**
     * 敏感词库页面保存的列表（与 SensitiveWordActivity 同一个 key）
     */
    private static final String KEY_SENSITIVE_WORDS = "sensitive_words";

    /**
     * 按用户敏感词库把内容中的每个原词替换为对应的替换词
     */
    public static String replaceSensitiveWords(Context context, String content) {
        // A null context or empty content is returned as it is, without reading preferences.
        if (context == null || TextUtils.isEmpty(content)) {
            return content;
        }
        String json = new QuickPreference(context).getString(KEY_SENSITIVE_WORDS, "");
        if (TextUtils.isEmpty(json)) {
            return content;
        }
        List<SensitiveWordModel> words;
        try {
            // Malformed JSON is caught and leaves the content unchanged instead of failing the
            // caller.
            words = JSON.parseObject(json, new TypeReference<List<SensitiveWordModel>>() {
            }.getType());
        } catch (Exception e) {
            return content;
        }
        if (words == null) {
            return content;
        }
        String result = content;
        // Replacements run one after another on the running result, so a later entry also matches
        // text produced by an earlier one. With a to b and then b to c, "a" ends up as "c".
        for (SensitiveWordModel word : words) {
            if (word == null || TextUtils.isEmpty(word.originalWord)) {
                continue;
            }
            // String.replace is a literal replace of every occurrence. A null replacement word
            // deletes the original word.
            result = result.replace(word.originalWord, word.replaceWord == null ? "" : word.replaceWord);
        }
        return result;
    }
}
