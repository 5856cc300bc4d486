/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no package registry here serves: only the
 * members that the SDK calls, written from those calls. The README names it.
 */
package com.lidroid.xutils.db.sqlite;

/** One condition, "column op ?", with its value passed as a parameter. */
public class WhereBuilder {

	public final String sql;
	public final String[] args;

	private WhereBuilder(String sql, String[] args) {
		this.sql = sql;
		this.args = args;
	}

	public static WhereBuilder b(String columnName, String op, Object value) {
		// A null value binds the text null, where xUtils writes IS NULL.
		return new WhereBuilder(columnName + " " + op + " ?", new String[] { String.valueOf(value) });
	}
}
