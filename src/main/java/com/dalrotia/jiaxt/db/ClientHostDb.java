/*
 * Stores client hosts in the clienthost table and marks the current one with flag 1, where the
 * rest hold 0. Methods that touch the table open the database from the shared helper, run their
 * SQL, and close it before returning, so no connection is kept between calls. The lock on the
 * AppContext instance guards opening the database; save, setCurrentClientHost and delete also hold
 * it while their SQL runs. Most methods catch SQL failures rather than throw them, so callers get
 * default results instead.
 */
package com.dalrotia.jiaxt.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalrotia.jiaxt.app.AppContext;
import com.dalrotia.jiaxt.app.bean.ClientHost;

import java.util.ArrayList;
import java.util.List;

public class ClientHostDb extends BaseDb {
	public ClientHostDb(Context cxt) {
		super(cxt);
	}
	
	/**
	 * Inserts a row with flag 0 and leaves other rows untouched; unlike save, it does not first
	 * remove a row with the same client code.
	 */
	public void add(String clientCode , String url ,String clientName,String time) {
		SQLiteDatabase db;
		synchronized (AppContext.getInstance()) {
			db = getDbHelper().getWritableDatabase();
		}
		try {
			db.execSQL(
					"insert into clienthost(client_code,url, client_name,time,flag) values(? , ?, ? ,?,?)",
					new Object[] { clientCode, url, clientName,time,0});
		} catch (Exception e) {
			e.toString();
		} finally {
			db.close();
		}

	}
	
	/**
	 *保存
	 * 1、将所有记录的flag置为0
	 * 2、删除此clientcode的旧记录后再执行插入
	 * @param clientHost
	 */
	public void save(ClientHost clientHost) {
		// The whole sequence runs under the lock, so other methods holding the same lock cannot
		// run between clearing the flags and inserting the new row.
		synchronized (AppContext.getInstance()) {
			SQLiteDatabase db = getDbHelper().getWritableDatabase();
			try {
				
				// A null or empty client code skips all three statements, leaving rows and flags
				// as they were.
				if(clientHost.getClientCode()!=null&&!"".equals(clientHost.getClientCode())){
					// Clearing every flag first means a saved host with flag 1 ends up the only
					// current one, e.g. hosts A(1) and B(0) plus a saved C(1) give A(0), B(0),
					// C(1); saving with flag 0 leaves no host current.
					db.execSQL(
							"update  clienthost set flag = 0");
					// Deleting first keeps one row per client code; the replacement gets a new
					// _id, so it moves to the end of getClientHostList's order.
					db.execSQL(
							"delete from clienthost where client_code=?",
							new String[] { clientHost.getClientCode()});
					db.execSQL(
							"insert into clienthost(client_code,url, client_name,time,flag) values(? , ?, ? ,?,?)",
							new Object[] { clientHost.getClientCode(), clientHost.getUrl(), clientHost.getClientName(),clientHost.getTime(),clientHost.getFlag()});
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.close();
			}
		}
	}
	
	/**
	 *修改
	 * 1、如果此clientcode 更新flag
	 * @param clientCode
	 */
	public void setCurrentClientHost(String clientCode) {
		synchronized (AppContext.getInstance()) {
			SQLiteDatabase db = getDbHelper().getWritableDatabase();
			try {
				
				if(clientCode!=null&&!"".equals(clientCode)){
					// Clearing all flags first leaves only rows with this code flagged; if no row
					// has the code, no host is current afterwards.
					db.execSQL(
							"update  clienthost set flag=0");
					db.execSQL(
							"update  clienthost set flag=1 where client_code=?",
							new String[] { clientCode});
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.close();
			}
		}
	}

	/**
	 * Same as the other add but stores the caller's flag; passing 1 does not clear other rows'
	 * flags, unlike save.
	 */
	public void add(String clientCode , String url ,String clientName,String time,int flag) {
		SQLiteDatabase db;
		synchronized (AppContext.getInstance()) {
			db = getDbHelper().getWritableDatabase();
		}
		try {
			db.execSQL(
					"insert into clienthost(client_code,url, client_name,time,flag) values(? ,?, ? ,?,?)",
					new Object[] { clientCode, url, clientName,time,flag});
		} catch (Exception e) {
			e.toString();
		} finally {
			db.close();
		}

	}

	public void delete(String clientCode) {
		synchronized (AppContext.getInstance()) {
			SQLiteDatabase db = getDbHelper().getWritableDatabase();
			try {
				db.execSQL("delete from clienthost where client_code=?",
						new String[] { clientCode });

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				
				db.close();
			}
		}
	}

	/**
	 * Rewrites url, name and time of rows with this code while keeping their flag and _id; an
	 * unknown code changes nothing.
	 */
	public void update(String url ,String clientName,String time,String clientCode) {
		SQLiteDatabase db;
		synchronized (AppContext.getInstance()) {
			db = getDbHelper().getWritableDatabase();
		}
		try {
			db.execSQL(
					"update clienthost set url=?,client_name=?,time=? where client_code=?"
					,new String[] { url , clientName,time,clientCode });
		} catch (Exception e) {
			e.toString();
		} finally {
			db.close();
		}
	}

	/**
	 * Returns 0 when the table is empty or the query fails.
	 */
	public int getCount() {
		SQLiteDatabase db;
		int count = 0;
		synchronized (AppContext.getInstance()) {
			db = getDbHelper().getWritableDatabase();
		}
		try {
			Cursor cursor = db.rawQuery(
					"select count(*) from clienthost", new String[] { });
			if (cursor.moveToNext()) {
				count = cursor.getInt(0);
			}
			cursor.close();
		} catch (Exception e) {
			System.out.println(e.toString());
		} finally {
			db.close();
		}
		return count;
	}

	/**
	 * True when at least one row is marked current by flag 1, as set by save or
	 * setCurrentClientHost.
	 */
	public boolean isExistValidateHost() {
		SQLiteDatabase db;
		int count = 0;
		synchronized (AppContext.getInstance()) {
			db = getDbHelper().getWritableDatabase();
		}
		try {
			Cursor cursor = db.rawQuery(
					"select count(*) from clienthost  where flag = 1", new String[] { });
			if (cursor.moveToNext()) {
				count = cursor.getInt(0);
			}
			cursor.close();
		} catch (Exception e) {
			System.out.println(e.toString());
		} finally {
			db.close();
		}
		return count>0;
	}
	
	/**
	 * Never returns null: with no match or on failure the result is a fresh ClientHost not filled
	 * from the database; with several matches only the first returned row is used.
	 */
	public ClientHost getClientHostByClientCode(String clientCode) {
		ClientHost clientHost = new ClientHost();
		SQLiteDatabase db;
		synchronized (AppContext.getInstance()) {
			db = getDbHelper().getReadableDatabase();
		}
		try {
			Cursor cursor = db
					.rawQuery(
							"select client_code,url,client_name,flag,time from clienthost where client_code = ?",
							new String[] {clientCode });
			if (cursor.moveToNext()) {
				clientHost.setClientCode(cursor.getString(0));
				clientHost.setUrl(cursor.getString(1));
				clientHost.setClientName(cursor.getString(2));
				// The integer flag column is read as text, so a stored 1 comes back as "1".
				clientHost.setFlag(cursor.getString(3));
				clientHost.setTime(cursor.getString(4));
				cursor.close();
			}
		} catch (Exception e) {
			e.toString();
		} finally {
			db.close();
		}
		return clientHost;
	}
	public ArrayList<String[]> queryList(String url) {
		return null;
	}

	public List<ClientHost> getClientHostList() {
		SQLiteDatabase db;
		synchronized (AppContext.getInstance()) {
			db = getDbHelper().getReadableDatabase();
		}
		List<ClientHost> clientHostList = new ArrayList<ClientHost>();
		Cursor cursor = db.rawQuery(
				"select client_code,url,client_name,flag,time from clienthost order by _id asc", null);
		// On an empty table moveToFirst leaves the cursor after the last row, so the loop is
		// skipped and an empty list is returned.
		cursor.moveToFirst();
		// The loop also ends at the first row whose url is null, dropping that row and every later
		// one.
		while (!cursor.isAfterLast() && (cursor.getString(1) != null)) {
			ClientHost clientHost = new ClientHost();
			clientHost.setClientCode(cursor.getString(0));
			clientHost.setUrl(cursor.getString(1));
			clientHost.setClientName(cursor.getString(2));
			clientHost.setFlag(cursor.getString(3));
			clientHost.setTime(cursor.getString(4));
			clientHostList.add(clientHost);
			cursor.moveToNext();
		}
		cursor.close();
		db.close();
		return clientHostList;
	}

	/**
	 * Only the first three slots are filled, with code, url and name of the first row having this
	 * url; the fourth stays null, and all four stay null if nothing matches.
	 */
	public String[] search(String url) {
		String[] result = new String[4];
		SQLiteDatabase db;
		synchronized (AppContext.getInstance()) {
			db = getDbHelper().getReadableDatabase();
		}
		try {
			Cursor cursor = db
					.rawQuery(
							"select client_code,url,client_name,time,flag from clienthost where url = ?",
							new String[] { url });
			if (cursor.moveToNext()) {
				result[0] = cursor.getString(0);
				result[1] = cursor.getString(1);
				result[2] = cursor.getString(2);
				cursor.close();
			}
		} catch (Exception e) {
			e.toString();
		} finally {
			db.close();
		}
		return result;
	}
}
