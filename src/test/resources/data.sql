-- 测试数据：卡10001（储值卡，密码123456，余额500，积分200）、10002（积分卡，无密码，积分300），商品g1咖啡、g2剪发，员工李四
insert into Customer values ('c1', '张三');
insert into CardType values ('t1', '实体卡'), ('t2', '虚拟卡');
insert into DiscountRule values ('d1', '满100打9折', 100, 1000, 90, 0);
insert into RewardRule values ('r1', '每10元1分', 10, 1);
insert into Plan values ('p1', '金卡方案', 'd1', 'r1');
insert into CardProduction values ('cp1', '金卡', 'p1');
-- 卡密码为十六进制MD5：123456
insert into Card values ('k1', '10001', '1', '0', 'e10adc3949ba59abbe56e057f20f883e', 'cp1', 't1', 'c1', '2099-12-31', '0');
insert into Card values ('k2', '10002', '0', '0', '', 'cp1', 't1', '', '2099-12-31', '0');
insert into AccountInfo values ('a1', 'A10001', '10001', 500.00, 200, '0', '2099-12-31');
insert into AccountInfo values ('a2', 'A10002', '10002', 0, 300, '0', '2099-12-31');
insert into CommondityType values ('ct1', '饮品'), ('ct2', '美发');
insert into CommondityUnit values ('u1', '杯'), ('u2', '次');
insert into CommondityDiscount values ('cd1', '九五折', '0.95', '1');
insert into CommissionPlan values ('cm1', '按级别提成', '1'), ('cm2', '按总价提成', '2');
insert into CommissionRule values ('cr1', 'cm1', '高级', null, 5.00, null), ('cr2', 'cm2', null, 0, null, 10);
insert into StaffInfo values ('s1', '李四', '高级');
insert into Commondity (id, no, name, commDesc, price, score, num, canByReward, canCardDiscount, commondityTypeId, commondityUnitId, commissionPlanId, commondityDiscountId, image, createTime, status, commProp, unitCanUsePoint)
 values ('g1', 'P001', '咖啡', '现磨', 30.00, 50, 100, '0', '0', 'ct1', 'u1', null, 'cd1', '', '2026-01-01', '1', '温度:热;杯型:大', '0'),
        ('g2', 'P002', '剪发', '', 80.00, 200, 999, '1', '0', 'ct2', 'u2', 'cm1', null, '', '2026-01-01', '1', '', '0');
