/*
 * Implements IDownloader by handing each task operation to a Dao over the app database. Adding a
 * task first asks the server for the file size with an HTTP GET. It then prepares the local folder
 * and an empty ".ts" file beside the target path, and only after that stores the row. getMinInfo
 * picks the next task as the lowest id still at flag 0.
 */
package com.obvizo.tingshumi.fantasy.utils;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class Downloader extends IDownloader {
	private Dao dao;

	public Downloader(Context context) {
		dao = new Dao(context);
	}

	@Override
	public DownloadInfo getMinInfo() {
		String iID = dao.GetMinId();

		// GetMinId yields "0" when no row is at flag 0, which here means there is no next task.
		if ((Integer.valueOf(iID)) != 0) {
			return dao.getInfo(iID);
		} else
			return null;
	}

	@Override
	public List<DownloadInfo> getDownloadInfos() {
		return dao.getInfos();
	}

	@Override
	public void StartALLTask() {
		dao.StartAll();
	}

	@Override
	public void StopAllTask() {
		dao.StopAll();
	}

	@Override
	public void StartTaskItem(String keyid) {
		dao.StartTaskItem(keyid);
	}

	@Override
	public void StopTaskItem(String keyid) {
		dao.StopTaskItem(keyid);
	}

	@Override
	public void DeleteTaskIetm(String keyid) {
		dao.DeleteTaskItem(keyid);
	}

	@Override
	public void DeleteAllTask() {
		dao.DeleteAllTask();
	}

	@Override
	public Boolean AddTask(String name, String url, String path, String keyid) {
		// The returned Boolean is null whether or not a row was stored. When the size lookup
		// fails, no row is added.
		DownloadInfo infoDownloader = getDownFileInfo(name, url, path, keyid);
		if (infoDownloader != null) {
			dao.addTask(infoDownloader);
			return null;
		}
		return null;
	}

	@Override
	public Boolean isHasInfors(String keyid) {
		return dao.isHasInfors(keyid);
	}

	public Boolean isDown(int id) {
		return dao.isDown(id);
	}

	/**
	 * 获取下载文件的信息
	 */
	private DownloadInfo getDownFileInfo(String name, String urlstr,
			String localfile, String keyid) {
		DownloadInfo info = null;

		try {
			String enStr = toUrlEncode(urlstr);

			URL url = new URL(enStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestMethod("GET");
			// getContentLength returns -1 when the server sends no length. That ends the add with
			// no row written and no files created.
			int filecount = conn.getContentLength();
			conn.disconnect();

			System.out.println(" file coun ");
			if (filecount < 0) {
				System.out.println(" file size = 0 ");
				return null;
			} else {
				File tsFile = new File(localfile + ".ts");

				File dir = new File(localfile.substring(0,
						localfile.lastIndexOf("/")));

				if (!dir.exists()) {
					dir.mkdirs();
					System.out.println(" dir no exists ");
				}
				if (!tsFile.exists()) {
					tsFile.createNewFile();
					System.out.println(" file no exists ");
				}

				System.out.println(" file down ");

				// length stores the index of the last byte, so a 1000-byte file gives 999. The
				// stored url is the encoded form, not the one the caller passed.
				info = new DownloadInfo(0, 0, filecount - 1, name,
						enStr, localfile, keyid);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return info;
	}

	@SuppressWarnings({ "deprecation", "unused" })
	private String toUrlEncode(String str) {
		String tmp = null;
		try {
			// Only what a URL cannot hold (spaces, non-ASCII) is escaped; reserved characters and
			// existing escapes stay as given.
			tmp = Uri.encode(str, ":/?#[]@!$&'()*+,;=%");
		} catch (Exception e) {
		}
		return tmp;
	}

	public void updataInfos(int id, int CurrentLength) {
		dao.updataInfos(id, CurrentLength);
	}

	public void DeleteByID(int id) {
		dao.delete(id + "");
	}
}
