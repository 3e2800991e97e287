-- Schema of the shop server replacement (H2, unquoted names are lower case).
-- Ids are text. Money is DECIMAL(12,2), quantities DECIMAL(12,3). Image and package columns hold a file name
-- in stubs/server/files/; handlers turn it into a URL with ShopServer.fileUrl.

CREATE TABLE industry(code VARCHAR(20) PRIMARY KEY, name VARCHAR(50) NOT NULL, sort INT DEFAULT 0);

-- a company with one account set (SOB); corptype '1' single store, '2' chain
CREATE TABLE corp(corpid VARCHAR(40) PRIMARY KEY, corpname VARCHAR(100), corptype VARCHAR(1) DEFAULT '1',
  sobid VARCHAR(40) NOT NULL, sobstate INT DEFAULT 1, industrycode VARCHAR(20),
  ismemberstore INT DEFAULT 1, isalipay INT DEFAULT 1, iswxpay INT DEFAULT 1, pricedigits INT DEFAULT 2,
  merchantid VARCHAR(40), allowempcount INT DEFAULT 10, servicenumber VARCHAR(40), servicestaffname VARCHAR(40),
  servicephone VARCHAR(40), serviceenddate DATE, note VARCHAR(200), createdate TIMESTAMP DEFAULT CURRENT_TIMESTAMP);

-- stores (ContactId); branchtype '2' = head / system branch, '1' = ordinary branch
CREATE TABLE branch(contactid VARCHAR(40) PRIMARY KEY, corpid VARCHAR(40) NOT NULL, contactcode VARCHAR(20),
  contactname VARCHAR(100) NOT NULL, branchtype VARCHAR(1) DEFAULT '1', contactlogo VARCHAR(100), tel VARCHAR(40),
  sort INT DEFAULT 0);

-- login accounts and staff (bill creators, salespeople, cashiers); loginname NULL = staff without login
CREATE TABLE sysuser(userid VARCHAR(40) PRIMARY KEY, corpid VARCHAR(40) NOT NULL, contactid VARCHAR(40) NOT NULL,
  loginname VARCHAR(50), phone VARCHAR(20), email VARCHAR(100), password VARCHAR(50), username VARCHAR(50),
  worknumber VARCHAR(20), rolename VARCHAR(50), isadmin BOOLEAN DEFAULT FALSE, permflag VARCHAR(50) DEFAULT '',
  priceprivilege VARCHAR(100), viewotherorder VARCHAR(10), address VARCHAR(200),
  deadline TIMESTAMP, ispay BOOLEAN DEFAULT FALSE);

-- menu permissions (UserPerm[].MenuId)
CREATE TABLE userperm(userid VARCHAR(40), menuid VARCHAR(10), PRIMARY KEY(userid, menuid));

CREATE TABLE usertoken(token VARCHAR(64) PRIMARY KEY, userid VARCHAR(40) NOT NULL,
  createtime TIMESTAMP DEFAULT CURRENT_TIMESTAMP);

-- stand-in for the SMS / mail gateway; purpose e.g. 'register', 'password'
CREATE TABLE sms_outbox(id BIGINT AUTO_INCREMENT PRIMARY KEY, target VARCHAR(100) NOT NULL, code VARCHAR(10) NOT NULL,
  purpose VARCHAR(20), createtime TIMESTAMP DEFAULT CURRENT_TIMESTAMP);

-- newest version per app id; an app older than minvers must update (AppState 3), older than appvers may (2)
CREATE TABLE app_version(appid VARCHAR(10) PRIMARY KEY, appvers VARCHAR(20) NOT NULL, minvers VARCHAR(20) NOT NULL,
  appdes VARCHAR(500), appfile VARCHAR(100));

-- kind 'splash' (bigimage) or 'banner' (bannerimage); url = a file name or a full URL
CREATE TABLE activity(activityid VARCHAR(40) PRIMARY KEY, kind VARCHAR(10) NOT NULL, title VARCHAR(100),
  bigimage VARCHAR(100), bannerimage VARCHAR(100), url VARCHAR(200), begindate DATE, enddate DATE, sort INT DEFAULT 0);

CREATE TABLE recommend_app(recappid VARCHAR(40) PRIMARY KEY, packagename VARCHAR(100), appname VARCHAR(50),
  appdesc VARCHAR(200), icon VARCHAR(100), appfile VARCHAR(100), appsize VARCHAR(20), sort INT DEFAULT 0);

-- logtype '1' app download click, '2' banner click
CREATE TABLE click_record(id BIGINT AUTO_INCREMENT PRIMARY KEY, appid VARCHAR(10), appvers VARCHAR(20),
  recactid VARCHAR(40), logtype VARCHAR(2), userid VARCHAR(40), createtime TIMESTAMP DEFAULT CURRENT_TIMESTAMP);

-- settlement accounts; accounttype '1' cash, '2' bank card, '3' stored value, '4' WeChat, '5' Alipay
CREATE TABLE account(accountid VARCHAR(40) PRIMARY KEY, corpid VARCHAR(40) NOT NULL, accounttype VARCHAR(1),
  accountname VARCHAR(50), sort INT DEFAULT 0);

-- class tree per company; parentid '00000000-0000-0000-0000-000000000000' = top level; issys 1 = system class
CREATE TABLE productclass(classid VARCHAR(40) PRIMARY KEY, corpid VARCHAR(40) NOT NULL, parentid VARCHAR(40) NOT NULL,
  classname VARCHAR(50) NOT NULL, issys INT DEFAULT 0, sort INT DEFAULT 0);

-- state '1' in use, '0' deactivated; saleprice = retail, buyprice = purchase, costprice = unit cost
CREATE TABLE product(productid VARCHAR(40) PRIMARY KEY, corpid VARCHAR(40) NOT NULL, classid VARCHAR(40),
  productcode VARCHAR(30), barcode VARCHAR(30), productname VARCHAR(100) NOT NULL, unitname VARCHAR(10),
  saleprice DECIMAL(12,2) DEFAULT 0, wholesaleprice DECIMAL(12,2) DEFAULT 0, buyprice DECIMAL(12,2) DEFAULT 0,
  costprice DECIMAL(12,2) DEFAULT 0, minstock DECIMAL(12,3) DEFAULT 0, maxstock DECIMAL(12,3) DEFAULT 0,
  state VARCHAR(1) DEFAULT '1', productimg VARCHAR(100), sort INT DEFAULT 0);

-- opening stock (期初) per branch
CREATE TABLE openstock(contactid VARCHAR(40), productid VARCHAR(40), qty DECIMAL(12,3) DEFAULT 0,
  cost DECIMAL(12,2) DEFAULT 0, initdate TIMESTAMP, PRIMARY KEY(contactid, productid));

-- members; initbalance = stored-value balance and initarrears = receivable at opening
CREATE TABLE client(clientid VARCHAR(40) PRIMARY KEY, corpid VARCHAR(40) NOT NULL, contactid VARCHAR(40),
  clientcode VARCHAR(30), clientname VARCHAR(50) NOT NULL, phone VARCHAR(20), points INT DEFAULT 0,
  initbalance DECIMAL(12,2) DEFAULT 0, initarrears DECIMAL(12,2) DEFAULT 0, state VARCHAR(1) DEFAULT '1',
  createdate TIMESTAMP, sort INT DEFAULT 0);

-- initarrears = payable at opening; state '0' deactivated
CREATE TABLE supplier(supplierid VARCHAR(40) PRIMARY KEY, corpid VARCHAR(40) NOT NULL, suppliercode VARCHAR(30),
  suppliername VARCHAR(100) NOT NULL, linkman VARCHAR(50), tel VARCHAR(20), initarrears DECIMAL(12,2) DEFAULT 0,
  state VARCHAR(1) DEFAULT '1', sort INT DEFAULT 0);

-- Bills. billtype = the app's Bill/Detail BillType: 1 sale, 2 sale return, 3 purchase, 4 purchase return,
-- 5 transfer (contactid out, incontactid in), 6 stocktake, 7 stored-value top-up, 8 receipt, 9 payment,
-- 10 points redemption. All amounts are positive; the type gives the direction.
-- goodsamt = sum of line amounts; dueamt = goodsamt - favamt - fractionamt - fullreduamt + otherfee
-- (types 7/8/9: the amount); paidamt = paid now, split into cashamt..alipayamt (preamt = stored-value card);
-- arrears = dueamt - paidamt (owed by the member or to the supplier). Type 7: paidamt = top-up, favamt = bonus;
-- types 8/9: paidamt = amount settled, favamt = discount granted. relbillid: the sale/purchase a return belongs to.
-- writeback '0' normal, '1' voided (not counted). userid = creator/cashier, busiuserid = salesperson/handler.
CREATE TABLE bill(billid VARCHAR(40) PRIMARY KEY, corpid VARCHAR(40) NOT NULL, contactid VARCHAR(40) NOT NULL,
  incontactid VARCHAR(40), billtype INT NOT NULL, billno VARCHAR(40) NOT NULL, billdate TIMESTAMP NOT NULL,
  createdate TIMESTAMP, clientid VARCHAR(40), supplierid VARCHAR(40), userid VARCHAR(40), busiuserid VARCHAR(40),
  deviceid VARCHAR(40), relbillid VARCHAR(40),
  goodsamt DECIMAL(12,2) DEFAULT 0, discountamt DECIMAL(12,2) DEFAULT 0, favamt DECIMAL(12,2) DEFAULT 0,
  fractionamt DECIMAL(12,2) DEFAULT 0, fullreduamt DECIMAL(12,2) DEFAULT 0, otherfee DECIMAL(12,2) DEFAULT 0,
  dueamt DECIMAL(12,2) DEFAULT 0, paidamt DECIMAL(12,2) DEFAULT 0, arrears DECIMAL(12,2) DEFAULT 0,
  cashamt DECIMAL(12,2) DEFAULT 0, bankamt DECIMAL(12,2) DEFAULT 0, preamt DECIMAL(12,2) DEFAULT 0,
  wechatamt DECIMAL(12,2) DEFAULT 0, alipayamt DECIMAL(12,2) DEFAULT 0, accountid VARCHAR(40),
  points INT DEFAULT 0, writeback VARCHAR(1) DEFAULT '0', remark VARCHAR(200));
CREATE INDEX bill_scope ON bill(corpid, contactid, billtype, billdate);

-- Bill lines. qty > 0 (stocktake: qty = realqty - bookqty, signed); price = list price, discountrate in %
-- (100 = none), discountprice = price after discount, amount = qty * discountprice, cost = unit cost.
CREATE TABLE billline(lineid BIGINT AUTO_INCREMENT PRIMARY KEY, billid VARCHAR(40) NOT NULL, lineno INT DEFAULT 1,
  productid VARCHAR(40) NOT NULL, qty DECIMAL(12,3) DEFAULT 0, price DECIMAL(12,2) DEFAULT 0,
  discountrate DECIMAL(5,2) DEFAULT 100, discountprice DECIMAL(12,2) DEFAULT 0, amount DECIMAL(12,2) DEFAULT 0,
  cost DECIMAL(12,2) DEFAULT 0, bookqty DECIMAL(12,3), realqty DECIMAL(12,3), remark VARCHAR(200));
CREATE INDEX billline_bill ON billline(billid);

-- Every stock movement that counts (voided bills left out), signed (+ in, - out), with the app's stock-flow
-- code wapitype: 1 opening, 2 purchase, 3 sale, 4 purchase return, 5 sale return, 61 gain, 62 loss,
-- 7 transfer in, 8 transfer out, 9 points redemption. Current stock = SUM(qty) per branch and product.
CREATE VIEW stockmove AS
SELECT b.contactid, l.productid, b.billid, b.billtype, b.billno, b.billdate,
  CASE b.billtype WHEN 1 THEN 3 WHEN 2 THEN 5 WHEN 3 THEN 2 WHEN 4 THEN 4 WHEN 5 THEN 8 WHEN 10 THEN 9
    ELSE CASE WHEN l.qty >= 0 THEN 61 ELSE 62 END END AS wapitype,
  CASE WHEN b.billtype IN (1, 4, 5, 10) THEN -l.qty ELSE l.qty END AS qty, l.cost, b.clientid, b.supplierid
FROM bill b JOIN billline l ON l.billid = b.billid
WHERE b.billtype IN (1, 2, 3, 4, 5, 6, 10) AND b.writeback = '0'
UNION ALL
SELECT b.incontactid, l.productid, b.billid, b.billtype, b.billno, b.billdate, 7, l.qty, l.cost, NULL, NULL
FROM bill b JOIN billline l ON l.billid = b.billid WHERE b.billtype = 5 AND b.writeback = '0'
UNION ALL
SELECT o.contactid, o.productid, NULL, 0, '', o.initdate, 1, o.qty, o.cost, NULL, NULL FROM openstock o;

-- handover records; the amounts are the shift's net takings by kind (sales - returns),
-- rechargeamt = top-ups taken, totalcashamt = cash incl. cash top-ups, totalreceamt = all takings incl. top-ups
CREATE TABLE shift(shiftid VARCHAR(40) PRIMARY KEY, contactid VARCHAR(40) NOT NULL, userid VARCHAR(40) NOT NULL,
  deviceid VARCHAR(40), startdate TIMESTAMP NOT NULL, enddate TIMESTAMP,
  cashamt DECIMAL(12,2) DEFAULT 0, bankamt DECIMAL(12,2) DEFAULT 0, preamt DECIMAL(12,2) DEFAULT 0,
  wechatamt DECIMAL(12,2) DEFAULT 0, alipayamt DECIMAL(12,2) DEFAULT 0, rechargeamt DECIMAL(12,2) DEFAULT 0,
  totalcashamt DECIMAL(12,2) DEFAULT 0, totalreceamt DECIMAL(12,2) DEFAULT 0);

-- public web copies of bills (GenBill); link = path below the server's base URL
CREATE TABLE webbill(dsid VARCHAR(64) PRIMARY KEY, billid VARCHAR(40) NOT NULL, billtype INT, link VARCHAR(200),
  password VARCHAR(20), userid VARCHAR(40), createtime TIMESTAMP DEFAULT CURRENT_TIMESTAMP);
