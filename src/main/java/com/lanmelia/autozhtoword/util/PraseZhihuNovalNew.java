/*
 * Loads a story page with a 10-second timeout, first rewriting URLs outside the paid_column path
 * through Utils.parseUrl. It finds the child of #app whose class begins with index-module-root and
 * returns the text of each of that element's children as a blank-line-separated paragraph. A
 * failed load, a missing container or empty text all return the URL.
 */
package com.lanmelia.autozhtoword.util;

import android.text.TextUtils;

import java.net.URLDecoder;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class PraseZhihuNovalNew {
	public static String getZhihuNewContent(String url){
		String response = url;
		try {
			url = URLDecoder.decode(url, "utf-8");
			if (!url.startsWith("https://story.zhihu.com/blogger/next-manuscript/paid_column")){
				url = Utils.parseUrl(url);
			}
			Document doc = null;
			try {
				// A failed request is swallowed here so that the null check below can return the
				// URL as it stands after rewriting.
				doc = Jsoup.connect(url).timeout(10000).get();
			} catch (Exception e) {
			}
			if(null == doc){
				return url;
			}
			Elements content_els = doc.select("#app");
			Element index = null;
			if(!content_els.isEmpty()){
				for(Element root : content_els){
					Elements children = root.children();
					for(Element _e : children){
						// The last matching child across all #app elements wins, because later
						// matches overwrite index.
						if(_e.className().startsWith("index-module-root")){
							index = _e;
						}
					}
				}
			}
			StringBuilder content_sb = new StringBuilder();
			if(null != index){
				Elements els = index.children();
				for(Element _e : els){
					// Every direct child of the container contributes its full text, whatever its
					// tag.
					String _txt = _e.text();
					if(Utils.isSerialNumber(_txt)) {
						//对于10/10 之类的纯数字，直接略过
						continue;
					}
					_txt  = _txt.replaceAll("　", "");
					content_sb.append(_txt);
					content_sb.append("\n\n");
				}
			}
			String tmp = content_sb.toString();
			tmp = Utils.getFilterSpace(tmp);
			if(!TextUtils.isEmpty(tmp)){
				response = tmp;
			}else{
				response = url;
			}
			
		}catch (Exception e) {
			response = url;
		}
		return response;
	}
}
