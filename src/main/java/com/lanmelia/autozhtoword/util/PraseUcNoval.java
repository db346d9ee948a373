/*
 * Tries up to five strategies in order to get article text from a share URL, moving to the next
 * whenever one throws. The first, second, third and fifth rebuild the URL into a JSON API call
 * from query parameters, and the first two also need a biz_id read from the share page's
 * globalConfig script. The fourth scrapes the page's content element directly. Every strategy
 * keeps p paragraph text, skips number-only lines, removes full-width spaces and joins with blank
 * lines; if all five throw, the input URL is returned.
 */
package com.lanmelia.autozhtoword.util;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;

public class PraseUcNoval {
	public static String getUcContent(String url){
		String response = url;
		try {
			StringBuilder content_sb = new StringBuilder();

			// parseUrl fetches the share page itself to read biz_id, so this strategy costs two
			// requests.
			String url2 = parseUrl(url);
			Connection.Response cont_res = Jsoup.connect(url2).ignoreContentType(true).execute();
			String body = cont_res.body();
			JsonObject data = new Gson().fromJson(body, JsonObject.class);
			// Expects data.body.text to be an HTML string; a missing member yields null and a
			// NullPointerException, which moves control to getUcContent2.
			String text = data.get("data").getAsJsonObject().get("body").getAsJsonObject().get("text").getAsString();
			Document content_doc = Jsoup.parse(text, Parser.htmlParser().toString());
			for(Element e: content_doc.select("p")) {
				String _txt = e.text();
				if(Utils.isSerialNumber(_txt)) {
					//对于10/10 之类的纯数字，直接略过
					continue;
				}
				_txt  = _txt.trim().replaceAll("　", "");
				content_sb.append(_txt);
				content_sb.append("\n\n");
			}
			response = content_sb.toString();
			response = Utils.getFilterSpace(response);
		} catch (Exception e1) {
			try {
				response = getUcContent2(url);
			} catch (Exception e2) {
				try {
					response = getUcContent3(url);
				} catch (Exception e) {
					try{
						response = getUcContent4(url);
					}catch (Exception e3){
						try {
							response = getUcContent5(url);
						} catch (Exception e4) {
							System.out.println("不能解析：" + url);
							response = url;
						}
					}
				}
			}

		}
		return response;
	}

	/**
	 * Second strategy: the response shape is the same as the first, but the API path adds origin
	 * and the content id comes from wm_aid instead of wm_cid.
	 */
	public static String getUcContent2(String url) throws Exception {
		String response;
		StringBuilder content_sb = new StringBuilder();

		String url2 = parseUrl2(url);
		Connection.Response cont_res = Jsoup.connect(url2).ignoreContentType(true).execute();
		String body = cont_res.body();
		JsonObject data = new Gson().fromJson(body, JsonObject.class);
		String text = data.get("data").getAsJsonObject().get("body").getAsJsonObject().get("text").getAsString();
		Document content_doc = Jsoup.parse(text, Parser.htmlParser().toString());
		for(Element e: content_doc.select("p")) {
			String _txt = e.text();
			if(Utils.isSerialNumber(_txt)) {
				//对于10/10 之类的纯数字，直接略过
				continue;
			}
			_txt  = _txt.trim().replaceAll("　", "");
			content_sb.append(_txt);
			content_sb.append("\n\n");
		}
		response = content_sb.toString();
		response = Utils.getFilterSpace(response);
		return response;
	}
	/**
	 * Third strategy: it needs only the sm_article_id parameter and reads the HTML from
	 * data.content rather than data.body.text.
	 */
	public static String getUcContent3(String url) throws Exception {
		String response;
		StringBuilder content_sb = new StringBuilder();

		String url2 = parseUrl3(url);
		Connection.Response cont_res = Jsoup.connect(url2).ignoreContentType(true).execute();
		String body = cont_res.body();
		JsonObject data = new Gson().fromJson(body, JsonObject.class);
		String text = data.get("data").getAsJsonObject().get("content").getAsString();
		Document content_doc = Jsoup.parse(text, Parser.htmlParser().toString());
		for(Element e: content_doc.select("p")) {
			String _txt = e.text();
			if(Utils.isSerialNumber(_txt)) {
				//对于10/10 之类的纯数字，直接略过
				continue;
			}
			_txt  = _txt.trim().replaceAll("　", "");
			content_sb.append(_txt);
			content_sb.append("\n\n");
		}
		response = content_sb.toString();
		response = Utils.getFilterSpace(response);
		return response;
	}

	/**
	 * Fourth strategy: there is no API call; the decoded page is fetched with a 5-second timeout
	 * and the p elements under id content are used. If that id is absent, getElementById returns
	 * null and select throws, handing control to the fifth strategy.
	 */
	public static String getUcContent4(String url)throws Exception{
		String response;
		StringBuilder content_sb = new StringBuilder();

		url = URLDecoder.decode(url, "utf-8");
		Document content_doc = Jsoup.parse(new URL(url), 5000);
		Element content_ele = content_doc.getElementById("content");
		for(Element e: content_ele.select("p")) {
			String _txt = e.text();
			if(Utils.isSerialNumber(_txt)) {
				//对于10/10 之类的纯数字，直接略过
				continue;
			}
			_txt  = _txt.trim().replaceAll("　", "");
			content_sb.append(_txt);
			content_sb.append("\n\n");
		}
		response = content_sb.toString();

		response = Utils.getFilterSpace(response);
		response = Utils.getFilterSpace(response);
		return response;
	}

	/**
	 * Fifth strategy: the article id is cut from the raw URL text by getAId2. Unlike strategies
	 * one to four, paragraph text is not trimmed before full-width spaces are removed.
	 */
	public static String getUcContent5(String url)throws Exception{
		String response;
		StringBuilder content_sb = new StringBuilder();

		String url2 = parseUrl5(url);
		Connection.Response cont_res = Jsoup.connect(url2).ignoreContentType(true).execute();
		String body = cont_res.body();
		JsonObject data = new Gson().fromJson(body, JsonObject.class);
		String text = data.get("data").getAsJsonObject().get("body").getAsJsonObject().get("text").getAsString();
		Document content_doc = Jsoup.parse(text, Parser.htmlParser().toString());
		for(Element e: content_doc.select("p")) {
			String _txt = e.text();
			if(Utils.isSerialNumber(_txt)) {
				//对于10/10 之类的纯数字，直接略过
				continue;
			}
			_txt  = _txt.replaceAll("　", "");
			content_sb.append(_txt);
			content_sb.append("\n\n");
		}
		response = content_sb.toString();
		response = Utils.getFilterSpace(response);
		return response;
	}
	
	private static String parseUrl(String url) throws IOException {
		String cid = getCId(url);
		int bid = getBizId(url);
		// If getBizId found no globalConfig script, %d formats -1 into the biz_id parameter.
		url = String.format("https://ff.dayu.com/contents/%s?biz_id=%d&_fetch_author=1&_from=share", cid, bid);
		return url;
	}
	
	private static String parseUrl2(String url) throws IOException {
		String cid = getAId(url);
		int bid = getBizId(url);
		url = String.format("https://ff.dayu.com/contents/origin/%s?biz_id=%d&_fetch_author=1&_from=share", cid, bid);
		return url;
	}
	private static String parseUrl3(String url) throws IOException {
		String aid = getSmArticleId(url);
		url = String.format("https://m.uczzd.cn/iflow/api/v1/article/%s", aid);
		return url;
	}
	
	private static String parseUrl5(String url) throws IOException {
		String aid = getAId2(url);
		url = String.format("https://story-api.uc.cn/api/v1/article/preview?id=%s&id_type=aid", aid);
		return url;
	}
	
	/**
	 * Requests the share page and parses the first script whose markup mentions globalConfig. The
	 * JSON is cut from the first '{' to the first '}', so an object with nested braces fails to
	 * parse and throws; e.g. {"biz_id":12} gives 12. Returns -1 when no such script exists.
	 */
	private static int getBizId(String url) throws IOException {
		int bid = -1;
		Document doc = Jsoup.connect(url).get();
		Elements els_js = doc.select("script");
		for(Element el: els_js) {
			String str = el.toString();
			if(str.contains("globalConfig")) {
				int bi = str.indexOf("{");
				int ei = str.indexOf("}");
				str = str.substring(bi, ei + 1);
				JsonObject json = new Gson().fromJson(str, JsonObject.class);
				bid = json.get("biz_id").getAsInt();
				break;
			}
		}
		
		return bid;
	}
	
	private static String getCId(String url) {
		String cid = Utils.getParmas(url, "wm_cid");
		
		return cid;
	}
	private static String getAId(String url) {
		String aid = Utils.getParmas(url, "wm_aid");
		return aid;
	}

	/**
	 * Takes the text after the first wm_aid= up to the first !! in the URL, or to the end if there
	 * is none, e.g. "x?wm_aid=ab12!!y" gives "ab12". Without wm_aid= the whole URL is returned; a
	 * !! placed before wm_aid= makes substring throw.
	 */
	private static String getAId2(String url){
		int start = url.indexOf("wm_aid=");
		int end = url.indexOf("!!");
		if(start != -1){
			if(end != -1){
				// 7 is the length of "wm_aid=", so the id starts right after the equals sign.
				url = url.substring(start + 7, end);
			}else{
				url = url.substring(start + 7);
			}
		}
		return url;
	}
	
	private static String getSmArticleId(String url) {
		String sm_article_id = Utils.getParmas(url, "sm_article_id");
		return sm_article_id;
	}
}
