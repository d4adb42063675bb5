package com.obvizo.tingshumi.fantasy.utils;

import java.util.List;

/**
 * Contract for a queue of download tasks. Each task is looked up, started, stopped and deleted by
 * its key id.
 */
public abstract class IDownloader {
	abstract Boolean AddTask(String name, String url, String path,
			String keyid);
	abstract List<DownloadInfo> getDownloadInfos();
	abstract DownloadInfo getMinInfo();
	abstract Boolean isHasInfors(String keyid);
	abstract void StopTaskItem(String keyid);
	abstract void StartALLTask();
	abstract void StartTaskItem(String keyid);
	abstract void StopAllTask();
	abstract void DeleteTaskIetm(String keyid);
	abstract void DeleteAllTask();
}
