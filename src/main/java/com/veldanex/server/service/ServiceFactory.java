/*
 * Lazily creates one shared instance that owns a single H2 connection and one object for each
 * service. getConnection opens the database on its first call, using the cftcard.db.url system
 * property or a default in the home directory, and runs the bundled schema script when the
 * OPERATOR table is missing. The services are built along with the factory and handed out by
 * getters; the four sale and charge services are exposed only as ITransactionService.
 * findFunctionsMapByOperId uses the customer service's query to join functions to an operator.
 */
package com.veldanex.server.service;

import com.veldanex.server.po.Function;

import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.h2.tools.RunScript;

/**
 * 服务工厂：打开数据库（系统属性cftcard.db.url，缺少表时执行sql/schema.sql），提供各服务
 */
public class ServiceFactory {
	/**
	 * Set on the first getInstance call; the method is synchronized, so only one instance is ever
	 * created.
	 */
	private static ServiceFactory instance;

	/**
	 * Opened once and then reused for the life of the factory; it stays null until getConnection
	 * is first called.
	 */
	private Connection connection;

	private CftCardInfoService cftCardInfoService = new CftCardInfoService();
	private CftAccountService cftAccountService = new CftAccountService();
	private CftCustomerService cftCustomerService = new CftCustomerService();
	private CftProductService cftProductService = new CftProductService();
	private CftTransLineService cftTransLineService = new CftTransLineService();
	private CftStaffInfoService cftStaffInfoService = new CftStaffInfoService();
	private CftDiscountPlanService cftDiscountPlanService = new CftDiscountPlanService();
	private CftRewardService cftRewardService = new CftRewardService();
	private CftCommissionPlanRuleService commissionPlanRuleService = new CftCommissionPlanRuleService();
	private CftStaffSaleMonthService staffSaleMonthService = new CftStaffSaleMonthService();
	private CftStaffCommissionService staffCommissionService = new CftStaffCommissionService();
	private CftProductDiscountService productDiscountService = new CftProductDiscountService();
	private CardVoidSaleService cardVoidSaleService = new CardVoidSaleService();
	private CardSaleService cardSaleService = new CardSaleService();
	private CashSaleService cashSaleService = new CashSaleService();
	private RewardsSaleService rewardsSaleService = new RewardsSaleService();
	private CardChargeService cardChargeService = new CardChargeService();

	public static synchronized ServiceFactory getInstance() {
		if (instance == null) {
			instance = new ServiceFactory();
		}
		return instance;
	}

	/**
	 * Synchronized so that two first callers cannot open two connections.
	 */
	public synchronized Connection getConnection() {
		if (connection == null) {
			try {
				// Application.init may set this property before the first call, which places the
				// database under the workspace.
				String url = System.getProperty("cftcard.db.url", "jdbc:h2:~/cftcard");
				connection = org.h2.Driver.load().connect(url, new Properties());
				// H2 stores unquoted names in upper case, so the table is looked up as "OPERATOR";
				// if it is missing, the database is taken to be empty.
				ResultSet rs = connection.getMetaData().getTables(null, null, "OPERATOR", null);
				if (!rs.next()) {
					// The script is read from the classpath as UTF-8 and runs on the same
					// connection.
					RunScript.execute(connection, new InputStreamReader(
							ServiceFactory.class.getResourceAsStream("/sql/schema.sql"), "UTF-8"));
				}
				rs.close();
			} catch (Exception e) {
				// Any failure is rethrown as an unchecked RuntimeException that wraps the cause.
				throw new RuntimeException(e);
			}
		}
		return connection;
	}

	/**
	 * 操作员拥有的功能，以功能id为键
	 */
	public static Map<Integer, Function> findFunctionsMapByOperId(String operId) {
		// The customer service serves here only as the runner for this join query.
		List<Function> functions = getInstance().cftCustomerService.query(Function.class,
				"select f.* from Function f join OperatorFunction o on o.functionId = f.id where o.operatorId = ?", operId);
		Map<Integer, Function> map = new HashMap<Integer, Function>();
		for (Function function : functions) {
			// A function returned twice, for example through two OperatorFunction rows, keeps a
			// single map entry.
			map.put(Integer.valueOf(function.getId()), function);
		}
		return map;
	}

	public CftCardInfoService getCftCardInfoService() {
		return cftCardInfoService;
	}

	public CftAccountService getCftAccountService() {
		return cftAccountService;
	}

	public CftCustomerService getCftCustomerService() {
		return cftCustomerService;
	}

	public CftProductService getCftProductService() {
		return cftProductService;
	}

	public CftTransLineService getCftTransLineService() {
		return cftTransLineService;
	}

	public CftStaffInfoService getCftStaffInfoService() {
		return cftStaffInfoService;
	}

	public CftDiscountPlanService getCftDiscountPlanService() {
		return cftDiscountPlanService;
	}

	public CftRewardService getCftRewardService() {
		return cftRewardService;
	}

	public CftCommissionPlanRuleService getCommissionPlanRuleService() {
		return commissionPlanRuleService;
	}

	public CftStaffSaleMonthService getStaffSaleMonthService() {
		return staffSaleMonthService;
	}

	public CftStaffCommissionService getStaffCommissionService() {
		return staffCommissionService;
	}

	public CftProductDiscountService getProductDiscountService() {
		return productDiscountService;
	}

	public CardVoidSaleService getCardVoidSaleService() {
		return cardVoidSaleService;
	}

	/**
	 * Returned as the interface, so callers reach only execute, which wraps the work in a
	 * transaction.
	 */
	public ITransactionService getCardSaleService() {
		return cardSaleService;
	}

	public ITransactionService getCashSaleService() {
		return cashSaleService;
	}

	public ITransactionService getRewardsSaleService() {
		return rewardsSaleService;
	}

	public ITransactionService getCardChargeService() {
		return cardChargeService;
	}
}
