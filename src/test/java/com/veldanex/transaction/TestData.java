/*
 * Resets the database before each test: it deletes every row of the listed tables in array order
 * over the factory's connection, then runs the data.sql resource as UTF-8.
 */
package com.veldanex.transaction;

import com.veldanex.server.service.ServiceFactory;

import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.Statement;

import org.h2.tools.RunScript;

/**
 * 测试数据：清空其他模块录入的数据和交易记录，重新载入data.sql
 */
public class TestData {
	/**
	 * Tables are emptied in this order; a table missing from the list keeps its rows between
	 * tests.
	 */
	private static final String[] TABLES = { "StaffCommission", "StaffSaleMonth", "StaffInfo", "TransLine", "Commondity",
			"CommissionRule", "CommissionPlan", "CommondityDiscount", "CommondityUnit", "CommondityType", "AccountInfo",
			"Card", "CardProduction", "Plan", "RewardRule", "DiscountRule", "CardType", "Customer" };

	public static void load() throws Exception {
		Connection connection = ServiceFactory.getInstance().getConnection();
		Statement statement = connection.createStatement();
		for (String table : TABLES) {
			statement.execute("delete from " + table);
		}
		statement.close();
		// data.sql is looked up at the classpath root; if it is missing the stream is null and the
		// reader constructor throws.
		RunScript.execute(connection, new InputStreamReader(TestData.class.getResourceAsStream("/data.sql"), "UTF-8"));
	}
}
