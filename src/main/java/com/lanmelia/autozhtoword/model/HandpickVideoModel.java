/*
 * Three-level holder: the top object has a DataDTO, which has a list of InfoDTO entries, and each
 * entry is an id string and a coverUrl string.
 */
package com.lanmelia.autozhtoword.model;

import java.util.List;

public class HandpickVideoModel {
    /**
     * Both data and info start null, so getData().getInfo() on a fresh instance throws
     * NullPointerException. Check each level before going deeper.
     */
    private DataDTO data;

    public DataDTO getData() {
        return data;
    }

    public void setData(DataDTO data) {
        this.data = data;
    }

    public static class DataDTO {
        private List<InfoDTO> info;

        public List<InfoDTO> getInfo() {
            return info;
        }

        public void setInfo(List<InfoDTO> info) {
            this.info = info;
        }

        public static class InfoDTO {
            private String id;
            private String coverUrl;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getCoverUrl() {
                return coverUrl;
            }

            public void setCoverUrl(String coverUrl) {
                this.coverUrl = coverUrl;
            }
        }
    }
}
