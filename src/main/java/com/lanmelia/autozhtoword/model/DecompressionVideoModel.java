/*
 * Pairs a list of BannerModel entries, empty by default, with the string field decompressonJson,
 * which stays null until set. This class stores the string as given and parses nothing.
 */
package com.lanmelia.autozhtoword.model;

import java.util.ArrayList;
import java.util.List;

public class DecompressionVideoModel {
    private List<BannerModel> banners = new ArrayList<>();
    private String decompressonJson;

    public List<BannerModel> getBanners() {
        return banners;
    }

    public void setBanners(List<BannerModel> banners) {
        this.banners = banners;
    }

    public String getDecompressonJson() {
        return decompressonJson;
    }

    public void setDecompressonJson(String decompressonJson) {
        this.decompressonJson = decompressonJson;
    }
}
