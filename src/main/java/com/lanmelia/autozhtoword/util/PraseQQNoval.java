/*
 * Turns a share URL into a first-chapter API call keyed by its bid parameter, fetches the JSON,
 * and returns firstChapter.content with each line break doubled. getQQContent decodes the URL and
 * parseQQUrl builds the API address. Any failure is silently ignored and the original input URL is
 * returned.
 */
package com.lanmelia.autozhtoword.util;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.net.URLDecoder;

import org.jsoup.Connection;
import org.jsoup.Jsoup;

public class PraseQQNoval {
	public static String getQQContent(String url){
		String response = url;
		try {
			url = URLDecoder.decode(url, "utf-8");
			url = parseQQUrl(url);
			System.out.println("tar_url : " + url);
			Connection.Response cont_res = Jsoup.connect(url).ignoreContentType(true).execute();
			String body = cont_res.body();
			JsonObject data = new Gson().fromJson(body, JsonObject.class);
			response = data.get("firstChapter").getAsJsonObject().get("content").getAsString();
			// Doubling newlines turns single breaks into blank-line paragraph gaps, e.g. "A\nB"
			// becomes "A\n\nB".
			response = response.replaceAll("\n", "\n\n").trim();
			response = Utils.getFilterSpace(response);
		} catch (Exception e) {
		}
		return response;
	}
	
	private static String parseQQUrl(String url) {
		String call = "https://commontgw.reader.qq.com/h5/bookDetail/firstChapter";
		String bid = Utils.getParmas(url, "bid");
		call = call + "?bid="+bid;
		return call;
	}
}
