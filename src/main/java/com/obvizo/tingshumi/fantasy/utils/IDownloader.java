package com.obvizo.tingshumi.fantasy.utils;

import java.util.List;

/**
 * Contract for a queue of download tasks. Each task is looked up, started, stopped and deleted by
 * its url.
 */
public abstract class IDownloader {
	abstract Boolean AddTask(String path, String FileName, String url,
			String title);
	abstract List<DownloadInfo> getDownloadInfos();
	abstract DownloadInfo getMinInfo();
	abstract Boolean isHasInfors(String url);
	abstract void StopTaskItem(String url);
	abstract void StartALLTask();
	abstract void StartTaskItem(String url);
	abstract void StopAllTask();
	abstract void DeleteTaskIetm(String url);
	abstract void DeleteAllTask();
}
