/*
 * Pairs an original word with its replacement word; the no-argument constructor leaves both null,
 * while the two-argument one sets both in that order.
 */
package com.lanmelia.autozhtoword.model;

import java.io.Serializable;

public class SensitiveWordModel implements Serializable {

    public String originalWord;

    public String replaceWord;

    public SensitiveWordModel() {
    }

    public SensitiveWordModel(String originalWord, String replaceWord) {
        this.originalWord = originalWord;
        this.replaceWord = replaceWord;
    }


}
