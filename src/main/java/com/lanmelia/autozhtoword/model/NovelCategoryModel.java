/*
 * Wraps a DataBean whose rows list holds RowsBean entries, each an integer id and a name.
 */
package com.lanmelia.autozhtoword.model;

import java.io.Serializable;
import java.util.List;

public class NovelCategoryModel {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * rows has no default list and stays null until setRows is called.
         */
        private List<RowsBean> rows;

        public List<RowsBean> getRows() {
            return rows;
        }

        public void setRows(List<RowsBean> rows) {
            this.rows = rows;
        }

        /**
         * Only RowsBean is Serializable, so a single row can pass through Java serialization while
         * the enclosing DataBean and NovelCategoryModel cannot.
         */
        public static class RowsBean implements Serializable {
            private int id;
            private String name;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }
        }
    }
}
