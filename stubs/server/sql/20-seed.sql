-- Seed data. Dates are relative to the day the server starts. Logins (password 123456):
-- admin (13800000001, admin@shop.test) chain admin at the head branch; clerk: limited permissions, deadline passed;
-- lina: shop manager of 西门店; demo: the demo account (its store is named like the login, as the app expects).

INSERT INTO industry VALUES ('01', '服装鞋帽', 1), ('02', '食品饮料', 2), ('03', '母婴用品', 3), ('04', '美妆个护', 4),
  ('05', '数码家电', 5), ('06', '便利超市', 6), ('07', '五金建材', 7), ('99', '其他行业', 99);

INSERT INTO corp(corpid, corpname, corptype, sobid, sobstate, industrycode, merchantid, servicenumber,
  servicestaffname, servicephone, serviceenddate, note) VALUES
  ('C1', '好邻居连锁', '2', 'SOB1', 1, '06', 'M10001', 'S10001', '林晓', '4008000001', DATEADD('DAY', 200, CURRENT_DATE), ''),
  ('C2', 'demo', '1', 'SOB2', 1, '06', 'M10002', 'S10002', '林晓', '4008000001', DATEADD('DAY', 365, CURRENT_DATE), '演示');

INSERT INTO branch VALUES ('B0', 'C1', '001', '好邻居总店', '2', 'logo.png', '0571-88000000', 0),
  ('B1', 'C1', '002', '东门店', '1', 'logo.png', '0571-88000001', 1),
  ('B2', 'C1', '003', '西门店', '1', 'logo.png', '0571-88000002', 2),
  ('B3', 'C2', '001', 'demo', '2', 'logo.png', '0571-88000009', 0);

INSERT INTO sysuser(userid, corpid, contactid, loginname, phone, email, password, username, worknumber, rolename,
  isadmin, permflag, priceprivilege, viewotherorder, address, deadline) VALUES
  ('U1', 'C1', 'B0', 'admin', '13800000001', 'admin@shop.test', '123456', '张总', '001', '管理员', TRUE,
   ';1;2;3;4;5;6;7;', '零售价,批发价,进货价,最低价,成本价', '是', '中山路1号', DATEADD('DAY', 365, CURRENT_DATE)),
  ('U2', 'C1', 'B1', 'clerk', '13800000002', 'clerk@shop.test', '123456', '王小丽', '002', '收银员', FALSE,
   ';1;', '零售价', '否', '东门街8号', DATEADD('DAY', -10, CURRENT_DATE)),
  ('U3', 'C1', 'B2', 'lina', '13800000003', 'lina@shop.test', '123456', '李娜', '003', '店长', FALSE,
   ';1;3;5;6;', '零售价,进货价,成本价', '是', '', DATEADD('DAY', 365, CURRENT_DATE)),
  ('U4', 'C1', 'B0', NULL, '13800000004', '', NULL, '赵强', '004', '导购', FALSE, ';1;', '零售价', '否', '', NULL),
  ('U5', 'C1', 'B1', NULL, '', '', NULL, '陈静', '005', '导购', FALSE, ';1;', '零售价', '否', '', NULL),
  ('U6', 'C1', 'B2', NULL, '13800000006', '', NULL, '刘洋', '006', '导购', FALSE, ';1;', '零售价', '否', '', NULL),
  ('U9', 'C2', 'B3', 'demo', '13800000009', 'demo@shop.test', '123456', '演示老板', '101', '管理员', TRUE,
   ';1;2;3;4;5;6;7;', '零售价,批发价,进货价,最低价,成本价', '是', '', DATEADD('DAY', 365, CURRENT_DATE)),
  ('U7', 'C2', 'B3', NULL, '13800000007', '', NULL, '演示店员', '102', '导购', FALSE, ';1;', '零售价', '否', '', NULL);

INSERT INTO userperm SELECT u.userid, m.menuid FROM sysuser u, (VALUES ('320101'), ('320201'), ('320202'),
  ('320301'), ('320302'), ('320401'), ('300108'), ('310101'), ('310102'), ('310103'), ('310104')) m(menuid)
  WHERE u.isadmin OR (u.userid = 'U3' AND m.menuid IN ('320101', '320201', '320202', '310101', '310104'));
INSERT INTO userperm VALUES ('U2', '320201'), ('U2', '320302');

INSERT INTO app_version VALUES ('221', '1.0', '1.0', '1. 报表加载更快' || CHAR(10) || '2. 修复已知问题', 'update.apk'),
  ('222', '1.0', '1.0', '1. 报表加载更快' || CHAR(10) || '2. 修复已知问题', 'update.apk');

INSERT INTO activity VALUES
  ('A1', 'splash', '开业大促', 'splash.png', NULL, 'promo.html', DATEADD('DAY', -30, CURRENT_DATE), DATEADD('DAY', 30, CURRENT_DATE), 1),
  ('A2', 'banner', '会员充值送好礼', NULL, 'banner1.png', 'promo.html', DATEADD('DAY', -10, CURRENT_DATE), DATEADD('DAY', 30, CURRENT_DATE), 1),
  ('A3', 'banner', '新品上架', NULL, 'banner2.png', 'promo.html', DATEADD('DAY', -20, CURRENT_DATE), DATEADD('DAY', 30, CURRENT_DATE), 2);

INSERT INTO recommend_app VALUES
  ('R1', 'com.shoptest.cashier', '收银台', '门店收银、会员管理一步到位', 'icon1.png', 'update.apk', '1.2M', 1),
  ('R2', 'com.shoptest.stock', '库存助手', '盘点、调拨随手办', 'icon2.png', 'update.apk', '0.8M', 2);

INSERT INTO account SELECT c.corpid || '-A' || t.t, c.corpid, t.t, t.n, CAST(t.t AS INT) FROM corp c,
  (VALUES ('1', '现金'), ('2', '银行卡'), ('3', '储值卡'), ('4', '微信'), ('5', '支付宝')) t(t, n);

INSERT INTO productclass VALUES ('K0', 'C1', '00000000-0000-0000-0000-000000000000', '默认分类', 1, 0),
  ('K1', 'C1', '00000000-0000-0000-0000-000000000000', '食品', 0, 1), ('K11', 'C1', 'K1', '零食', 0, 1),
  ('K12', 'C1', 'K1', '饮料', 0, 2), ('K2', 'C1', '00000000-0000-0000-0000-000000000000', '日用品', 0, 2),
  ('K21', 'C1', 'K2', '清洁用品', 0, 1);

INSERT INTO product(productid, corpid, classid, productcode, barcode, productname, unitname, saleprice,
  wholesaleprice, buyprice, costprice, minstock, maxstock, state, sort) VALUES
  ('P1', 'C1', 'K11', '1001', '6901234500011', '原味薯片', '袋', 6.50, 5.50, 4.00, 4.00, 20, 200, '1', 1),
  ('P2', 'C1', 'K11', '1002', '6901234500028', '巧克力饼干', '盒', 12.80, 11.00, 8.50, 8.50, 10, 150, '1', 2),
  ('P3', 'C1', 'K12', '1003', '6901234500035', '矿泉水', '瓶', 2.00, 1.60, 1.00, 1.00, 100, 300, '1', 3),
  ('P4', 'C1', 'K12', '1004', '6901234500042', '橙汁', '瓶', 5.50, 4.80, 3.20, 3.20, 20, 100, '1', 4),
  ('P5', 'C1', 'K12', '1005', '6901234500059', '纯牛奶', '箱', 58.00, 52.00, 42.00, 42.00, 5, 100, '1', 5),
  ('P6', 'C1', 'K21', '2001', '6901234500066', '洗衣液', '桶', 39.90, 35.00, 26.00, 26.00, 5, 120, '1', 6),
  ('P7', 'C1', 'K21', '2002', '6901234500073', '抽纸', '提', 19.90, 17.00, 12.50, 12.50, 10, 100, '1', 7),
  ('P8', 'C1', 'K2', '2003', '6901234500080', '牙膏', '支', 15.00, 13.00, 9.00, 9.00, 10, 150, '1', 8),
  ('P9', 'C1', 'K0', '9001', '6901234500097', '购物袋', '个', 0.50, 0.50, 0.20, 0.20, 50, 120, '1', 9),
  ('P10', 'C1', 'K11', '1006', '6901234500103', '怪味豆', '袋', 4.50, 4.00, 2.80, 2.80, 0, 0, '0', 10);

INSERT INTO client VALUES
  ('M1', 'C1', 'B0', 'VIP0001', '周敏', '13900000001', 1200, 300.00, 0, '1', DATEADD('DAY', -400, CURRENT_DATE), 1),
  ('M2', 'C1', 'B1', 'VIP0002', '吴刚', '13900000002', 560, 0, 100.00, '1', DATEADD('DAY', -380, CURRENT_DATE), 2),
  ('M3', 'C1', 'B1', 'VIP0003', '郑爽', '13900000003', 80, 50.00, 0, '1', DATEADD('DAY', -200, CURRENT_DATE), 3),
  ('M4', 'C1', 'B2', 'VIP0004', '孙丽', '', 2300, 500.00, 50.00, '1', DATEADD('DAY', -300, CURRENT_DATE), 4),
  ('M5', 'C1', 'B2', 'VIP0005', '钱多多', '13900000005', 0, 0, 0, '1', DATEADD('DAY', -90, CURRENT_DATE), 5),
  ('M6', 'C1', 'B0', 'VIP0006', '冯晓', '13900000006', 150, 100.00, 0, '1', DATEADD('DAY', -60, CURRENT_DATE), 6);

INSERT INTO supplier VALUES ('V1', 'C1', 'S001', '鑫源食品批发', '孙经理', '13700000001', 500.00, '1', 1),
  ('V2', 'C1', 'S002', '清风日化', '钱经理', '13700000002', 0, '1', 2),
  ('V3', 'C1', 'S003', '华泉饮品', '周经理', '', 0, '0', 3);

-- the demo company gets copies of the chain's master data (ids prefixed with D)
INSERT INTO productclass SELECT 'D' || classid, 'C2', CASE WHEN parentid LIKE '0000%' THEN parentid
  ELSE 'D' || parentid END, classname, issys, sort FROM productclass WHERE corpid = 'C1';
INSERT INTO product SELECT 'D' || productid, 'C2', 'D' || classid, productcode, barcode, productname, unitname,
  saleprice, wholesaleprice, buyprice, costprice, minstock, maxstock, state, productimg, sort FROM product WHERE corpid = 'C1';
INSERT INTO client SELECT 'D' || clientid, 'C2', 'B3', clientcode, clientname, phone, points, initbalance,
  initarrears, state, createdate, sort FROM client WHERE corpid = 'C1';
INSERT INTO supplier SELECT 'D' || supplierid, 'C2', suppliercode, suppliername, linkman, tel, initarrears, state, sort
  FROM supplier WHERE corpid = 'C1';

INSERT INTO openstock SELECT b.contactid, p.productid, CASE WHEN p.state = '0' THEN 12 ELSE 25 + 5 * p.sort + 3 * b.sort END,
  p.costprice, DATEADD('DAY', -410, CURRENT_DATE) FROM branch b JOIN product p ON p.corpid = b.corpid;

-- Generated bills: per branch (seed_b) and day back from today (seed_d). Morning bills are made by the cashier,
-- bills after 15:00 by the second person, who then has an evening shift.
CREATE TABLE seed_b(contactid VARCHAR(40), corpid VARCHAR(40), bno INT, pre VARCHAR(2), cashier VARCHAR(40), seller VARCHAR(40));
INSERT INTO seed_b VALUES ('B0', 'C1', 0, '', 'U1', 'U4'), ('B1', 'C1', 1, '', 'U2', 'U5'),
  ('B2', 'C1', 2, '', 'U3', 'U6'), ('B3', 'C2', 3, 'D', 'U9', 'U7');
CREATE TABLE seed_d(d INT);
INSERT INTO seed_d SELECT "X" FROM SYSTEM_RANGE(0, 39);
INSERT INTO seed_d VALUES (60), (90), (120), (180), (270), (365), (380), (400);

-- sales: 2 or 3 a day, every second one with a member; pay 0 cash, 1 bank card, 2 WeChat, 3 Alipay, 4 stored value
CREATE TABLE seed_sale AS SELECT b.*, d.d, k."X" AS k, b.pre || 'S' || b.bno || '-' || d.d || '-' || k."X" AS billid,
  DATEADD('MINUTE', 540 + 150 * k."X", CAST(DATEADD('DAY', -d.d, CURRENT_DATE) AS TIMESTAMP)) AS t,
  CASE WHEN MOD(d.d + k."X", 2) = 0 THEN b.pre || 'M' || (MOD(d.d * 3 + k."X" + b.bno, 6) + 1) END AS clientid,
  MOD(d.d + k."X" + b.bno, 5) AS pay, CASE WHEN MOD(d.d, 3) = 0 AND k."X" = 2 THEN 5 ELSE 0 END AS fav,
  CASE WHEN k."X" = 3 THEN b.seller ELSE b.cashier END AS userid,
  CASE WHEN MOD(k."X", 2) = 0 THEN b.seller ELSE b.cashier END AS busiuserid
  FROM seed_b b, seed_d d, SYSTEM_RANGE(1, 3) k WHERE k."X" <= 2 + MOD(d.d + b.bno, 2);
UPDATE seed_sale SET pay = 0 WHERE pay = 4 AND clientid IS NULL;

INSERT INTO billline(billid, lineno, productid, qty, price, discountrate, discountprice, amount, cost)
SELECT billid, n, productid, q, saleprice, rate, ROUND(saleprice * rate / 100, 2), q * ROUND(saleprice * rate / 100, 2), costprice
FROM (SELECT s.billid, n."X" AS n, p.productid, p.saleprice, p.costprice, 1 + MOD(s.d + s.k + n."X", 3) AS q,
        CASE WHEN n."X" = 1 AND MOD(s.d + s.k, 4) = 0 THEN 90 ELSE 100 END AS rate
      FROM seed_sale s JOIN SYSTEM_RANGE(1, 2) n ON n."X" = 1 OR MOD(s.d + s.k, 2) = 1
      JOIN product p ON p.corpid = s.corpid AND p.sort = MOD(s.d * 7 + s.k * 3 + s.bno * 2 + n."X" * 4, 9) + 1) x;

-- the flat 5.00 discount only on bills of at least 10.00
UPDATE seed_sale s SET fav = 0 WHERE fav > 0 AND (SELECT SUM(amount) FROM billline l WHERE l.billid = s.billid) < 10;

-- cash sales drop the small change (fractionamt); member sales on some days are on credit
INSERT INTO bill(billid, corpid, contactid, billtype, billno, billdate, createdate, clientid, userid, busiuserid, deviceid,
  goodsamt, discountamt, favamt, fractionamt, dueamt, paidamt, arrears, cashamt, bankamt, preamt, wechatamt, alipayamt,
  accountid, points)
SELECT billid, corpid, contactid, 1, 'XS' || FORMATDATETIME(t, 'yyyyMMdd') || bno || k, t, t, clientid, userid, busiuserid,
  'POS-' || contactid, amt, disc, fav, frac, due, paid, due - paid, CASE WHEN pay = 0 THEN paid ELSE 0 END,
  CASE WHEN pay = 1 THEN paid ELSE 0 END, CASE WHEN pay = 4 THEN paid ELSE 0 END, CASE WHEN pay = 2 THEN paid ELSE 0 END,
  CASE WHEN pay = 3 THEN paid ELSE 0 END, CASE WHEN paid > 0 THEN corpid || '-A' || CASE pay WHEN 0 THEN 1 WHEN 1 THEN 2
  WHEN 2 THEN 4 WHEN 3 THEN 5 ELSE 3 END END, CASE WHEN clientid IS NULL THEN 0 ELSE FLOOR(due) END
FROM (SELECT y.*, CASE WHEN clientid IS NOT NULL AND MOD(d, 9) = 4 THEN 0 ELSE due END AS paid
  FROM (SELECT x.*, amt - fav - frac AS due
    FROM (SELECT s.*, l.amt, l.disc, CASE WHEN s.pay = 0 THEN (l.amt - s.fav) - FLOOR(l.amt - s.fav) ELSE 0 END AS frac
      FROM seed_sale s JOIN (SELECT billid, SUM(amount) AS amt, SUM(qty * price - amount) AS disc FROM billline
      GROUP BY billid) l ON l.billid = s.billid) x) y) z;

-- sale returns: one unit of the first line of the day's first sale, every fifth day, refunded the way it was paid
CREATE TABLE seed_ret AS SELECT s.*, l.productid, l.discountprice AS price, l.cost,
  s.pre || 'R' || s.bno || '-' || s.d AS retid
  FROM seed_sale s JOIN billline l ON l.billid = s.billid AND l.lineno = 1
  WHERE s.k = 1 AND MOD(s.d, 5) = 0;
INSERT INTO billline(billid, lineno, productid, qty, price, discountrate, discountprice, amount, cost)
  SELECT retid, 1, productid, 1, price, 100, price, price, cost FROM seed_ret;
INSERT INTO bill(billid, corpid, contactid, billtype, billno, billdate, createdate, clientid, userid, busiuserid, deviceid,
  relbillid, goodsamt, dueamt, paidamt, cashamt, bankamt, preamt, wechatamt, alipayamt, accountid, points, remark)
SELECT retid, corpid, contactid, 2, 'XT' || FORMATDATETIME(t, 'yyyyMMdd') || bno || '1', DATEADD('MINUTE', 120, t),
  DATEADD('MINUTE', 120, t), clientid, userid, userid, 'POS-' || contactid, billid, price, price, price,
  CASE WHEN pay = 0 THEN price ELSE 0 END, CASE WHEN pay = 1 THEN price ELSE 0 END, CASE WHEN pay = 4 THEN price ELSE 0 END,
  CASE WHEN pay = 2 THEN price ELSE 0 END, CASE WHEN pay = 3 THEN price ELSE 0 END,
  corpid || '-A' || CASE pay WHEN 0 THEN 1 WHEN 1 THEN 2 WHEN 2 THEN 4 WHEN 3 THEN 5 ELSE 3 END,
  CASE WHEN clientid IS NULL THEN 0 ELSE -FLOOR(price) END, '顾客退货' FROM seed_ret;

-- purchases: every fourth day per branch, three lines; some unpaid, some with a freight fee
CREATE TABLE seed_buy AS SELECT b.*, d.d, b.pre || 'P' || b.bno || '-' || d.d AS billid,
  DATEADD('MINUTE', 480, CAST(DATEADD('DAY', -d.d, CURRENT_DATE) AS TIMESTAMP)) AS t,
  b.pre || 'V' || (MOD(d.d + b.bno, 3) + 1) AS supplierid
  FROM seed_b b, seed_d d WHERE MOD(d.d + b.bno, 4) = 0;
INSERT INTO billline(billid, lineno, productid, qty, price, discountrate, discountprice, amount, cost)
SELECT s.billid, n."X", p.productid, 10 + 5 * MOD(s.d + n."X", 3), p.buyprice, 100, p.buyprice,
  (10 + 5 * MOD(s.d + n."X", 3)) * p.buyprice, p.buyprice
  FROM seed_buy s JOIN SYSTEM_RANGE(1, 3) n ON TRUE
  JOIN product p ON p.corpid = s.corpid AND p.sort = MOD(s.d + 3 * n."X" + s.bno, 9) + 1;
INSERT INTO bill(billid, corpid, contactid, billtype, billno, billdate, createdate, supplierid, userid, busiuserid,
  deviceid, goodsamt, otherfee, dueamt, paidamt, arrears, cashamt, bankamt, accountid, remark)
SELECT billid, corpid, contactid, 3, 'JH' || FORMATDATETIME(t, 'yyyyMMdd') || bno, t, t, supplierid, cashier, seller,
  'POS-' || contactid, amt, fee, amt + fee, paid, amt + fee - paid,
  CASE WHEN MOD(d, 2) = 0 THEN paid ELSE 0 END, CASE WHEN MOD(d, 2) = 1 THEN paid ELSE 0 END,
  CASE WHEN paid > 0 THEN corpid || '-A' || (1 + MOD(d, 2)) END, CASE WHEN fee > 0 THEN '含运费' ELSE '' END
FROM (SELECT x.*, CASE WHEN MOD(d, 8) = 0 THEN 0 ELSE amt + fee END AS paid
  FROM (SELECT s.*, l.amt, CASE WHEN MOD(s.d, 12) = 0 THEN 10 ELSE 0 END AS fee FROM seed_buy s
    JOIN (SELECT billid, SUM(amount) AS amt FROM billline GROUP BY billid) l ON l.billid = s.billid) x) y;

-- purchase returns: two units of the first line of every third purchase, refunded in cash
CREATE TABLE seed_bret AS SELECT s.*, l.productid, l.price, s.pre || 'PR' || s.bno || '-' || s.d AS retid
  FROM seed_buy s JOIN billline l ON l.billid = s.billid AND l.lineno = 1 WHERE MOD(s.d, 3) = 0;
INSERT INTO billline(billid, lineno, productid, qty, price, discountrate, discountprice, amount, cost)
  SELECT retid, 1, productid, 2, price, 100, price, 2 * price, price FROM seed_bret;
INSERT INTO bill(billid, corpid, contactid, billtype, billno, billdate, createdate, supplierid, userid, busiuserid,
  deviceid, relbillid, goodsamt, dueamt, paidamt, cashamt, accountid, remark)
SELECT retid, corpid, contactid, 4, 'JT' || FORMATDATETIME(t, 'yyyyMMdd') || bno, DATEADD('MINUTE', 60, t),
  DATEADD('MINUTE', 60, t), supplierid, cashier, seller, 'POS-' || contactid, billid, 2 * price, 2 * price, 2 * price,
  2 * price, corpid || '-A1', '包装破损' FROM seed_bret;

-- stored-value top-ups with a 10% bonus
INSERT INTO bill(billid, corpid, contactid, billtype, billno, billdate, createdate, clientid, userid, busiuserid, deviceid,
  goodsamt, favamt, dueamt, paidamt, cashamt, bankamt, wechatamt, accountid, remark)
SELECT billid, corpid, contactid, 7, 'CZ' || FORMATDATETIME(t, 'yyyyMMdd') || bno, t, t, clientid, cashier, cashier,
  'POS-' || contactid, amt, amt / 10, amt, amt, CASE WHEN MOD(d, 3) = 0 THEN amt ELSE 0 END,
  CASE WHEN MOD(d, 3) = 1 THEN amt ELSE 0 END, CASE WHEN MOD(d, 3) = 2 THEN amt ELSE 0 END,
  corpid || '-A' || CASE MOD(d, 3) WHEN 0 THEN 1 WHEN 1 THEN 2 ELSE 4 END, '充值赠送10%'
FROM (SELECT b.*, d.d, b.pre || 'C' || b.bno || '-' || d.d AS billid,
    DATEADD('MINUTE', 600, CAST(DATEADD('DAY', -d.d, CURRENT_DATE) AS TIMESTAMP)) AS t,
    b.pre || 'M' || (MOD(d.d + b.bno, 6) + 1) AS clientid, CASE MOD(d.d, 3) WHEN 0 THEN 200 WHEN 1 THEN 500 ELSE 100 END AS amt
  FROM seed_b b, seed_d d WHERE MOD(d.d + b.bno, 6) = 0) x;

-- one transfer from the head branch to 东门店, three days ago
INSERT INTO bill(billid, corpid, contactid, incontactid, billtype, billno, billdate, createdate, userid, busiuserid,
  deviceid, remark) VALUES ('T1', 'C1', 'B0', 'B1', 5, 'DB' || FORMATDATETIME(DATEADD('DAY', -3, CURRENT_DATE), 'yyyyMMdd') || '01',
  DATEADD('HOUR', 19, CAST(DATEADD('DAY', -3, CURRENT_DATE) AS TIMESTAMP)),
  DATEADD('HOUR', 19, CAST(DATEADD('DAY', -3, CURRENT_DATE) AS TIMESTAMP)), 'U1', 'U4', 'POS-B0', '东门店补货');
INSERT INTO billline(billid, lineno, productid, qty, price, discountprice, amount, cost)
  SELECT 'T1', v.n, p.productid, v.q, p.costprice, p.costprice, v.q * p.costprice, p.costprice
  FROM (VALUES (1, 'P1', 10), (2, 'P7', 5)) v(n, pid, q) JOIN product p ON p.productid = v.pid;

-- one stocktake in 东门店, five days ago; book quantity = stock before it
INSERT INTO bill(billid, corpid, contactid, billtype, billno, billdate, createdate, userid, busiuserid, deviceid, remark)
  VALUES ('K1', 'C1', 'B1', 6, 'PD' || FORMATDATETIME(DATEADD('DAY', -5, CURRENT_DATE), 'yyyyMMdd') || '01',
  DATEADD('HOUR', 21, CAST(DATEADD('DAY', -5, CURRENT_DATE) AS TIMESTAMP)),
  DATEADD('HOUR', 21, CAST(DATEADD('DAY', -5, CURRENT_DATE) AS TIMESTAMP)), 'U2', 'U5', 'POS-B1', '月中盘点');
INSERT INTO billline(billid, lineno, productid, qty, price, discountprice, amount, cost, bookqty, realqty)
  SELECT 'K1', v.n, p.productid, v.dq, p.costprice, p.costprice, v.dq * p.costprice, p.costprice, m.q, m.q + v.dq
  FROM (VALUES (1, 'P2', -2), (2, 'P4', 1), (3, 'P8', -1)) v(n, pid, dq) JOIN product p ON p.productid = v.pid
  JOIN (SELECT productid, SUM(qty) AS q FROM stockmove WHERE contactid = 'B1' AND billdate <
    DATEADD('HOUR', 21, CAST(DATEADD('DAY', -5, CURRENT_DATE) AS TIMESTAMP)) GROUP BY productid) m ON m.productid = v.pid;

-- one points redemption (a gift for 100 points), two days ago
INSERT INTO bill(billid, corpid, contactid, billtype, billno, billdate, createdate, clientid, userid, busiuserid,
  deviceid, points, remark) VALUES ('J1', 'C1', 'B1', 10, 'DH' || FORMATDATETIME(DATEADD('DAY', -2, CURRENT_DATE), 'yyyyMMdd') || '01',
  DATEADD('HOUR', 12, CAST(DATEADD('DAY', -2, CURRENT_DATE) AS TIMESTAMP)),
  DATEADD('HOUR', 12, CAST(DATEADD('DAY', -2, CURRENT_DATE) AS TIMESTAMP)), 'M3', 'U2', 'U2', 'POS-B1', -100, '积分兑换');
INSERT INTO billline(billid, lineno, productid, qty, price, discountprice, amount, cost)
  SELECT 'J1', 1, productid, 1, 0, 0, 0, costprice FROM product WHERE productid = 'P1';

-- receipts from members (8) and payments to suppliers (9)
INSERT INTO bill(billid, corpid, contactid, billtype, billno, billdate, createdate, clientid, supplierid, userid,
  busiuserid, deviceid, goodsamt, dueamt, paidamt, favamt, cashamt, bankamt, preamt, accountid, remark)
SELECT v.id, 'C1', v.br, v.bt, v.pfx || FORMATDATETIME(DATEADD('DAY', -v.d, CURRENT_DATE), 'yyyyMMdd') || '01',
  DATEADD('HOUR', 17, CAST(DATEADD('DAY', -v.d, CURRENT_DATE) AS TIMESTAMP)),
  DATEADD('HOUR', 17, CAST(DATEADD('DAY', -v.d, CURRENT_DATE) AS TIMESTAMP)), v.cl, v.sp, v.u, v.u, 'POS-' || v.br,
  v.amt + v.fav, v.amt + v.fav, v.amt, v.fav, CASE WHEN v.acc = '1' THEN v.amt ELSE 0 END,
  CASE WHEN v.acc = '2' THEN v.amt ELSE 0 END, CASE WHEN v.acc = '3' THEN v.amt ELSE 0 END, 'C1-A' || v.acc, v.rm
FROM (VALUES ('G1', 'B1', 8, 'SK', 1, 'M2', NULL, 'U2', 80.00, 0.00, '1', '还款'),
  ('G2', 'B2', 8, 'SK', 8, 'M4', NULL, 'U3', 45.00, 5.00, '3', '储值抵欠款'),
  ('F1', 'B0', 9, 'FK', 2, NULL, 'V1', 'U1', 300.00, 0.00, '2', '结算货款'),
  ('F2', 'B1', 9, 'FK', 10, NULL, 'V2', 'U2', 200.00, 0.00, '1', '')) v(id, br, bt, pfx, d, cl, sp, u, amt, fav, acc, rm);

UPDATE bill b SET goodsamt = (SELECT SUM(l.amount) FROM billline l WHERE l.billid = b.billid) WHERE billid IN ('T1', 'K1');

-- one voided sale
UPDATE bill SET writeback = '1', remark = '作废' WHERE billid = 'S1-6-2';

-- shifts: the cashier in the morning, the second person in the evening on days with evening sales
INSERT INTO shift(shiftid, contactid, userid, deviceid, startdate, enddate)
SELECT 'H' || b.contactid || '-' || d.d || '-' || h."X", b.contactid, CASE h."X" WHEN 1 THEN b.cashier ELSE b.seller END,
  'POS-' || b.contactid, DATEADD('HOUR', CASE h."X" WHEN 1 THEN 8 ELSE 15 END, CAST(DATEADD('DAY', -d.d, CURRENT_DATE) AS TIMESTAMP)),
  DATEADD('HOUR', CASE h."X" WHEN 1 THEN 15 ELSE 22 END, CAST(DATEADD('DAY', -d.d, CURRENT_DATE) AS TIMESTAMP))
  FROM seed_b b, seed_d d, SYSTEM_RANGE(1, 2) h WHERE d.d < 40 AND (h."X" = 1 OR MOD(d.d + b.bno, 2) = 1);
MERGE INTO shift h USING (SELECT s.shiftid, SUM(CASE b.billtype WHEN 1 THEN b.cashamt WHEN 2 THEN -b.cashamt ELSE 0 END) AS ca,
    SUM(CASE b.billtype WHEN 1 THEN b.bankamt WHEN 2 THEN -b.bankamt ELSE 0 END) AS ba,
    SUM(CASE b.billtype WHEN 1 THEN b.preamt WHEN 2 THEN -b.preamt ELSE 0 END) AS pa,
    SUM(CASE b.billtype WHEN 1 THEN b.wechatamt WHEN 2 THEN -b.wechatamt ELSE 0 END) AS wa,
    SUM(CASE b.billtype WHEN 1 THEN b.alipayamt WHEN 2 THEN -b.alipayamt ELSE 0 END) AS aa,
    SUM(CASE b.billtype WHEN 7 THEN b.paidamt ELSE 0 END) AS ra, SUM(CASE b.billtype WHEN 7 THEN b.cashamt ELSE 0 END) AS rc
  FROM shift s JOIN bill b ON b.contactid = s.contactid AND b.userid = s.userid AND b.billdate >= s.startdate
    AND b.billdate < s.enddate AND b.billtype IN (1, 2, 7) AND b.writeback = '0' GROUP BY s.shiftid) t
  ON h.shiftid = t.shiftid WHEN MATCHED THEN UPDATE SET cashamt = t.ca, bankamt = t.ba, preamt = t.pa, wechatamt = t.wa,
  alipayamt = t.aa, rechargeamt = t.ra, totalcashamt = t.ca + t.rc, totalreceamt = t.ca + t.ba + t.pa + t.wa + t.aa + t.ra;

DROP TABLE seed_b, seed_d, seed_sale, seed_ret, seed_buy, seed_bret;
