/*
 * Wraps one ORMLite Dao, fetched from DatabaseHelper for the entity class given to the
 * constructor, and offers untyped create, delete, query and update calls over it. Each call goes
 * straight to mDao and catches SQLException by printing the stack trace. A failed write therefore
 * returns quietly, and a failed query returns null, the same value a query gives when nothing
 * matches. Results are raw Objects or Lists that callers cast to the entity class they passed in.
 */
package top.talvenia.tourist.model.datebase.ormlite;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public class BaseDaoObject{
	protected Context mContext = null;
	protected DatabaseHelper mHelper = null;
	/**
	 * Raw Dao for the class given to the constructor; it stays null if the helper or Dao lookup
	 * throws, because the constructor only prints that exception.
	 */
	protected Dao mDao = null;
	
	public BaseDaoObject(Context context,@SuppressWarnings("rawtypes") Class clazz){
		mContext = context;
		try{
			mHelper = DatabaseHelper.getHelper(context);
			mDao = mHelper.getDao(clazz); 
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public DatabaseHelper getmHelper() {
		return mHelper;
	}
	
	/**
	 * createOrUpdate inserts the object when no row has its id and otherwise updates that row, so
	 * calling add twice with one id leaves a single row.
	 */
	public void add(Object object) {
		
		try {
			mDao.createOrUpdate(object);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void delete(Object id) {
		
		try {
			mDao.deleteById(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}


	@SuppressWarnings("unchecked")
	public void deleteList(List objects) {
		try {
			mDao.delete(objects);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Loads every row into memory, then passes that list to delete, which removes the rows by
	 * their ids.
	 */
	public void deleteAll(){
		try{
			mDao.delete(queryForAll());
		}catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null both when no row has this id and when the query throws.
	 */
	public Object query(Object id) {
		
		Object object = null;

		try {
			object = mDao.queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return object;
	}

	/**
	 * Picks the row with the largest orderArg1 among rows whose fieldName equals value: the
	 * descending sort plus limit 1 keeps only the top row, so for matches with orderArg1 of 3, 7
	 * and 5 the row with 7 comes back; null if nothing matches.
	 */
	@SuppressWarnings("unchecked")
	public Object queryMaxEq(String orderArg1, String fieldName, String value) {

		Object object = null;
		try {
			QueryBuilder queryBuilder = mDao.queryBuilder();
			queryBuilder.orderBy(orderArg1, false);
			queryBuilder.where().eq(fieldName, value);
			queryBuilder.limit((long) 1);
			object = mDao.queryForFirst(queryBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return object;
	}
	/**
	 * Same as queryMaxEq without a filter: the row with the largest orderArg1 in the whole table,
	 * or null when the table is empty.
	 */
	@SuppressWarnings("unchecked")
	public Object queryMax(String orderArg1) {

		Object object = null;
		try {
			QueryBuilder queryBuilder = mDao.queryBuilder();
			queryBuilder.orderBy(orderArg1, false);
			queryBuilder.limit((long) 1);
			object = mDao.queryForFirst(queryBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return object;
	}
	
	/**
	 * Ascending sort with limit 1, so for matching rows with orderArg1 of 3, 7 and 5 the row with
	 * 3 is returned.
	 */
	@SuppressWarnings("unchecked")
	public Object queryMinEq(String orderArg1, String fieldName, String value) {

		Object object = null;
		try {
			QueryBuilder queryBuilder = mDao.queryBuilder();
			queryBuilder.orderBy(orderArg1, true);
			queryBuilder.where().eq(fieldName, value);
			queryBuilder.limit((long) 1);
			object = mDao.queryForFirst(queryBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return object;
	}
	
	/**
	 * Row with the smallest orderArg1 in the table, or null when the table is empty.
	 */
	@SuppressWarnings("unchecked")
	public Object queryMin(String orderArg1) {

		Object object = null;
		try {
			QueryBuilder queryBuilder = mDao.queryBuilder();
			queryBuilder.orderBy(orderArg1, true);
			queryBuilder.limit((long) 1);
			object = mDao.queryForFirst(queryBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return object;
	}
	
	/**
	 * Updates the row whose id matches the object's id; the count of changed rows from Dao.update
	 * is not passed back, so the caller cannot tell whether a row existed.
	 */
	public void update(Object object) {

		try {
			mDao.update(object);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	@SuppressWarnings("rawtypes")
	public List queryForAll() {

		List list = null;
		try {
			list = mDao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return list;
	}
	
	@SuppressWarnings("rawtypes")
	public List queryForAllEq(String column,Object object) {

		List list = null;
		try {
			list = mDao.queryForEq(column, object);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return list;
	}
	
	@SuppressWarnings("rawtypes")
	public List queryForOrderAll(String columnName,boolean ascending) {

		List list = null;
		try {
			
			QueryBuilder queryBuilder = mDao.queryBuilder();
			queryBuilder.orderBy(columnName, ascending);
			list = mDao.query(queryBuilder.prepare());
			
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return list;
	}
	
	/**
	 * For example, ascending false with limit 3 returns the three rows with the largest columnName
	 * values, largest first.
	 */
	@SuppressWarnings("rawtypes")
	public List queryForOrderAndLimit(String columnName,boolean ascending,int limit) {

		List list = null;
		try {
			
			QueryBuilder queryBuilder = mDao.queryBuilder();
			queryBuilder.orderBy(columnName, ascending);
			queryBuilder.limit((long)limit);
			list = mDao.query(queryBuilder.prepare());
			
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return list;
	}
	
	/**
	 * Each map entry adds an equality test and all of them must hold, so two entries return only
	 * rows that match both values.
	 */
	@SuppressWarnings("rawtypes")
	public List queryForFieldValues(Map<String, Object> fieldValues) {
		
		List list = null;
		try {
			list = mDao.queryForFieldValues(fieldValues);
			
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return list;
	}
	
}
