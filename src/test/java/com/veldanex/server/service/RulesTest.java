/*
 * Checks the pricing rules against data reloaded from data.sql before each test: card discount and
 * reward rules, product discount and commission values, and the monthly sales total, all reached
 * through services from ServiceFactory. Each assertion pins one edge of a rule with concrete
 * amounts.
 */
package com.veldanex.server.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.veldanex.server.po.CommissionPlan;
import com.veldanex.server.po.Plan;
import com.veldanex.server.po.StaffInfo;
import com.veldanex.transaction.TestData;
import com.veldanex.transaction.TestUtil;

import java.sql.ResultSet;

import org.junit.Before;
import org.junit.Test;

public class RulesTest {
	private ServiceFactory sf = ServiceFactory.getInstance();

	@Before
	public void setUp() throws Exception {
		TestData.load();
	}

	/** 卡方案：满100元或1000积分打9折，未达到或无规则为{"100","0"}；每10元1分，取整不进位 */
	@Test
	public void cardPlanDiscountAndRewards() {
		Plan plan = sf.getCftCardInfoService().getCardByNum("10001").getCardProduction().getPlan();
		CftDiscountPlanService discount = sf.getCftDiscountPlanService();
		// 99.99 and 999 points are both just below their thresholds, so the no-discount pair comes
		// back.
		assertArrayEquals(new String[] { "100", "0" }, discount.getDiscountValueByTransAmountOrRewards(plan.getDiscountRule(), "99.99", 999));
		// The second value is the amount saved: 100 at rate 90 saves 100 × 10% = 10.00.
		assertArrayEquals(new String[] { "90", "10.00" }, discount.getDiscountValueByTransAmountOrRewards(plan.getDiscountRule(), "100", 0));
		// The points threshold alone qualifies: 1000 points with 50 gives 50 × 10% = 5.00.
		assertArrayEquals(new String[] { "90", "5.00" }, discount.getDiscountValueByTransAmountOrRewards(plan.getDiscountRule(), "50", 1000));
		// A null rule also yields the no-discount pair.
		assertArrayEquals(new String[] { "100", "0" }, discount.getDiscountValueByTransAmountOrRewards(null, "500", 5000));
		CftRewardService reward = sf.getCftRewardService();
		// One point per full 10, cut off rather than rounded: 9.99 gives 0, 29.99 gives 2, 30
		// gives 3.
		assertEquals("0", reward.getRewardValueByTransAmount(plan.getRewardRule(), "9.99"));
		assertEquals("2", reward.getRewardValueByTransAmount(plan.getRewardRule(), "29.99"));
		assertEquals("3", reward.getRewardValueByTransAmount(plan.getRewardRule(), "30"));
	}

	/** 商品优惠：无方案为原价，有方案按折扣率四舍五入到分；提成按级别（规则类型1）和按总价取最高一档（类型2） */
	@Test
	public void productDiscountAndCommission() throws Exception {
		CftProductDiscountService discount = sf.getProductDiscountService();
		String cardPlan = sf.getCftProductService().getCommById("g1").getCommondityDiscount().getCardPlan();
		// With no plan the price is returned as given, still with two decimals.
		assertEquals("30.00", discount.getDiscountValueByCommDiscount("", "30.00"));
		// With the plan the discounted price is rounded to two decimals, 10.01 becoming 9.51.
		assertEquals("9.51", discount.getDiscountValueByCommDiscount(cardPlan, "10.01"));

		CftCommissionPlanRuleService rules = sf.getCommissionPlanRuleService();
		StaffInfo staff = sf.getCftStaffInfoService().getStaffByName("李四").get(0);
		CommissionPlan byLevel = sf.getCftProductService().getCommById("g2").getCommissionPlan();
		// Rule type 1 pays by staff level; this staff member's level earns 5.00 on g2's plan.
		assertEquals("1", byLevel.getRuleType());
		assertEquals("5.00", rules.getCommissionValeByLevel(staff, byLevel));
		staff.setStaffLevel("初级");
		// The level is changed on the loaded object only; a level with no rule gives an empty
		// result.
		assertEquals("", rules.getCommissionValeByLevel(staff, byLevel));

		// Adds rule cr3 to plan cm2; the next assertions show that from a price of 100 it pays
		// 20.00.
		TestUtil.sql("insert into CommissionRule values ('cr3', 'cm2', null, 100, null, 20)");
		CommissionPlan byPrice = sf.getCftProductService().find(CommissionPlan.class, "cm2");
		assertEquals("2", byPrice.getRuleType());
		// 99.99 does not reach the new tier, so the existing rule pays 10.00; at 100 the highest
		// matching tier wins.
		assertEquals("10.00", rules.getCommissionValeByPrice(staff, byPrice, "99.99"));
		assertEquals("20.00", rules.getCommissionValeByPrice(staff, byPrice, "100"));
		// Raising cr2's minimum price to 50 leaves no tier for 49.99, so the result is empty.
		TestUtil.sql("update CommissionRule set minPrice = 50 where id = 'cr2'");
		assertEquals("", rules.getCommissionValeByPrice(staff, byPrice, "49.99"));
	}

	/** 员工月业绩：同月两次累加，另一月单独记录 */
	@Test
	public void monthSaleAddsUp() throws Exception {
		StaffInfo staff = sf.getCftStaffInfoService().getStaffByName("李四").get(0);
		CftStaffSaleMonthService service = sf.getStaffSaleMonthService();
		// Two updates in the same month add up to one row, 30.00 + 80.50 = 110.50; the third, in
		// the next month, starts a separate row.
		service.updateMonthSale(staff, "2026-01", "30.00");
		service.updateMonthSale(staff, "2026-01", "80.50");
		service.updateMonthSale(staff, "2026-02", "10");
		// Reads the rows for staffId s1 straight from the shared connection; the test relies on
		// that id being this staff member.
		ResultSet rs = sf.getConnection().createStatement().executeQuery(
				"select saleMonth, amount from StaffSaleMonth where staffId = 's1' order by saleMonth");
		rs.next();
		assertEquals("2026-01 110.50", rs.getString(1) + " " + rs.getBigDecimal(2));
		rs.next();
		// The 10 passed in reads back as 10.00, so the column keeps two decimals.
		assertEquals("2026-02 10.00", rs.getString(1) + " " + rs.getBigDecimal(2));
		// No third row: each month holds exactly one record.
		assertEquals(false, rs.next());
		// Closing the statement also closes its ResultSet; the shared connection stays open.
		rs.getStatement().close();
	}
}
