/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no package registry here serves: only the
 * members that the SDK calls, written from those calls. The README names it.
 */
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An entity class is kept in the table named after the class, dots made underscores, with a
 * text column for each of its instance fields. Values go to SQLite as parameters.
 */
public class DbUtils {

	private static final Map<String, DbUtils> OPENED = new HashMap<String, DbUtils>();

	private final SQLiteDatabase db;

	private DbUtils(SQLiteDatabase db) {
		this.db = db;
	}

	/** One open database per file, kept for later calls. */
	public static synchronized DbUtils create(Context context, String dbName) {
		String path = context.getDatabasePath(dbName).getPath();
		DbUtils dbUtils = OPENED.get(path);
		if (dbUtils == null) {
			dbUtils = new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
			OPENED.put(path, dbUtils);
		}
		return dbUtils;
	}

	public void save(Object entity) throws DbException {
		try {
			db.insertOrThrow(table(entity.getClass()), null, values(entity, null));
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	public void update(Object entity, WhereBuilder whereBuilder, String... updateColumnNames) throws DbException {
		try {
			db.update(table(entity.getClass()), values(entity, Arrays.asList(updateColumnNames)), whereBuilder.sql, whereBuilder.args);
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
		try {
			db.delete(table(entityType), whereBuilder.sql, whereBuilder.args);
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	/** Creates the entity's table if it is missing, and returns its name. */
	private String table(Class<?> type) {
		String name = type.getName().replace('.', '_');
		StringBuilder columns = new StringBuilder();
		for (Field field : fields(type)) {
			// Every column is TEXT, whereas xUtils picks each column's type from the field's type.
			columns.append(columns.length() == 0 ? "" : ", ").append(field.getName()).append(" TEXT");
		}
		db.execSQL("CREATE TABLE IF NOT EXISTS " + name + " (" + columns + ")");
		return name;
	}

	private static ContentValues values(Object entity, List<String> only) throws DbException {
		ContentValues values = new ContentValues();
		try {
			for (Field field : fields(entity.getClass())) {
				// An empty name list selects no columns, whereas xUtils updates every column when
				// no names are given.
				if (only == null || only.contains(field.getName())) {
					Object value = field.get(entity);
					values.put(field.getName(), value == null ? null : value.toString());
				}
			}
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
		return values;
	}

	private static List<Field> fields(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		// getFields returns public fields only, inherited ones included, so non-public fields get
		// no column and are not saved, unlike xUtils, which maps them too.
		for (Field field : type.getFields()) {
			if (!Modifier.isStatic(field.getModifiers())) {
				fields.add(field);
			}
		}
		return fields;
	}
}
