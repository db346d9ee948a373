package com.lanmelia.autozhtoword.model;

/**
 * 下载完成事件
 */

public class DownloadFinishEvent {
}
