/*
 * Fetches a book-detail JSON API and returns the first chapter's content with doubled line breaks,
 * cut before any PS： note. A URL that is not already the API address is rewritten using its cbid
 * parameter. On failure the URL is returned, possibly in its rewritten form.
 */
package com.lanmelia.autozhtoword.util;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.jsoup.Connection;
import org.jsoup.Jsoup;

public class PraseXXSYNoval {
	public static String getXXSYContent(String url){
		String response = url;
		try {
			if(!url.startsWith("https://h5.xxsypro.com/api/xxsy/book/detail?cbid=")){
				String bookId = getBid(url);
				url = String.format("https://h5.xxsypro.com/api/xxsy/book/detail?cbid=%s", bookId);
			}

			Connection.Response cont_res = Jsoup.connect(url).ignoreContentType(true).execute();
			String body = cont_res.body();
			JsonObject data = new Gson().fromJson(body, JsonObject.class);
			response = data.get("data").getAsJsonObject().get("firstChapter").getAsJsonObject().get("content").getAsString();
			response = response.replaceAll("\n", "\n\n").trim();
			response = Utils.getFilterSpace(response);
			int index = response.indexOf("PS：");
			// The test is index > 0 rather than >= 0, so a PS： at the very start keeps the whole
			// text; e.g. "abcPS：x" becomes "abc".
			if(index > 0){
				response = response.substring(0, index);
			}
		} catch (Exception e) {
			response = url;
		}
		return response;
	}
	
	private static String getBid(String url) {
		String bid = Utils.getParmas(url, "cbid");
		return bid;
	}
}
