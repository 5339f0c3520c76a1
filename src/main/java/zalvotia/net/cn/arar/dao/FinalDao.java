/*
 * Wraps an afinal FinalDb opened on "ipretty.db" at version 3, with email-keyed save, update,
 * delete and query helpers plus SQLite date arithmetic. The constructor opens the database, and
 * its upgrade listener adds the uploadTime column to t_data_info after checking that the table
 * exists and lacks that column. Email values go inside double-quoted where clauses after escape
 * doubles any quote in them, while numbers and date strings are concatenated as they are. The date
 * helpers each run a one-expression select and read the result back under that same expression
 * text.
 */
package zalvotia.net.cn.arar.dao;

import zalvotia.net.cn.arar.entity.BindInfo;
import zalvotia.net.cn.arar.entity.DataInfo;
import zalvotia.net.cn.arar.utils.Config;
import zalvotia.net.cn.arar.utils.L;
import zalvotia.net.cn.arar.utils.LogUtil;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.db.sqlite.DbModel;

/**
 * 数据库操作类
 */
public class FinalDao {
	private FinalDb finalDb;

	public FinalDao(Context context){
		initFinalDB(context);
	}

	/**
	 * 初始化第三方框架下的数据库，如果在app升级的时候需要对TABLE进行修改时
	 * 首先需要在FinalDb中定义新建表的实体类，之后就是更新时对TABLE限制的增加
	 * @param context 上下文
	 */
	private void initFinalDB(final Context context) {
		FinalDb.DbUpdateListener listener = new FinalDb.DbUpdateListener() {
			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				L.i("FinalDao","oldVersion = " + oldVersion);
				L.i("FinalDao","newVersion = " + newVersion);
				// Upgrades from version 1 or 2 to 3 both reach this branch; addColumnUploadTime
				// checks first, so a database that already has the column is left unchanged.
				if (newVersion >= 2) {
					addColumnUploadTime(db);
				}
			}
		};
		// Version 3 is passed together with the listener; raising this number is what makes
		// onUpgrade run on installed databases.
		finalDb = FinalDb.create(context, "ipretty.db", false, 3, listener);
	}

	/**
	 * 添加表(t_data_info)中的[uploadTime]字段
	 * @param db
     */
	private void addColumnUploadTime(SQLiteDatabase db) {
		String tableName = "t_data_info";
		String columnName = "uploadTime";
		if (tableIsExist(db, tableName)) {
			if (!checkColumnExists(db, tableName, columnName)) {
				// The column is added without a declared type; existing rows get null in it, which
				// getDataNotUploaded treats as not uploaded.
				db.execSQL("alter table " + tableName + " add " + columnName);
				L.i("FinalDao", "添加字段！");
			} else {
				L.i("FinalDao", "字段已存在！");
			}
		} else {
			L.i("FinalDao", "表不存在！");
		}
	}

	/**
	 * 判断某一个table是否存在
	 * @param tableName
	 * @return
     */
	private boolean tableIsExist(SQLiteDatabase db,String tableName){
		boolean result = false;
		Cursor cursor = null;
		try {
			// Counts sqlite_master rows of type table with this name; a count above zero means the
			// table exists, and any query failure is printed and reported as false.
			String sql = "SELECT COUNT(*) AS c FROM sqlite_master WHERE type ='table' AND name ='"+tableName+"' ";
			cursor = db.rawQuery(sql, null);
			if(cursor != null && cursor.moveToNext()){
				int count = cursor.getInt(0);
				if(count > 0){
					result = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * 检查字段是否存在
	 * @param tableName 表名
	 * @param columnName 列明
	 * @return
     */
	private boolean checkColumnExists(SQLiteDatabase db, String tableName
			, String columnName) {
		boolean result = false ;
		Cursor cursor = null ;
		try{
			//查询一行
			cursor = db.rawQuery( "select * from sqlite_master where name = ? and sql like ?"
					, new String[]{tableName , "%" + columnName + "%"} );
			result = null != cursor && cursor.moveToFirst() ;
		}catch (Exception e) {
			L.e("FinalDao", "checkColumnExists2..." + e.getMessage());
		} finally {
			if(null != cursor && !cursor.isClosed()){
				cursor.close() ;
			}
		}

		return result ;
	}

	/**
	 * 转义双引号，使值可安全放入双引号包围的条件中
	 * @param value
	 * @return
	 */
	private static String escape(String value) {
		if (value == null) {
			return null;
		}
		// Doubling each double quote keeps the value inside one double-quoted SQLite string; for
		// example, a"b becomes a""b.
		return value.replace("\"", "\"\"");
	}

	/**
	 * 说明：添加数据
	 * @param info
	 */
	public void insertInfo(Object info){
		finalDb.save(info);
	}

	/**
	 * 说明：修改或者更新数据
	 * @param info
	 * @param email
	 */
	public <T>void saveOrUpdate(Object info, Class<T> clazz,String email){
		// All rows with this email are fetched only to count them: none means insert, otherwise
		// every row with that email is updated from info.
		List<T> list = finalDb.findAllByWhere(clazz, "email = \"" + escape(email) + "\"");
		// 为空添加记录
		if(list.size() == 0){
			finalDb.save(info);
		}else{
			finalDb.update(info, "email = \""+escape(email)+"\"");
		}
	}

	public void updateInfo(Object info, String email){
		// Updates every row whose email matches, not a single row.
		finalDb.update(info, "email = \""+escape(email)+"\"");
	}

	public void updateInfo(Object info){
		finalDb.update(info);
	}

	/**
	 * 根据传递的class参数与where语句执行查询操作
	 * @param clazz 目标class
	 * @param where 选择子句
	 * @param <T> 泛型
     * @return
     */
	public <T>List<T> findAll(Class<T> clazz, String where) {
		// The where clause is passed through unchanged, so callers must quote any values
		// themselves.
		List<T> list = finalDb.findAllByWhere(clazz, where);
		return list;
	}

	/**
	 * 说明：删除记录
	 * @param <T>
	 * @param email 用户的邮箱, 可以保证数据的唯一性
	 */
	public <T>void deleteInfo(Class<T> clazz, String email){
		finalDb.deleteByWhere(clazz, "email = \""+escape(email)+"\"");

	}
	
	//获取用户数据的记录    
	public <T>List<T> getDbListByEmail(Class<T> clazz, String email){
		List<T> list = finalDb.findAllByWhere(clazz, "email = \""+ escape(email) +"\"");
		return list;
	}

	/**
	 * 获取某邮箱下蓝牙连接设备
	 * @param emailId
	 * @return
     */
	public List<BindInfo> getBindInfoByEmailId(String emailId) {
		List<BindInfo> bindInfoList = finalDb.findAllByWhere(BindInfo.class, "emailId = \""+ escape(emailId) +"\"");
		return bindInfoList;
	}

	/**
	 * 获取某邮箱近七天的数据，按日期排序
	 * @param email
	 * @param partType
	 * @param skinType
	 * @return
     */
	public List<DataInfo> getDataInfoByWeek(String email, int partType, int skinType) {
		// date('now','-6 day') through date('now') is inclusive at both ends, so the range covers
		// seven calendar days including today; "date" is passed to FinalDb as the ordering column.
		StringBuffer where = new StringBuffer();
		where.append("email = \"" + escape(email) + "\"")
				.append(" and partType = " + partType)
				.append(" and skinType = " + skinType)
				.append(" and date(date) between date('now','-6 day') and date('now')");
		List<DataInfo> dataList = finalDb.findAllByWhere(DataInfo.class, where.toString(), "date");
		return dataList;
	}

	/**
	 * 获取最近七天（按创建时间）的记录
	 * @param partType
	 * @param skinType
	 * @return
     */
	public List<DataInfo> getDataList(int i, String email, int partType, int skinType, int mode) {
		long endTime = System.currentTimeMillis();
		// 7 * 24 * 3600 * 1000 = 604,800,000 ms, which fits in an int before widening to long; the
		// filter keeps rows created after that start instant and up to now.
		long startTime = endTime - 7 * 24 * 3600 * 1000;
		LogUtil.i(startTime);
		StringBuffer where = new StringBuffer();
		where.append("email = \"" + escape(email) + "\"")
				.append(" and partType = " + partType)
				.append(" and skinType = " + skinType)
				.append(" and createTime<=" + endTime)
				.append(" and createTime>" + startTime);
		List<DataInfo> dataList = finalDb.findAllByWhere(DataInfo.class, where.toString());
		return dataList;
	}

	/**
	 * 通过偏移量获取日期
	 * @param type 1：日（每次偏移6天），2：月，3：年
	 * @param offset 向前偏移的数量，0为当前
	 * @return
     */
	public String getDate(int type, int offset) {
		String fun = null;
		switch (type) {
			case Config.DATE_WEEK:
				// Example: DATE_WEEK with offset 2 gives '-12 day', today's date twelve days back
				// as yyyy/MM/dd; the month and year cases shift by offset whole units.
				fun = "strftime('%Y/%m/%d', 'now', '-" + 6 * offset + " day')";
				break;
			case Config.DATE_MONTH:
				fun = "strftime('%Y/%m', 'now', '-" + offset + " month')";
				break;
			case Config.DATE_YEAR:
				fun = "strftime('%Y', 'now', '-" + offset + " year')";
				break;
		}
		// No alias is given, so the result is read back under the same expression text that was
		// selected.
		DbModel model = finalDb.findDbModelBySQL("select " + fun);
		String result = (String) model.getDataMap().get(fun);
		return result;
	}

	/**
	 * 获取相对某日期的上/下一天或上/下一周的日期
	 * @param previous_next  0：上一天，1：上一周，2：下一天，3：下一周
	 * @return
     */
	public String getWeek(int previous_next, String dateString) {
		String fun = null;
		switch (previous_next) {
			case 0:
				// Cases 0 to 3 shift dateString by -1, -7, +1 and +7 days and format the result as
				// yyyy/MM/dd.
				fun = "strftime('%Y/%m/%d', '" + dateString + "', '-1 day')";
				break;
			case 1:
				fun = "strftime('%Y/%m/%d', '" + dateString + "', '-7 day')";
				break;
			case 2:
				fun = "strftime('%Y/%m/%d', '" + dateString + "', '+1 day')";
				break;
			case 3:
				fun = "strftime('%Y/%m/%d', '" + dateString + "', '+7 day')";
				break;
		}
		DbModel model = finalDb.findDbModelBySQL("select " + fun);
		String result = (String) model.getDataMap().get(fun);
		return result;
	}

	/**
	 * 获取未上传到服务器的数据
	 * @param email 用户邮箱，唯一标识
	 * @return List<DataInfo>
     */
	public List<DataInfo> getDataNotUploaded(String email) {
		StringBuffer where = new StringBuffer();
		where.append("email = \"" + escape(email) + "\"")
				.append(" and uploadTime is null");
		List<DataInfo> dataList = finalDb.findAllByWhere(DataInfo.class, where.toString());
		return dataList;
	}

	/**
	 * 获取所有的上传时间列表(不重复)
	 * @return
     */
	public List<String> getDistinctUploadTime() {
		List<String> uploadTimeList = new ArrayList<>();
		// distinct keeps one entry per upload time, and a null entry appears when any row has no
		// uploadTime.
		String sql = "select distinct(uploadTime) from t_data_info";
		List<DbModel> list = finalDb.findDbModelListBySQL(sql);
		for (DbModel dbModel : list) {
			String uploadTime = (String) dbModel.getDataMap().get("uploadTime");
			uploadTimeList.add(uploadTime);
		}
		return uploadTimeList;
	}

	/**
	 * 获取最小日期
	 * @return type：yyyy/MM/dd
     */
	public String getMinDay() {
		// Dates are formatted as yyyy/MM/dd before min, so string order matches date order; on an
		// empty table the result is null.
		String fun = "strftime('%Y/%m/%d', date)";
		String sql = "select " + "min(" + fun + ")" + " from " + "t_data_info";
		DbModel dbModel = finalDb.findDbModelBySQL(sql);
		String dateString = (String) dbModel.getDataMap().get("min(" + fun + ")");
		return dateString;
	}

	/**
	 * 获取最小日期
	 * @return type：yyyy/MM
     */
	public String getMinMonth() {
		// Same as getMinDay at month precision, yyyy/MM.
		String fun = "strftime('%Y/%m', date)";
		String sql = "select " + "min(" + fun + ")" + " from " + "t_data_info";
		DbModel dbModel = finalDb.findDbModelBySQL(sql);
		String dateString = (String) dbModel.getDataMap().get("min(" + fun + ")");
		return dateString;
	}

	/**
	 * 获取最小日期
	 * @return type：yyyy
     */
	public String getMinYear() {
		// Same as getMinDay at year precision.
		String fun = "strftime('%Y', date)";
		String sql = "select " + "min(" + fun + ")" + " from " + "t_data_info";
		DbModel dbModel = finalDb.findDbModelBySQL(sql);
		String dateString = (String) dbModel.getDataMap().get("min(" + fun + ")");
		return dateString;
	}

	/**
	 * 获取最大日期（当前日期）
	 * @return type：yyyy/MM/dd
	 */
	public String getMaxDay() {
		// The value is today's date rather than one taken from a row, so the aggregate only
		// matters in that an empty table yields null instead of today.
		String fun = "strftime('%Y/%m/%d', 'now')";
		String sql = "select " + "max(" + fun + ")" + " from " + "t_data_info";
		DbModel dbModel = finalDb.findDbModelBySQL(sql);
		String dateString = (String) dbModel.getDataMap().get("max(" + fun + ")");
		return dateString;
	}

	/**
	 * 获取最大日期（当前月份）
	 * @return type：yyyy/MM
     */
	public String getMaxMonth() {
		// Same as getMaxDay with the current month.
		String fun = "strftime('%Y/%m', 'now')";
		String sql = "select " + "max(" + fun + ")" + " from " + "t_data_info";
		DbModel dbModel = finalDb.findDbModelBySQL(sql);
		String dateString = (String) dbModel.getDataMap().get("max(" + fun + ")");
		return dateString;
	}

	/**
	 * 获取最大日期（当前年份）
	 * @return type：yyyy
     */
	public String getMaxYear() {
		// Same as getMaxDay with the current year.
		String fun = "strftime('%Y', 'now')";
		String sql = "select " + "max(" + fun + ")" + " from " + "t_data_info";
		DbModel dbModel = finalDb.findDbModelBySQL(sql);
		String dateString = (String) dbModel.getDataMap().get("max(" + fun + ")");
		return dateString;
	}
}
