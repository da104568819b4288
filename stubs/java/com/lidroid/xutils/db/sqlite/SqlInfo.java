/*
 * Stand-in for the xUtils SQL statement: an SQL text with "?" placeholders and the values bound to
 * them, in order.
 */
package com.lidroid.xutils.db.sqlite;

public class SqlInfo {

	private final String mSql;
	private final Object[] mBindArgs;

	public SqlInfo(String sql, Object... bindArgs) {
		mSql = sql;
		mBindArgs = bindArgs == null ? new Object[0] : bindArgs.clone();
	}

	public String getSql() {
		return mSql;
	}

	public Object[] getBindArgs() {
		return mBindArgs.clone();
	}
}
