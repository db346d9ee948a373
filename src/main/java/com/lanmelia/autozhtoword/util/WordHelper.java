/*
 * Fetches article or novel text for a link or bare numeric id by choosing a site-specific parser
 * from substrings of the link, then trying other parsers and a generic one until the result looks
 * like real text. Optionally it trims the text and re-punctuates it so that sentence breaks fall
 * on full stops. The three bracket filters turn full stops back into commas inside quoted or
 * bracketed spans, and paiban chains the same rules into a paragraph layout. The other methods are
 * independent helpers: permission checks and consent dialogs that report through ICallBack,
 * keyword highlighting with background spans, unicode escape decoding, and splitting text into
 * roughly equal parts at punctuation.
 */
package com.lanmelia.autozhtoword.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.WebViewActivity;
import com.lanmelia.autozhtoword.view.dialog.UserAggrementDialog;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.sufficientlysecure.htmltextview.HtmlTextView;

public class WordHelper {
	/**
	 * Passes chapterNum 0 to the id-based parsers.
	 */
	public static String getFilterContent(Context context, String url, int mOutWord, int mSentenceType, boolean mIsTextTitleSetSpeed) {
		return getFilterContent(context, url, mOutWord, mSentenceType, mIsTextTitleSetSpeed, 0);
	}

	/**
	 * The first matching substring branch wins, so the order of the checks decides the parser. Any
	 * parse result is then passed through the same failure test and fallbacks below.
	 */
	public static String getFilterContent(Context context, String url, int mOutWord, int mSentenceType, boolean mIsTextTitleSetSpeed, int chapterNum) {
		String word = "";
		try {
			//处理UC文章
			if (url.contains("mparticle.uc")) {
				word = PraseUcNoval.getUcContent(url);
			} else if (url.contains("zhihu")) {
				//知乎新页面
				if(url.contains("soia.zhihu") || url.contains("story.zhihu")){
					word = PraseZhihuNovalNew.getZhihuNewContent(url);
				} else{
					word = PraseZhihuNoval.getZhihuContent(url);
				}
			} else if (url.contains("changdunovel")) {
				//常读免费小说
				String book_id = Utils.getParmas(url, "book_id");
				if (!TextUtils.isEmpty(book_id)) {
					word = PraseFanqieNoval2.getFanqieContentWithBookId(book_id, chapterNum);
				} else {
					word = PraseFanqieNoval.getFanqieContent(url);
				}
			} else if (url.contains("lofter")) {
				//Lofter
				word = PraseLofterNoval.getLofterContent(url);
			} else if (url.contains("fanqie")) {
				//番茄免费小说
				String book_id = Utils.getParmas(url, "book_id");
				if (!TextUtils.isEmpty(book_id)) {
					word = PraseFanqieNoval2.getFanqieContentWithBookId(book_id, chapterNum);
				} else {
					word = PraseFanqieNoval2.getFanqieContent(url);
				}
			} else if (url.contains("reader.qq")) {
				//QQ阅读
				word = PraseQQNoval.getQQContent(url);
			} else if (url.contains("xiaochuankeji")) {
				//最右
				word = PraseZuiYouNoval.getZuiYouContent(url);
			} else if (url.contains("qimao") || url.contains("qm")) {
				//七猫免费小说
				word = PraseQiMaoNoval.getQiMaoContent(url);
			} else if (url.contains("xxsypro")) {
				//潇湘书院
				word = PraseXXSYNoval.getXXSYContent(url);
			} else if (url.contains("qidian")) {
				//起点
				word = PraseQiDianNoval.getQiDianContent(url);
			} else if (url.contains("zhangyue")) {
				//掌阅小说
				word = PraseZhangYueNoval.getZhangYueContent(url);
			} else if (url.contains("shuqi") || url.contains("baidu") || url.contains("bkneng") || url.contains("https://dj")) {
				//书旗
				word = PraseShuQiNoval.getShuQiContent(url);
			} else if (url.contains("163.com")) {
				//网易
				word = PraseWangYiNoval.getWangYiContent(url);
			} else if (url.contains("quickapp") || url.contains("ishugui")) {
				//点众免费小说
				word = PraseDianZhongNoval.getDianZhongContent(url);
			} else {
				// Reached only when no substring matched. A link made entirely of digits is
				// treated as a book id and tried against each id-based parser in turn.
				Pattern pattern = Pattern.compile("\\d+");
				if (pattern.matcher(url).matches()) {
					//番茄
					if (url.length() >= 10) {
						word = PraseFanqieNoval2.getFanqieContentWithBookId(url, chapterNum);
					}
					// A result counts as failed when it is empty, equals the input, or is still a
					// link starting with "http". The same test gates every fallback in this
					// method.
					if (TextUtils.isEmpty(word) || TextUtils.equals(word, url) || word.startsWith("http")) {
						//七猫
						word = PraseQiMaoNoval.getQiMaoContentWithBookId(url);
						if (TextUtils.isEmpty(word) || TextUtils.equals(word, url) || word.startsWith("http")) {
							//掌阅
							word = PraseZhangYueNoval.getZhangYueContentWithBookId(url);
							if (TextUtils.isEmpty(word) || TextUtils.equals(word, url) || word.startsWith("http")) {
								//点众
								word = PraseDianZhongNoval.getDianZhongContentWithId(url);
							}
						}
					}
				}
			}

			if (TextUtils.isEmpty(word) || TextUtils.equals(word, url) || word.startsWith("http")) {
				String book_id = Utils.getParmas(url, "book_id");
				if (!TextUtils.isEmpty(book_id)) {
					//番茄
					word = PraseFanqieNoval2.getFanqieContentWithBookId(book_id, chapterNum);
				} else {
					int lastIndexOf = url.lastIndexOf("/");
					if (lastIndexOf != -1) {
						String substring = url.substring(lastIndexOf);
						word = PraseQiMaoNoval.getQiMaoContentWithBookId(substring);
					}
				}
			}
			if (!url.startsWith("https://www.zhihu.com/market/paid_column") && !isEmpty(word)) {
				if (!url.equals(word) && word.startsWith("http")) {

				}
			}

			// Last parser fallback. The paid-column path prefix is always routed here, whatever
			// the earlier branches returned.
			if (url.startsWith("https://www.zhihu.com/market/paid_column") || isEmpty(word) || url.equals(word) || word.startsWith("http")) {
				//书旗
				word = PraseShuQiNoval.getShuQiContent(url);
			}
		} catch (Exception e) {
			// Any exception in the dispatch above hands the link and formatting options to
			// WordHelper2. If that also throws, word keeps the value it held when the first
			// exception occurred.
			try {
				word = WordHelper2.getFilterContent(url, mOutWord, mSentenceType, mIsTextTitleSetSpeed);
			} catch (Exception e1) {
			}
		}
		// Results of 100 characters or fewer are replaced by the generic parser's output for the
		// same link.
		if (word.length() > 100) {

		} else {
			word = PraseCommonNoval.getCommonNovalContent(url);
		}
		try {
			int length = word.length();
			//限制输出文字的字数，并截断到最后一个逗号处
			if (mOutWord > 0 && length > mOutWord) {
				word = word.substring(0, mOutWord);
				int lastIndex = word.lastIndexOf("，");
				if (lastIndex != -1) {
					word = word.substring(0, lastIndex);
				}
			}
			// Runs only when mIsTextTitleSetSpeed is set. A full stop is added after closing quote
			// marks so each quote ends a sentence, newlines become full stops, and the three
			// filters then turn full stops inside quotes back into commas.
			if (mIsTextTitleSetSpeed) {
				//断句类型为0时逗号全部改为句号
				if (mSentenceType == 0) {
					// This happens before the quote rules, so commas converted here are later
					// restored inside quotes by the filters.
					word = word.replaceAll("，", "。");
				}
				word = word.replaceAll("！」", "！」。");
				word = word.replaceAll("，」", "，」。");
				word = word.replaceAll("？」", "？」。");
				word = word.replaceAll("，」(?!。)", "」。");
				// Example: "走。」" becomes "走」。", which moves the stop outside the closing bracket
				// so the quote ends a sentence.
				word = word.replaceAll("。」", "」。");
				word = word.replaceAll("！”", "！”。");
				word = word.replaceAll("，”", "，”。");
				word = word.replaceAll("？”", "？”。");
				word = word.replaceAll("，”(?!。)", "”。");
				word = word.replaceAll("。”", "”。");
				word = word.replaceAll("\n", "。");
				word = filterContent(word);
				word = filterContent2(word);
				word = filterContent3(word);
			}
		} catch (Exception e) {
		}

		return word;

	}

	/**
	 * Finds each non-greedy 「…」 span in the original text and replaces every occurrence of that
	 * span with a copy whose full stops are commas. For example, "「走。快。」" becomes "「走，快，」". The
	 * matcher scans the original text while the edits go to allStr2.
	 */
	public static String filterContent(String allStr) {
		String allStr2 = allStr;
		Pattern pattern = Pattern.compile("「(.*?)」");
		Matcher matcher = pattern.matcher(allStr2);
		while (matcher.find()) {
			String str = matcher.group();
			try {
				String str3 = str.replace("。", "，");
				// The span text is used as a regex here. Any exception skips only this span.
				allStr2 = allStr2.replaceAll(str, str3);
			} catch (Exception e) {
			}
		}
		return allStr2;
	}

	/**
	 * Applies the same full-stop-to-comma rewrite to 【…】 spans.
	 */
	public static String filterContent2(String allStr) {
		String allStr2 = allStr;
		Pattern pattern = Pattern.compile("【(.*?)】");
		Matcher matcher = pattern.matcher(allStr2);
		while (matcher.find()) {
			String str = matcher.group();
			try {
				String str3 = str.replace("。", "，");
				allStr2 = allStr2.replaceAll(str, str3);
			} catch (Exception e) {
			}
		}
		return allStr2;
	}

	/**
	 * Applies the same rewrite to “…” spans. An outer catch returns the input unchanged.
	 */
	public static String filterContent3(String allStr) {
		try {
			String allStr2 = allStr;
			Pattern pattern = Pattern.compile("“(.*?)”");
			Matcher matcher = pattern.matcher(allStr2);
			while (matcher.find()) {
				String str = matcher.group();
				try {
					String str3 = str.replace("。", "，");
					allStr2 = allStr2.replaceAll(str, str3);
				} catch (Exception e) {
				}
			}
			return allStr2;
		} catch (Exception e) {
		}
		return allStr;
	}

	/**
	 * Matches a comma, full stop, closing bracket, exclamation or question mark, double quote or
	 * newline, followed by one or two digits and an optional ".", "、" or "）". Each match is
	 * replaced by its first character, which removes list numbers: "好。12、下一" becomes "好。下一".
	 */
	public static String filterSerialNumberHasSpace(String strKey) {
		Pattern pattern = Pattern.compile("[，。」！？\"\n]\\d(\\d)?(\\.)?(、)?(）)?");
		Matcher matcher = pattern.matcher(strKey);//将查询条件加入
		while (matcher.find()) {
			try {
				String str = matcher.group();
				strKey = strKey.replaceAll(matcher.group(), str.substring(0, 1));
			} catch (Exception e) {

			}
		}

		return strKey;
	}

	/**
	 * Returns null when the file cannot be opened or its bytes cannot be decoded as an image.
	 */
	public static Bitmap openImage(Context context, String filePath) {
		Bitmap bitmap = null;
		try {
			BufferedInputStream bis = new BufferedInputStream(new FileInputStream(filePath));
			bitmap = BitmapFactory.decodeStream(bis);
			bis.close(); // 记得关闭流
		} catch (Exception e) {
		}
		return bitmap;
	}

	public static boolean isAuthorized(Activity activity, String permission) {
		return ActivityCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * The click handlers are attached after show() because getButton returns the buttons only once
	 * the dialog is shown. Setting the listeners directly removes the automatic dismiss, so each
	 * handler dismisses the dialog itself.
	 */
	public static void showVipSureDialog(Activity context, ICallBack callBack) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.mAlertDialog);
		DialogInterface.OnClickListener dialogUserAgreementListener2 = (dialog, which) -> {

		};
		DialogInterface.OnClickListener dialogUserAgreementListener3 = (dialog, which) -> {


		};
		builder.setNegativeButton("不同意", dialogUserAgreementListener2);
		builder.setPositiveButton("同意", dialogUserAgreementListener3);
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		View messageView = LayoutInflater.from(context).inflate(R.layout.dialog_vip_sure, null);
		HtmlTextView textView = messageView.findViewById(R.id.tv_user_agreement);
		// Links in the HTML are intercepted. A tap opens WebViewActivity with the url, and the
		// link text with 《 and 》 stripped as its title.
		textView.setHtml("<a href=" + UserAggrementDialog.privacyPolicyUrl + ">《隐私政策》</a>和<a href=" + UserAggrementDialog.userVipAgreementUrl + ">《会员服务协议》</a>");
		NolineUrlSpanUtils.noUnderline(textView, (url, title) -> {
			Intent intent = new Intent(context, WebViewActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("title", title.replaceAll("《", "").replaceAll("》", ""));
			context.startActivity(intent);
		});
		dialog.setView(messageView);
		dialog.show();

		Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		negativeButton.setOnClickListener(v -> {
			dialog.dismiss();
		});

		Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		// Only the positive button notifies callBack, with null. The negative button just closes
		// the dialog.
		positiveButton.setOnClickListener(v -> {
			if (callBack != null) {
				callBack.callBack(null);
			}
			dialog.dismiss();
		});
	}

	/**
	 * Overload that has no cancel or fail callback.
	 */
	public static void showPermissionDialog(Activity context, String sendContent, ICallBack callBack) {
		showPermissionDialog(context, sendContent, callBack, null);
	}

	/**
	 * Overload that has no fail callback.
	 */
	public static void showPermissionDialog(Activity context, String sendContent, ICallBack callBack, ICallBack cancelCallBack) {
		showPermissionDialog(context, sendContent, callBack, cancelCallBack, null);
	}

	/**
	 * The permissions checked depend on the API level: 34 and above need notifications and
	 * foreground media projection, 33 needs notifications, 29 to 32 need nothing, and below 29
	 * need external storage write. If all are held, callBack gets true immediately.
	 */
	public static void showRecordPermissionDialog(Activity context,  ICallBack callBack) {
		boolean hasPermission = true;
		if (Build.VERSION.SDK_INT >= 34) {
			if (!checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) || !checkSelfPermission(context,Manifest.permission.FOREGROUND_SERVICE_MEDIA_PROJECTION)) {
				hasPermission = false;
			}
		} else if (Build.VERSION.SDK_INT == 33) {
			if (!checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS)) {
				hasPermission = false;
			}
		} else if (Build.VERSION.SDK_INT >= 29) {
			// 无需额外权限
		} else {
			if (!checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				hasPermission = false;
			}
		}
		if (hasPermission) {
			callBack.callBack(true);
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.mAlertDialog);
			builder.setTitle("易推文请求使用以下权限");
			builder.setMessage("1、存储权限用于视频存储\n" +
					"2、录制通知权限用于录制视频\n" +
					"3、录制屏幕权限用于录制视频");
			DialogInterface.OnClickListener dialogUserAgreementListener2 = (dialog, which) -> {

			};
			DialogInterface.OnClickListener dialogUserAgreementListener3 = (dialog, which) -> {


			};
			builder.setNegativeButton("取消", dialogUserAgreementListener2);
			builder.setPositiveButton("去设置", dialogUserAgreementListener3);
			AlertDialog dialog = builder.create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();

			Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
			negativeButton.setOnClickListener(v -> {
				dialog.dismiss();
				// Cancelling closes the dialog and also finishes the calling activity.
				context.finish();
			});

			Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
			positiveButton.setOnClickListener(v -> {
				// Passes true to callBack and dismisses; this method makes no permission request
				// itself.
				callBack.callBack(true);
				dialog.dismiss();
			});
		}
	}

	private static boolean checkSelfPermission(Activity activity,String permission) {
		return ContextCompat.checkSelfPermission(activity, permission) == PermissionChecker.PERMISSION_GRANTED;
	}

	/**
	 * Does nothing for a null, finishing or destroyed activity. callBack runs only when permission
	 * is already held. Otherwise failCallBack runs first, then the dialog is shown.
	 */
	public static void showPermissionDialog(Activity context, String sendContent, ICallBack callBack, ICallBack cancelCallBack, ICallBack failCallBack) {
		if (context == null || context.isFinishing() || context.isDestroyed()) {
			return;
		}
		// Text containing the character 音 selects the audio permission set for both the check and
		// the request.
		boolean isAudio = sendContent.contains("音");
		if (checkPermissionResult(context, isAudio)) {
			if (callBack != null) {
				callBack.callBack(null);
			}
		} else {
			if (failCallBack != null) {
				failCallBack.callBack(null);
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.mAlertDialog);
			builder.setTitle("易推文请求使用手机存储权限");
			builder.setMessage(sendContent);
			DialogInterface.OnClickListener dialogUserAgreementListener2 = (dialog, which) -> {

			};
			DialogInterface.OnClickListener dialogUserAgreementListener3 = (dialog, which) -> {


			};
			builder.setNegativeButton("取消", dialogUserAgreementListener2);
			builder.setPositiveButton("去设置", dialogUserAgreementListener3);
			AlertDialog dialog = builder.create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();

			Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
			negativeButton.setOnClickListener(v -> {
				if (cancelCallBack != null) {
					cancelCallBack.callBack(null);
				}
				dialog.dismiss();
			});

			Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
			positiveButton.setOnClickListener(v -> {
				// The result of the request reaches the activity's onRequestPermissionsResult with
				// request code 0, not any callback passed in here.
				requestPermissions(context, isAudio);
				dialog.dismiss();
			});
		}
	}

	/**
	 * On API 33 and above, audio needs READ_MEDIA_AUDIO, and otherwise either image or video
	 * access is enough. Below 33, read access to external storage decides.
	 */
	public static boolean checkPermissionResult(Activity activity, boolean isAudio) {
		boolean hasPermission;
		if (Build.VERSION.SDK_INT >= 33) {
			if (isAudio) {
				hasPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_AUDIO) == PackageManager.PERMISSION_GRANTED;
			} else {
				hasPermission = (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED
						|| ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED);
			}
		} else {
			hasPermission = (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
		}
		return hasPermission;
	}

	/**
	 * Every request uses code 0. Below 33 it asks for both read and write access to storage.
	 */
	private static void requestPermissions(Activity context, boolean isAudio) {
		if (Build.VERSION.SDK_INT >= 33) {
			if (isAudio) {
				ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.READ_MEDIA_AUDIO}, 0);
			} else {
				ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO}, 0);
			}
		} else {
			ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
		}
	}

	public static boolean isEmpty(String text) {
		return (text == null || text.isEmpty());
	}

	/**
	 * Highlights every occurrence of each key and appends the key to needReplaceWord once per
	 * occurrence. For example, content "aba" with key "a" gets spans at 0 and 2, and "a" is added
	 * twice. A null list or other exception returns the builder with whatever spans were set so
	 * far.
	 */
	public static SpannableStringBuilder fillColorByStr(Context context, String strContent, ArrayList<String> replaceList, ArrayList<String> needReplaceWord) {
		SpannableStringBuilder builder = new SpannableStringBuilder(strContent);
		try {
			if (TextUtils.isEmpty(strContent)) {
				return builder;
			}
			builder = new SpannableStringBuilder(strContent);
			//ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
			for (int i = 0; i < replaceList.size(); i++) {
				String key = replaceList.get(i);
				int end = 0;
				while (strContent.indexOf(key, end) != -1) {
					// setSpan returns the match start; adding the key length makes the next search
					// begin after this occurrence.
					end = setSpan(context, builder, strContent, key, end);
					end += key.length();
					needReplaceWord.add(key);
				}
			}
		} catch (Exception e) {

		}
		return builder;
	}

	/**
	 * Returns the index of the next occurrence at or after end, or -1 if there is none. With
	 * SPAN_EXCLUSIVE_INCLUSIVE, text inserted at the span's end would extend the highlight.
	 */
	public static int setSpan(Context context, SpannableStringBuilder builder, String strContent, String key, int end) {
		int index = strContent.indexOf(key, end);
		if (index != -1) {
			try {
				builder.setSpan(new BackgroundColorSpan(ContextCompat.getColor(context, R.color.red_a)), index, index + key.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			} catch (Exception e) {
			}
		}
		return index;
	}

	/**
	 * Applies the quote rules and the three filters, then puts two newlines after every colon
	 * (half- or full-width) and every full stop, and passes the result through
	 * Utils.getFilterSpace. The later replacements move the added stops back inside the quotes.
	 * Example: "走。」" becomes "走」。", then "走」。\n\n", then "走。」\n\n", leaving aside any change made
	 * by getFilterSpace.
	 */
	public static String paiban(String word) {
		return Utils.getFilterSpace(filterContent3(filterContent2(filterContent(word.replaceAll("！」", "！」。").replaceAll("，」", "，」。")
						.replaceAll("？」", "？」。").replaceAll("，」(?!。)", "」。").replaceAll("。」", "」。")
						.replaceAll("！”", "！”。").replaceAll("，”", "，”。").replaceAll("？”", "？”。").replaceAll("，”(?!。)", "”。").replaceAll("。”", "”。"))))
				.replaceAll(":", ":\n\n").replaceAll("：", "：\n\n")
				.replaceAll("。", "。\n\n")).replaceAll("！」。", "！」").replaceAll("，」。", "，」")
				.replaceAll("？」。", "？」").replaceAll("」。", "。」").replaceAll("！”。", "！”")
				.replaceAll("，”。", "。”").replaceAll("？”。", "？”").replaceAll("”。", "。”");
	}

	/**
	 * Keeps only lines that start with a space, removes one leading space and puts a blank line
	 * after each. Other lines are dropped: " a\nb\n  c" gives "a\n\n c\n\n".
	 */
	public static String deleteFirstSpace(String text) {
		StringBuilder builder = new StringBuilder();
		String[] split = text.split("\n");
		for (int i = 0; i < split.length; i++) {
			if (split[i].startsWith(" ")) {
				String newText = split[i].substring(1);
				builder.append(newText);
				builder.append("\n\n");
			}
		}
		return builder.toString();
	}


	public static String unicodeToCN(String unicode) {
		Pattern pattern = Pattern.compile("(\\\\u(\\p{XDigit}{4}))");
		Matcher matcher = pattern.matcher(unicode);
		char ch;
		while (matcher.find()) {
			ch = (char) Integer.parseInt(matcher.group(2), 16);
			unicode = unicode.replace(matcher.group(1), ch + "");
		}
		return unicode;
	}

	/**
	 * Returns at most parts pieces, and fewer when the text runs out early or pieces trim to
	 * empty. Example: 20 characters with parts 2 gives an average of 10. The cut falls just after
	 * the first of ,，.。!！?？ at or after index 10; with none, the cut is at 20 and only one piece
	 * is returned.
	 */
	public static List<String> splitTextIntoParts(String text, int parts) {
		if (parts <= 0) {
			throw new IllegalArgumentException("Parts must be greater than zero.");
		}

		int totalLength = text.length();
		// The floor of 1 still moves the target forward when the text is shorter than parts.
		int averagePartSize = Math.max(1, totalLength / parts);

		List<Integer> splitPoints = new ArrayList<>();
		int startIndex = 0;

		final String sentenceEndChars = ",，.。!！?？";
		for (int i = 0; i < parts - 1; i++) {
			// Calculate the target end index for the current part
			int targetEndIndex = Math.min(startIndex + averagePartSize, totalLength - 1);

			// Find the nearest sentence end after the target end index
			int sentenceEndIndex = findSentenceEnd(text, targetEndIndex, sentenceEndChars);
			splitPoints.add(sentenceEndIndex);
			// Adjust the start index for the next part
			startIndex = sentenceEndIndex;
		}

		// Extracting parts based on the calculated split points
		List<String> partsList = new ArrayList<>();
		startIndex = 0;
		for (int splitPoint : splitPoints) {
			// Equal neighbouring split points, as happens once the end of the text is reached,
			// would give empty pieces and are skipped.
			if (startIndex != splitPoint) {
				String part = text.substring(startIndex, splitPoint).trim();
				if (!TextUtils.isEmpty(part)) {
					partsList.add(part);
				}
				startIndex = splitPoint;
			}
		}

		// The text after the last split point becomes the final piece.
		String lastPart = text.substring(startIndex).trim();
		if (!TextUtils.isEmpty(lastPart)) {
			partsList.add(lastPart);
		}

		return partsList;
	}

	/**
	 * Returns the index just past the first marker character at or after startIndex, so the marker
	 * stays in the earlier piece, or the text length if there is none.
	 */
	private static int findSentenceEnd(String text, int startIndex, String marker) {
		// Find the nearest sentence end after the start index
		for (int i = startIndex; i < text.length(); i++) {
			if (marker.indexOf(text.charAt(i)) != -1) {
				return i + 1; // Include the marker in the part
			}
		}
		return text.length(); // If no sentence end found, split at the end of the text
	}
}
