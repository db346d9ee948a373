/*
 * Holds a nested result whose image urls sit at output → results → url. Any level can be null when
 * it was never set, so reaching a url needs a null check at each step.
 */
package com.lanmelia.autozhtoword.model;

import java.util.List;

/**
 * Only the outer object is created empty; results and url stay null until set.
 */
public class AiTextToImageModel {
    private OutputBean output;

    public OutputBean getOutput() {
        return output;
    }

    public void setOutput(OutputBean output) {
        this.output = output;
    }

    public static class OutputBean {
        private List<ResultsBean> results;

        public List<ResultsBean> getResults() {
            return results;
        }

        public void setResults(List<ResultsBean> results) {
            this.results = results;
        }
    }

    public static class ResultsBean {
        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
