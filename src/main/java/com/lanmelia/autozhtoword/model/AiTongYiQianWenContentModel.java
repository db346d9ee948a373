/*
 * Holds a nested reply whose text sits at output → choices → message → content. Each level can be
 * null when unset, and the choices list can be empty.
 */
package com.lanmelia.autozhtoword.model;

import java.util.List;

/**
 * Reaching the first reply text means walking output, choices.get(0), message and then content,
 * checking each for null or empty.
 */
public class AiTongYiQianWenContentModel {
    private OutputBean output;

    public OutputBean getOutput() {
        return output;
    }

    public void setOutput(OutputBean output) {
        this.output = output;
    }

    public static class OutputBean {
        private List<ChoicesBean> choices;

        public List<ChoicesBean> getChoices() {
            return choices;
        }

        public void setChoices(List<ChoicesBean> choices) {
            this.choices = choices;
        }
    }

    public static class ChoicesBean {
        private MessageBean message;

        public MessageBean getMessage() {
            return message;
        }

        public void setMessage(MessageBean message) {
            this.message = message;
        }
    }

    public static class MessageBean {
        private String content;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}
