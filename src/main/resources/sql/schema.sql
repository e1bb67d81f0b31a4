-- 会员卡交易模块的表；卡、账户、商品、方案、员工等数据由其他模块录入（见README）
create table SystemParam (id varchar(32) primary key, systemType varchar(20));
create table Function (id varchar(32) primary key, name varchar(50));
create table Operator (id varchar(32) primary key, userId varchar(50), name varchar(50));
create table OperatorFunction (operatorId varchar(32), functionId varchar(32), primary key (operatorId, functionId));
create table Customer (id varchar(32) primary key, name varchar(50));
create table CardType (id varchar(32) primary key, name varchar(50));
create table DiscountRule (id varchar(32) primary key, name varchar(50), minAmount decimal(12,2), minRewards int, percent int, amountOff decimal(12,2));
create table RewardRule (id varchar(32) primary key, name varchar(50), unitAmount decimal(12,2), unitRewards int);
create table Plan (id varchar(32) primary key, name varchar(50), discountRuleId varchar(32), rewardRuleId varchar(32));
create table CardProduction (id varchar(32) primary key, name varchar(50), planId varchar(32));
create table Card (id varchar(32) primary key, cardNum varchar(50) unique, useTypeId varchar(2), cardStatus varchar(2), cardPwd varchar(64), cardProductionId varchar(32), cardTypeId varchar(32), customerId varchar(32), expireDate varchar(20), signFlag varchar(2));
create table AccountInfo (id varchar(32) primary key, accountNo varchar(50), cardNum varchar(50), amount decimal(12,2), rewards int, status varchar(2), deadLine varchar(20));
create table CommondityType (id varchar(32) primary key, name varchar(50));
create table CommondityUnit (id varchar(32) primary key, name varchar(20));
create table CommondityDiscount (id varchar(32) primary key, name varchar(50), cardPlan varchar(20), cashPlan varchar(20));
create table CommissionPlan (id varchar(32) primary key, planName varchar(50), ruleType varchar(2));
-- 提成规则：ruleType "1" 按员工级别 staffLevel 得 commission；"2" 按总价达到 minPrice 得总价的 rate%
create table CommissionRule (id varchar(32) primary key, planId varchar(32), staffLevel varchar(20), minPrice decimal(12,2), commission decimal(12,2), rate decimal(5,2));
create table Commondity (id varchar(32) primary key, no varchar(50), name varchar(100), commDesc varchar(500) default '', price decimal(12,2), score int, num decimal(12,2), canByReward varchar(2), canCardDiscount varchar(2), commondityTypeId varchar(32), commondityUnitId varchar(32), commissionPlanId varchar(32), commondityDiscountId varchar(32), image varchar(200), createTime varchar(20), status varchar(2), commProp varchar(500), unitCanUsePoint varchar(2));
create table TransLine (id varchar(32) primary key, cardNum varchar(50), accountNo varchar(50), transCode varchar(10), transAmt decimal(12,2), orgPrice decimal(12,2), havePayAmt decimal(12,2), acquireRewards int, costRewards int, buyCommId varchar(500), buyCommCount varchar(500), transTime timestamp, status varchar(2), voidSaleReason varchar(200), description varchar(200), operatorId varchar(32));
create table StaffInfo (id varchar(32) primary key, name varchar(50), staffLevel varchar(20));
create table StaffSaleMonth (staffId varchar(32), saleMonth varchar(7), amount decimal(12,2), primary key (staffId, saleMonth));
create table StaffCommission (id varchar(32) primary key, staffInfoId varchar(32), transLineId varchar(32), commissionPlanId varchar(32), commission decimal(12,2), commondityId varchar(32), transTime timestamp);

insert into SystemParam values ('1', 'LOCAL');
insert into Function values ('13', '刷卡充值'), ('14', '刷卡交易'), ('16', '刷卡撤销');
insert into Operator values ('1', 'admin', '管理员');
insert into OperatorFunction values ('1', '13'), ('1', '14'), ('1', '16');
