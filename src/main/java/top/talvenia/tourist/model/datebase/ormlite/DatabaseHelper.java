/*
 * Local SQLite store built on ORMLite. There is one lazily created helper per process and a fixed
 * list of five table classes, and the create and upgrade hooks walk that list. getHelper keeps the
 * application context, so the helper never holds on to an activity. onCreate builds every table,
 * while onUpgrade drops them all and then calls onCreate, so raising DATABASE_VERSION wipes every
 * cached row.
 */
package top.talvenia.tourist.model.datebase.ormlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import top.talvenia.tourist.model.datebase.tables.MessageCenterInfo;
import top.talvenia.tourist.model.datebase.tables.MyCouponListInfo;
import top.talvenia.tourist.model.datebase.tables.MyHistoryOrderInfo;
import top.talvenia.tourist.model.datebase.tables.PayOrderInfo;
import top.talvenia.tourist.model.datebase.tables.PersonalInfo;

/**
 * 本地数据库，进程内只有一个实例
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "tourist.db";
	private static final int DATABASE_VERSION = 1;
	/**
	 * Adding a class here creates its table on a fresh install. Existing installs get the new
	 * table only after DATABASE_VERSION goes up, which triggers a drop and rebuild.
	 */
	private static final Class<?>[] TABLES = {MyCouponListInfo.class, MyHistoryOrderInfo.class,
			PayOrderInfo.class, MessageCenterInfo.class, PersonalInfo.class};

	private static DatabaseHelper instance;

	private DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Synchronized so that two threads calling it first at the same moment cannot build two
	 * helpers; once the instance exists, later calls ignore the context they pass.
	 */
	public static synchronized DatabaseHelper getHelper(Context context) {
		if (instance == null) {
			instance = new DatabaseHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			// The try wraps the whole loop, so an exception from one createTable skips the classes
			// after it in TABLES.
			for (Class<?> table : TABLES) {
				TableUtils.createTable(connectionSource, table);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 升级时删表重建，本地表只是服务器数据的缓存
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			for (Class<?> table : TABLES) {
				// The true flag tells ORMLite to ignore errors, so dropping a table that does not
				// exist does not throw.
				TableUtils.dropTable(connectionSource, table, true);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		onCreate(database, connectionSource);
	}
}
