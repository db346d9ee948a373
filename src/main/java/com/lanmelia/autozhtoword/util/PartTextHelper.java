/*
 * Keeps a list of styled text snippets in preferences as JSON and applies their styles to every
 * occurrence of each snippet in text shown by a TextView. One shared instance holds three things:
 * the model last read from storage, the snippet being edited, and the content that snippet had
 * before editing. refreshPartTextContent reloads the model, addOrDeletePartTextContent rewrites
 * the stored list, and both setPartTextView overloads reload before styling so they always use
 * what is stored. Styling searches the plain string for each non-empty snippet with indexOf and
 * attaches colour, background, style, font, blur and line spans over each match in a
 * SpannableStringBuilder.
 */
package com.lanmelia.autozhtoword.util;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.MaskFilterSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.GsonUtils;
import com.lanmelia.autozhtoword.MyApplication;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.model.PartTextModel;
import com.xiaopo.flying.sticker.QuickPreference;

import java.util.ArrayList;

public class PartTextHelper {

    /**
     * Replaced on every refresh, so changes made to it in memory are lost unless they are written
     * back through addOrDeletePartTextContent.
     */
    public PartTextModel partTextModel;
    /**
     * The snippet being edited; its content is the key matched against displayed text and against
     * stored entries.
     */
    public PartTextModel.PartTextBean partTextBean;
    /**
     * Content the edited snippet had before editing, so that saving or deleting a renamed snippet
     * also removes its old stored entry.
     */
    public String originContent;

    private PartTextHelper() {
        partTextBean = new PartTextModel.PartTextBean();
        // Loads the stored list at construction so partTextModel is set before any caller uses it,
        // unless parsing throws.
        refreshPartTextContent();
    }

    /**
     * Holder idiom: the JVM creates INSTANCE once, on the first call to getInstance, without
     * explicit locking.
     */
    private static class SingletonHolder {
        private static final PartTextHelper INSTANCE = new PartTextHelper();
    }

    public static PartTextHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Field initializers run before the constructor body, so this is ready when the constructor
     * calls refreshPartTextContent; MyApplication.myApplication must already be set before the
     * first getInstance call.
     */
    private final QuickPreference sharedPreferences = new QuickPreference(MyApplication.myApplication.getApplicationContext());

    public void resetData() {
        // Starts a fresh snippet; originContent is left as it was.
        partTextBean = new PartTextModel.PartTextBean();
    }

    public void refreshPartTextContent() {
        try {
            // Gson returns null for an empty stored string, which the next line turns into an
            // empty model; malformed JSON throws instead, keeps the previous model and shows a
            // toast.
            partTextModel = GsonUtils.fromJson(sharedPreferences.getString("PART_TEXT_part_text_content", ""), PartTextModel.class);
            if (partTextModel == null) partTextModel = new PartTextModel();
        } catch (Exception e) {
            DeviceUtil.showCustomToast(MyApplication.myApplication, "refreshPartTextContent e=" + e);
        }
    }

    public void addOrDeletePartTextContent(boolean isAdd) {
        try {
            // Reloads first so the removal and insertion work on the stored list rather than a
            // stale copy.
            refreshPartTextContent();

            if (partTextModel != null) {
                // Drops every entry whose content equals either the current or the previous
                // content, so no duplicates remain; e.g. renaming "cat" to "dog" removes both a
                // stored "cat" and any stored "dog".
                partTextModel.getList().removeIf(partText -> TextUtils.equals(partTextBean.getContent(), partText.getContent()) || TextUtils.equals(originContent, partText.getContent()));
            } else {
                partTextModel = new PartTextModel();
            }

            if (isAdd) {
                // Inserted at index 0, so the list is newest first; with isAdd false the call only
                // deletes.
                partTextModel.getList().add(0, partTextBean);
            }

            // Writes the whole list back as JSON under the same key that refreshPartTextContent
            // reads.
            sharedPreferences.putString("PART_TEXT_part_text_content", GsonUtils.toJson(partTextModel));

        } catch (Exception e) {
            DeviceUtil.showCustomToast(MyApplication.myApplication, "addOrDeletePartTextContent e=" + e);
        }
    }

    public void setPartTextView(TextView tv, String text) {
        try {
            refreshPartTextContent();
            // With no stored snippets the text is set unchanged.
            if (partTextModel != null && !partTextModel.getList().isEmpty()) {
                tv.setText(fillPartText(tv.getContext(), text, partTextModel.getList()));
            } else tv.setText(text);
        } catch (Exception e) {
            // Any failure falls back to the unstyled text.
            tv.setText(text);
        }
    }

    /**
     * Same flow as the String overload, but spans are added to the passed builder itself, so spans
     * it already has are kept.
     */
    public void setPartTextView(TextView tv, SpannableStringBuilder text) {
        /**重写setText，实现部分文字功能*/
        try {
            refreshPartTextContent();
            if (partTextModel != null && !partTextModel.getList().isEmpty()) {
                tv.setText(fillPartText(tv.getContext(), text, partTextModel.getList()));
            } else tv.setText(text);
        } catch (Exception e) {
            tv.setText(text);
        }
    }

    private SpannableStringBuilder fillPartText(Context context, String text, ArrayList<PartTextModel.PartTextBean> list) {
        // Created before the try so the raw text is still returned if anything below throws.
        SpannableStringBuilder spBuilder = new SpannableStringBuilder(text);
        try {
            if (!TextUtils.isEmpty(text)) {
                spBuilder = new SpannableStringBuilder(text);
                for (int i = 0; i < list.size(); i++) {
                    String str_key = list.get(i).getContent();
                    // An empty key would match at every position, so it is skipped.
                    if ("".equals(str_key)) continue;
                    int index = 0;
                    // Each pass finds the next match at or after index; setPartTextSpan returns
                    // its start and index moves past its end, so matches do not overlap, e.g. key
                    // "aa" in "aaaa" is styled at 0 and at 2. Later list entries add spans on top
                    // of earlier ones where they overlap.
                    while (text.indexOf(str_key, index) != -1) {
                        try {
                            int start_index = setPartTextSpan(context, list.get(i), spBuilder, text, str_key, index);
                            index = start_index + str_key.length();
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return spBuilder;
    }

    private SpannableStringBuilder fillPartText(Context context, SpannableStringBuilder spBuilder, ArrayList<PartTextModel.PartTextBean> list) {
        // Matches are searched in a plain copy of the text while spans go onto the passed builder,
        // which is also the return value.
        String wholeText = spBuilder.toString();
        if (!TextUtils.isEmpty(wholeText)) {
            for (int i = 0; i < list.size(); i++) {
                String str_key = list.get(i).getContent();
                if ("".equals(str_key)) continue;
                int index = 0;
                while (wholeText.indexOf(str_key, index) != -1) {
                    try {
                        int start_index = setPartTextSpan(context, list.get(i), spBuilder, wholeText, str_key, index);
                        index = start_index + str_key.length();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        return spBuilder;
    }

    private int setPartTextSpan(Context context, PartTextModel.PartTextBean partTextBean, SpannableStringBuilder spBuilder, String wholeText, String str_key, int index) {
        // Repeats the caller's search so the returned match start lets the caller advance past
        // this match.
        int indeString = wholeText.indexOf(str_key, index);
        if (indeString != -1) {
            try {
                int indexEnd = indeString + str_key.length();
                // Both zero and the transparent colour resource mean no text colour is set.
                if (partTextBean.getTextColor() != 0 && partTextBean.getTextColor() != ContextCompat.getColor(context, R.color.transparent)) {
                    //字体颜色span
                    try {
                        // SPAN_EXCLUSIVE_INCLUSIVE makes text inserted right after the match take
                        // on the span, while text inserted before it does not.
                        spBuilder.setSpan(new ForegroundColorSpan(partTextBean.getTextColor()), indeString, indexEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    } catch (Exception ignored) {
                    }
                }
                //字体背景颜色
                if (partTextBean.getTextBgColor() != 0) {
                    try {
                        spBuilder.setSpan(new BackgroundColorSpan(partTextBean.getTextBgColor()), indeString, indexEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    } catch (Exception ignored) {
                    }
                }
                //字体风格
                if (partTextBean.getTextStyle() != 0) {
                    try {
                        // Style 1 gives bold and any other non-zero value gives italic.
                        spBuilder.setSpan(new StyleSpan(partTextBean.getTextStyle() == 1 ? Typeface.BOLD : Typeface.ITALIC), indeString, indexEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    } catch (Exception ignored) {
                    }
                }
                //字体
                if (partTextBean.getTextFont() != 0) {
                    try {
                        // The typeface is built from both the font and the style values, so the
                        // chosen font keeps the chosen weight or slant.
                        spBuilder.setSpan(new CustomTypefaceSpan(DeviceUtil.getTextFont(context, partTextBean.getTextFont(), partTextBean.getTextStyle())), indeString, indexEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    } catch (Exception ignored) {
                    }
                }
                //字体模糊
                if (partTextBean.getTextBlurMarkStyle() != 0) {
                    try {
                        spBuilder.setSpan(getMaskFilterSpan(partTextBean), indeString, indexEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    } catch (Exception ignored) {
                    }
                }
                //字体样式：下划线、删除线
                if (partTextBean.getTextLine() != 0) {
                    // Value 1 underlines, 2 strikes through, and other values add no line.
                    if (partTextBean.getTextLine() == 1) {
                        spBuilder.setSpan(new UnderlineSpan(), indeString, indexEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    } else if (partTextBean.getTextLine() == 2) {
                        spBuilder.setSpan(new StrikethroughSpan(), indeString, indexEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                }
            } catch (Exception ignored) {
            }
        }
        // Returns -1 when no match exists at or after index, which ends the caller's loop
        // condition as well.
        return indeString;
    }


    /**
     * 设置字体模糊span
     */
    private static MaskFilterSpan getMaskFilterSpan(PartTextModel.PartTextBean partTextBean) {
        // A blur radius of zero or less yields no span.
        if (partTextBean.getTextBlurMarkSize() <= 0)
            return null;
        BlurMaskFilter blurMaskFilter = null;
        // Styles 1 to 4 map to NORMAL, SOLID, OUTER and INNER blurs, each using the stored size as
        // the blur radius.
        if (partTextBean.getTextBlurMarkStyle() == 1) {
            // 普通的模糊效果
            blurMaskFilter = new BlurMaskFilter(partTextBean.getTextBlurMarkSize(), BlurMaskFilter.Blur.NORMAL);
        } else if (partTextBean.getTextBlurMarkStyle() == 2) {
            // 内部保持实心，外部模糊
            blurMaskFilter = new BlurMaskFilter(partTextBean.getTextBlurMarkSize(), BlurMaskFilter.Blur.SOLID);
        } else if (partTextBean.getTextBlurMarkStyle() == 3) {
            //发光
            blurMaskFilter = new BlurMaskFilter(partTextBean.getTextBlurMarkSize(), BlurMaskFilter.Blur.OUTER);
        } else if (partTextBean.getTextBlurMarkStyle() == 4) {
            //只在里面
            blurMaskFilter = new BlurMaskFilter(partTextBean.getTextBlurMarkSize(), BlurMaskFilter.Blur.INNER);
        }
        return new MaskFilterSpan(blurMaskFilter);
    }

}
