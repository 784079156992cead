/*
 * Keeps one row per download task in a single SQLite table keyed by the task id. initDownloadData
 * adds a row, replacing any row with the same id. The updata_ methods move a row through its
 * states. Reads come back as single values, whole columns, or String maps that feed the download
 * queue and the downloaded-course screens. getInstance keeps one helper per application context;
 * the writing methods are synchronized on that instance, and the reads are not.
 */
package com.coder.kzxt.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 课程任务下载记录。
 * downStatus：0 等待，1 下载中，2 暂停或失败，3 已完成；isfinish：1 已完成
 */
public class DataBaseDao extends SQLiteOpenHelper {

	private static final String DB_NAME = "kzxt_download.db";
	private static final String TABLE = "download";
	private static DataBaseDao instance;
	/**
	 * The application context this instance was built with, compared in getInstance.
	 */
	private Context appContext;

	private DataBaseDao(Context context) {
		// Schema version 1 with an empty onUpgrade: the table is built only by onCreate, on a new
		// database file.
		super(context, DB_NAME, null, 1);
	}

	public static synchronized DataBaseDao getInstance(Context context) {
		// Keying on the application context keeps the shared helper from holding an Activity. A
		// call with a different application context replaces the instance.
		Context app = context.getApplicationContext();
		if (instance == null || instance.appContext != app) {
			instance = new DataBaseDao(app);
			instance.appContext = app;
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// id is the primary key, so there is one row per task. mapKey, downloadedSize and
		// downloadpos are not set by initDownloadData, so a new row starts at 0, 0 and '0'. A
		// downloadedSize of 0 means DownloadManager downloads the file from its start rather than
		// resuming.
		db.execSQL("CREATE TABLE " + TABLE + " (id TEXT PRIMARY KEY, tid TEXT, treeid TEXT, name TEXT, url_content TEXT,"
				+ " pic TEXT, taskname TEXT, downStatus INTEGER, isfinish INTEGER, path TEXT, filesize TEXT,"
				+ " treename TEXT, treepicture TEXT, randid INTEGER, sort INTEGER, video_type TEXT,"
				+ " mapKey INTEGER DEFAULT 0, downloadedSize INTEGER DEFAULT 0, downloadpos TEXT DEFAULT '0')");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** 数据库连接 */
	public SQLiteDatabase getConnection() {
		return getWritableDatabase();
	}

	/** 新增一条下载记录（path、filesize 为下载完成后的本地文件与大小） */
	public synchronized void initDownloadData(String path, String filesize, String id, String tid, String name, String url,
			String pic, String taskname, int downStatus, int isfinish, int treeid, String treename, String treepicture,
			int randid, int sort, String type) {
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("tid", tid);
		// treeid is stored as text, so the queries bind it as a String argument.
		values.put("treeid", String.valueOf(treeid));
		values.put("name", name);
		values.put("url_content", url);
		values.put("pic", pic);
		values.put("taskname", taskname);
		values.put("downStatus", downStatus);
		values.put("isfinish", isfinish);
		values.put("path", path);
		values.put("filesize", filesize);
		values.put("treename", treename);
		values.put("treepicture", treepicture);
		values.put("randid", randid);
		values.put("sort", sort);
		values.put("video_type", type);
		// CONFLICT_REPLACE deletes an existing row with this id and inserts the new one. Re-adding
		// a task therefore resets its progress columns to their defaults and gives it a new rowid,
		// which moves it to the end of the rowid-ordered queue.
		getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** 全部下载记录的任务Id */
	public ArrayList<String> getVideoIds() {
		return column("id");
	}

	/** 全部下载记录的状态 */
	public ArrayList<String> query_All_DownStatus() {
		return column("downStatus");
	}

	private ArrayList<String> column(String name) {
		ArrayList<String> list = new ArrayList<String>();
		// Sorting by rowid, which is insertion order, makes getVideoIds and query_All_DownStatus
		// line up index by index. getString on the INTEGER downStatus gives its decimal text, so 1
		// reads as "1", which DownloadManager.startNext looks for.
		Cursor c = getReadableDatabase().query(TABLE, new String[]{name}, null, null, null, null, "rowid");
		while (c.moveToNext()) {
			list.add(c.getString(0));
		}
		c.close();
		return list;
	}

	/**
	 * Reads one column of the row matching both tid and id. It returns absent when no row matches
	 * or when the column is NULL.
	 */
	private String value(String column, String tid, String id, String absent) {
		Cursor c = getReadableDatabase().query(TABLE, new String[]{column}, "tid=? AND id=?", new String[]{tid, id},
				null, null, null);
		String result = absent;
		if (c.moveToFirst() && c.getString(0) != null) {
			result = c.getString(0);
		}
		c.close();
		return result;
	}

	/** 下载状态，没有记录时为"4" */
	public String quaryDownloadStatus(String tid, String id) {
		return value("downStatus", tid, id, "4");
	}

	/** 是否下载完成（"1"），没有记录时为"2" */
	public String quaryDownloadIsfinish(String tid, String id) {
		return value("isfinish", tid, id, "2");
	}

	/** 下载进度（百分比） */
	public String quaryDownloadpos(String tid, String id) {
		return value("downloadpos", tid, id, "0");
	}

	/** 下载完成的本地文件路径，未完成时为空 */
	public String quaryOfflineUrl(String tid, String id) {
		return value("path", tid, id, "");
	}

	/** 下载记录中的文件名（任务名称），没有记录时为空 */
	public String query_item_filename(String id) {
		Cursor c = getReadableDatabase().query(TABLE, new String[]{"name"}, "id=?", new String[]{id}, null, null, null);
		String name = "";
		if (c.moveToFirst() && c.getString(0) != null) {
			name = c.getString(0);
		}
		c.close();
		return name;
	}

	public synchronized void delete_item(String id) {
		// Removing the row takes the task out of every queue and chapter query. The file on disk
		// is not touched here.
		getWritableDatabase().delete(TABLE, "id=?", new String[]{id});
	}

	public synchronized void updata_DownStatus(String id, int status) {
		ContentValues values = new ContentValues();
		values.put("downStatus", status);
		// Matches on id alone; an unknown id changes no row and raises no error.
		getWritableDatabase().update(TABLE, values, "id=?", new String[]{id});
	}

	/** 记录已下载的大小与进度 */
	public synchronized void updata_DownSize(String id, long downloadedSize, String downloadpos) {
		// DownloadManager calls this only when the whole-number percent changes (0, 1, 2 …), not
		// for every buffer, so a download with a known length causes at most about 101 writes.
		ContentValues values = new ContentValues();
		values.put("downloadedSize", downloadedSize);
		values.put("downloadpos", downloadpos);
		getWritableDatabase().update(TABLE, values, "id=?", new String[]{id});
	}

	/** 下载完成：记录本地文件 */
	public synchronized void updata_DownFinish(String id, String path, long filesize) {
		// downStatus 3, isfinish 1 and downloadedSize equal to filesize are written in one update,
		// so the status, finished-flag and size reads agree after a finish.
		ContentValues values = new ContentValues();
		values.put("downStatus", 3);
		values.put("isfinish", 1);
		values.put("path", path);
		values.put("filesize", String.valueOf(filesize));
		values.put("downloadedSize", filesize);
		values.put("downloadpos", "100");
		getWritableDatabase().update(TABLE, values, "id=?", new String[]{id});
	}

	/** 继续下载一个任务所需的信息 */
	public HashMap<String, String> queryCourseDownLoadingVideo(String tid, String id) {
		HashMap<String, String> map = new HashMap<String, String>();
		Cursor c = getReadableDatabase().query(TABLE, new String[]{"mapKey", "downloadedSize", "video_type"},
				"tid=? AND id=?", new String[]{tid, id}, null, null, null);
		// When no row matches, the map stays empty and get returns null for all three keys.
		if (c.moveToFirst()) {
			map.put("mapKey", c.getString(0));
			map.put("downloadedSize", c.getString(1));
			map.put("video_type", c.getString(2));
		}
		c.close();
		return map;
	}

	/** 本课程等待下载的任务 */
	public ArrayList<HashMap<String, String>> query_Wait_Download(String treeid) {
		// Both queues go through waiting(); downStatus 0 marks a waiting row.
		return waiting("downStatus=0 AND treeid=?", new String[]{treeid});
	}

	/** 所有课程等待下载的任务 */
	public ArrayList<HashMap<String, String>> queryAllWaitCourseVideos() {
		return waiting("downStatus=0", null);
	}

	private ArrayList<HashMap<String, String>> waiting(String where, String[] args) {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		// Map keys are the column names, so each map holds exactly these eight columns. Rows come
		// in rowid order, which puts the earliest-added waiting task first for
		// DownloadManager.startNext.
		Cursor c = getReadableDatabase().query(TABLE, new String[]{"id", "url_content", "treeid", "tid", "mapKey", "name",
				"downloadedSize", "video_type"}, where, args, null, null, "rowid");
		while (c.moveToNext()) {
			HashMap<String, String> map = new HashMap<String, String>();
			for (int i = 0; i < c.getColumnCount(); i++) {
				map.put(c.getColumnName(i), c.getString(i));
			}
			list.add(map);
		}
		c.close();
		return list;
	}

	/** 某课程已下载（含正在下载）的章节 */
	public void query_DownLoad_Tree_Chapters(String treeid, ArrayList<HashMap<String, String>> groupList) {
		// groupList is cleared and refilled in place, so the caller keeps the same list object.
		groupList.clear();
		// Gives one row per tid, with chapters ordered by the smallest randid among their tasks;
		// taskname is read from one of each group's rows.
		Cursor c = getReadableDatabase().rawQuery("SELECT tid, taskname FROM " + TABLE
				+ " WHERE treeid=? GROUP BY tid ORDER BY MIN(randid)", new String[]{treeid});
		while (c.moveToNext()) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("tid", c.getString(0));
			map.put("taskname", c.getString(1));
			groupList.add(map);
		}
		c.close();
	}

	/** 某章节下的下载任务，作为一组加入 childList；已完成的任务 url_content 为本地文件 */
	public void query_DownLoad_Tree_Videos(String treeid, String tid, ArrayList<ArrayList<HashMap<String, String>>> childList) {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		Cursor c = getReadableDatabase().query(TABLE, new String[]{"id", "tid", "treeid", "name", "url_content", "path",
				"pic", "taskname", "video_type", "isfinish", "downStatus", "sort", "randid"}, "treeid=? AND tid=?",
				new String[]{treeid, tid}, null, null, "sort");
		while (c.moveToNext()) {
			HashMap<String, String> map = new HashMap<String, String>();
			// Index 9 is isfinish in the column array above. For a finished task, url_content is
			// replaced by its local path (index 5), so the list points at the file on disk instead
			// of the remote url.
			boolean finished = "1".equals(c.getString(9));
			map.put("id", c.getString(0));
			map.put("tid", c.getString(1));
			map.put("treeid", c.getString(2));
			map.put("name", c.getString(3));
			map.put("url_content", finished ? c.getString(5) : c.getString(4));
			map.put("pic", c.getString(6));
			map.put("taskname", c.getString(7));
			// Two keys differ from their column names: video_type becomes type, and downStatus
			// becomes downloadStatus.
			map.put("type", c.getString(8));
			map.put("isfinish", c.getString(9));
			map.put("downloadStatus", c.getString(10));
			map.put("sort", c.getString(11));
			map.put("randid", c.getString(12));
			// vr_bitmap_url is always present and empty, so readers get "" rather than null.
			map.put("vr_bitmap_url", "");
			list.add(map);
		}
		c.close();
		// Each call appends one group and childList is never cleared here. Calling it once per
		// tid, in the order query_DownLoad_Tree_Chapters returns them, keeps childList aligned
		// with groupList.
		childList.add(list);
	}
}
