package com.selravel.mode.bean;

/**
 * Posted when chapters are added to the download queue, so the picker redraws their state.
 */
public class DownloadQueueEvent {
}
