/*
 * Empty class with no state; an instance means nothing beyond its type.
 */
package com.lanmelia.autozhtoword.model;

public class ReplaceSensitiveEvent {
}
