// Stands in for the service's business logic and database (accounts, doctors, orders, schedules, prescriptions, advice, addresses, messages): in-memory state seeded from stubs/server/seed.json.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** All state and the handler of every API path; callers hold the lock (methods are synchronized). */
class Store {
	static final int PAGE_SIZE = 10;

	private final SecureRandom random = new SecureRandom();
	private final JSONObject sysParam;
	private final JSONArray doctors;
	private final JSONArray plans;
	private final JSONObject logistics;
	private final List<JSONObject> users = new ArrayList<>();
	private final Map<String, JSONObject> tokens = new HashMap<>();
	private final Map<String, String> smsCodes = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	/** the user of the last login or token-bearing request: answers requests that name nobody (getHxList) */
	private JSONObject session;
	private int seq = 900000;

	Store(String seedText) {
		JSONObject seed = JSON.parseObject(seedText);
		sysParam = seed.getJSONObject("sysParam");
		doctors = seed.getJSONArray("doctors");
		plans = seed.getJSONArray("plans");
		logistics = seed.getJSONObject("logistics");
		for (Object o : plans) { // schedules are seeded as days from today
			JSONObject p = (JSONObject) o;
			LocalDate day = LocalDate.now().plusDays(p.getIntValue("dayOffset"));
			p.put("schDateTime", day + " " + p.getString("time"));
		}
		for (Object o : seed.getJSONArray("users")) {
			JSONObject u = (JSONObject) o;
			users.add(u);
			for (Object t : u.getJSONArray("tokens")) tokens.put((String) t, u);
			for (Object r : u.getJSONArray("recipes")) {
				JSONObject rec = (JSONObject) r;
				if (!rec.containsKey("totalfee")) rec.put("totalfee", recipeFee(rec));
			}
			for (Object b : u.getJSONArray("bookings")) fillBooking((JSONObject) b);
			JSONArray msgs = new JSONArray();
			for (Object m : u.getJSONArray("messages")) {
				JSONObject mm = (JSONObject) m;
				msgs.add(message(u, mm.getString("msgcontent"), mm.getString("sendTime")));
			}
			u.put("messages", msgs);
		}
	}

	// ---------------------------------------------------------------- dispatch

	synchronized JSONObject call(String route, Map<String, String> p) {
		if (p.containsKey("accessToken")) {
			JSONObject u = tokens.get(p.get("accessToken"));
			if (u == null) return answer(10006, "登录已过期，请重新登录", null);
			session = u;
		}
		switch (route) {
			case "/app/commons/getSysParam.do": return ok("成功", sysParam);
			case "/app/commons/getSmsCode.do": return getSmsCode(p);
			case "/app/user/paintReg.do": return register(p);
			case "/app/user/forgetPwd.do": return forgetPwd(p);
			case "/app/user/login.do": return login(p);
			case "/app/user/updatePwd.do": return updatePwd(p);
			case "/app/user/completePaintReg.do": return completeReg(p);
			case "/app/doctor/getPaintDetail.do": return paintDetail(p);
			case "/app/doctor/getDoctors.do": return doctors(p);
			case "/app/doctor/getDoctorInfo.do": return doctorInfo(p);
			case "/app/doctor/colDoctor.do": return colDoctor(p);
			case "/app/doctor/getMyDoctors.do": return myDoctors(p);
			case "/app/doc/queryDocInfo.do": return queryDocInfo(p);
			case "/app/order/createOrderByPicture.do": return createOrder(p);
			case "/app/user/getVoiceAndVideo.do": return myConsults(p);
			case "/app/call/callDoctor.do": return callDoctor(p);
			case "/app/getAlipayPrepayInfo.do": return alipayPrepay(p);
			case "/app/alipay/getDrugPrepayInfo.do": return drugPrepay(p);
			case "/app/getWxPrepayInfo.do": return wxPrepay(p);
			case "/app/doc/getOfflineSchList.do": return schedules(p);
			case "/app/alipay/getOfflineSchPrepayInfo.do": return book(p);
			case "/app/offlineSch/getMyOrder.do": return myBookings(p);
			case "/app/recipe/myRecipeList.do": return recipeList(p);
			case "/app/recipe/getDraftDrugDetail.do": return recipeDetail(p);
			case "/app/pharmacy/LogisticsRetrieve.do": return logistics(p);
			case "/app/recipe/getDiagNoseSadviceByMemId.do": return adviceList(p);
			case "/app/recipe/getDiagNoseSadviceDetail.do": return adviceDetail(p);
			case "/app/user/myAddressList.do": return addressList(p);
			case "/app/user/editMyAddress.do": return editAddress(p);
			case "/app/user/setDefaultAddr.do": return setDefaultAddr(p);
			case "/app/doctor/getSysMsgList.do": return messages(p);
			case "/app/user/getHxList.do": return hxList(p);
			default: return answer(0, "unknown", null);
		}
	}

	// ---------------------------------------------------------------- accounts

	private JSONObject getSmsCode(Map<String, String> p) {
		String phone = s(p, "mobilePhone"), type = s(p, "smsType");
		if (!phone.matches("1\\d{10}")) return fail("手机号码不合法");
		JSONObject u = byPhone(phone);
		if ("1".equals(type) && u != null) return fail("该手机号已注册");
		if ("3".equals(type) && u == null) return fail("该手机号未注册");
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(phone, code);
		// The code is only printed here and kept for Backend.smsCode; no SMS goes out, although
		// the answer says it was sent.
		System.out.println("[backend] SMS code for " + phone + " (smsType " + type + "): " + code);
		return ok("验证码已发送", null).fluentPut("tmpToken", UUID.randomUUID().toString().replace("-", ""));
	}

	private boolean codeOk(String phone, String code) {
		return !code.isEmpty() && code.equals(smsCodes.get(phone));
	}

	private JSONObject register(Map<String, String> p) {
		String phone = s(p, "mobilePhone"), pwd = s(p, "passWord");
		if (byPhone(phone) != null) return fail("该手机号已注册");
		if (!codeOk(phone, s(p, "smsCode"))) return fail("验证码错误");
		if (pwd.isEmpty()) return fail("密码不能为空");
		smsCodes.remove(phone);
		JSONObject u = new JSONObject().fluentPut("userId", String.valueOf(10001 + users.size()))
				.fluentPut("memId", String.valueOf(20001 + users.size())).fluentPut("mobilePhone", phone).fluentPut("password", pwd)
				.fluentPut("tokens", new JSONArray()).fluentPut("profile", new JSONObject().fluentPut("mobilePhone", phone));
		for (String k : new String[] {"favourites", "addresses", "recipes", "advice", "consults", "bookings", "messages"})
			u.put(k, new JSONArray());
		users.add(u);
		addMessage(u, "注册成功，欢迎使用医生工作室患者端");
		return ok("注册成功", session(u));
	}

	private JSONObject forgetPwd(Map<String, String> p) {
		String phone = s(p, "mobilePhone"), pwd = s(p, "newPwd");
		JSONObject u = byPhone(phone);
		if (u == null) return fail("该手机号未注册");
		if (!codeOk(phone, s(p, "smsCode"))) return fail("验证码错误");
		if (pwd.isEmpty()) return fail("密码不能为空");
		smsCodes.remove(phone);
		u.put("password", pwd);
		return ok("密码重置成功", null);
	}

	private JSONObject login(Map<String, String> p) {
		JSONObject u = byPhone(s(p, "mobilePhone"));
		if (u == null) return fail("该手机号未注册");
		if (!u.getString("password").equals(s(p, "password"))) return fail("密码错误");
		return ok("登录成功", session(u));
	}

	/** issues a new token for the user and answers userId, memId, accessToken */
	private JSONObject session(JSONObject u) {
		String token = UUID.randomUUID().toString().replace("-", "");
		u.getJSONArray("tokens").add(token);
		tokens.put(token, u);
		session = u;
		return new JSONObject().fluentPut("userId", u.get("userId")).fluentPut("memId", u.get("memId")).fluentPut("accessToken", token);
	}

	private JSONObject updatePwd(Map<String, String> p) {
		JSONObject u = user(p);
		if (u == null) return fail("用户不存在");
		if (!u.getString("password").equals(s(p, "oldPassword"))) return fail("原密码错误");
		if (s(p, "password").isEmpty()) return fail("新密码不能为空");
		u.put("password", s(p, "password"));
		return ok("密码修改成功", null);
	}

	private static final String[] PROFILE_KEYS = {"userName", "userType", "birthdate", "gender", "address", "mobilePhone",
			"idCard", "maritalStatus", "drugallergies", "isPregnant", "briefHistory", "familyHistory", "medicalRecordPath", "portait"};

	private JSONObject completeReg(Map<String, String> p) {
		JSONObject u = user(p);
		if (u == null) return fail("用户不存在");
		JSONObject profile = u.getJSONObject("profile");
		for (String k : PROFILE_KEYS) if (p.containsKey(k)) profile.put(k, p.get(k));
		return ok("保存成功", new JSONObject().fluentPut("memId", u.get("memId"))).fluentPut("memId", u.get("memId"));
	}

	private JSONObject paintDetail(Map<String, String> p) {
		JSONObject u = user(p);
		if (u == null) return fail("用户不存在");
		JSONObject pr = u.getJSONObject("profile"), d = new JSONObject();
		for (String k : new String[] {"userName", "mobilePhone", "maritalStatus", "briefHistory", "familyHistory",
				"portait", "address", "drugallergies", "idCard", "birthdate"}) d.put(k, str(pr, k));
		if (d.getString("mobilePhone").isEmpty()) d.put("mobilePhone", u.get("mobilePhone"));
		d.put("gender", str(pr, "gender"));
		d.put("genDer", str(pr, "gender"));
		d.put("medicalRecordpath", str(pr, "medicalRecordPath"));
		d.put("isPregnant", toInt(str(pr, "isPregnant"), 2));
		d.put("age", age(str(pr, "birthdate")));
		d.put("userId", u.get("userId"));
		d.put("memId", u.get("memId"));
		return ok("成功", d);
	}

	static int age(String birthdate) {
		String[] f = birthdate.split("\\D+");
		try {
			LocalDate b = LocalDate.of(Integer.parseInt(f[0]), f.length > 1 ? Integer.parseInt(f[1]) : 1,
					f.length > 2 ? Integer.parseInt(f[2]) : 1);
			return Math.max(0, Period.between(b, LocalDate.now()).getYears());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	// ---------------------------------------------------------------- doctors

	private JSONObject doctors(Map<String, String> p) {
		int page = Math.max(1, toInt(s(p, "pageNum"), 1));
		String dept = s(p, "departId"), key = s(p, "keyword").isEmpty() ? s(p, "docName") : s(p, "keyword");
		JSONArray all = new JSONArray();
		for (Object o : doctors) {
			JSONObject d = (JSONObject) o;
			if (!dept.isEmpty() && !dept.equals(d.getString("departId"))) continue;
			if (!key.isEmpty() && !d.getString("docName").contains(key) && !d.getString("mobilePhone").contains(key)) continue;
			all.add(doctorJson(d));
		}
		int from = Math.min(all.size(), (page - 1) * PAGE_SIZE), to = Math.min(all.size(), from + PAGE_SIZE);
		return ok("成功", new JSONArray(all.subList(from, to)));
	}

	private JSONObject doctorInfo(Map<String, String> p) {
		JSONObject d = doctor(s(p, "docId"));
		if (d == null) return fail("医生不存在");
		JSONObject u = user(p), r = doctorJson(d);
		r.put("isCal", String.valueOf(u != null && u.getJSONArray("favourites").contains(d.getInteger("docId"))));
		return ok("成功", r);
	}

	private JSONObject colDoctor(Map<String, String> p) {
		JSONObject d = doctor(s(p, "docId")), u = user(p);
		if (d == null) return fail("医生不存在");
		if (u == null) return fail("用户不存在");
		JSONArray fav = u.getJSONArray("favourites");
		Integer id = d.getInteger("docId");
		boolean add = "add".equals(s(p, "dataType")) || (!"del".equals(s(p, "dataType")) && !fav.contains(id));
		fav.remove(id);
		if (add) fav.add(id);
		return ok(add ? "收藏成功" : "已取消收藏", null);
	}

	private JSONObject myDoctors(Map<String, String> p) {
		JSONObject u = user(p);
		if (u == null) return fail("用户不存在");
		JSONArray r = new JSONArray();
		for (Object id : u.getJSONArray("favourites")) r.add(doctorJson(doctor(String.valueOf(id))));
		return ok("成功", r);
	}

	private JSONObject queryDocInfo(Map<String, String> p) {
		JSONObject d = doctor(s(p, "docId"));
		if (d == null) return fail("医生不存在");
		JSONArray r = new JSONArray();
		r.add(doctorJson(d));
		return ok("成功", r);
	}

	private static JSONObject doctorJson(JSONObject d) {
		JSONObject r = d.clone();
		r.put("userId", d.get("docUserId")); // getMyDoctors' parser reads the doctor's user id as userId
		return r;
	}

	private JSONObject doctor(String docId) {
		for (Object o : doctors) if (((JSONObject) o).getString("docId").equals(docId)) return (JSONObject) o;
		return null;
	}

	// ---------------------------------------------------------------- consultations

	private static final Map<String, String> CONSULT_NAMES = Map.of("40", "图文咨询", "50", "语音咨询", "60", "视频咨询");

	private JSONObject createOrder(Map<String, String> p) {
		JSONObject d = doctor(s(p, "docId")), u = user(p);
		String type = s(p, "orderType");
		if (d == null) return fail("医生不存在");
		if (u == null) return fail("用户不存在");
		if (!CONSULT_NAMES.containsKey(type)) return fail("订单类型错误");
		JSONObject svc = d.getJSONArray("service").getJSONObject(3 + (Integer.parseInt(type) - 40) / 10);
		if (!"y".equals(svc.getString("serviceOpen"))) return fail("该医生暂不提供此服务！");
		BigDecimal amount;
		try {
			amount = new BigDecimal(s(p, "amount")).setScale(2, RoundingMode.HALF_UP);
		} catch (NumberFormatException e) {
			return fail("订单金额错误");
		}
		// the service price is for 15 minutes (900 s): the amount buys that time in proportion
		BigDecimal unit = new BigDecimal(svc.getString("servicePrice"));
		String seconds = unit.signum() == 0 ? "900" : amount.multiply(BigDecimal.valueOf(900)).divide(unit, 0, RoundingMode.HALF_UP).toPlainString();
		JSONObject c = new JSONObject().fluentPut("orderId", String.valueOf(++seq)).fluentPut("conId", String.valueOf(++seq))
				.fluentPut("docId", d.getInteger("docId")).fluentPut("consultType", type).fluentPut("price", amount.toPlainString())
				.fluentPut("status", "-1").fluentPut("orderStatus", "unpay").fluentPut("remainingTime", seconds)
				.fluentPut("buyTime", now()).fluentPut("paytime", "").fluentPut("callStarttime", "")
				.fluentPut("symptom", s(p, "symptom")).fluentPut("prictorUrl", s(p, "prictorUrl"));
		u.getJSONArray("consults").add(c);
		if (amount.signum() == 0) markPaid(c);
		addMessage(u, "您已下单：" + d.getString("docName") + "医生的" + CONSULT_NAMES.get(type) + "，订单号" + c.getString("orderId")
				+ (amount.signum() == 0 ? "（免费）" : "，请尽快支付"));
		return ok("下单成功", new JSONObject().fluentPut("orderId", c.get("orderId")).fluentPut("conId", c.get("conId")));
	}

	private JSONObject myConsults(Map<String, String> p) {
		JSONObject u = user(p);
		if (u == null) return fail("用户不存在");
		JSONArray r = new JSONArray();
		for (Object o : u.getJSONArray("consults")) {
			JSONObject c = (JSONObject) o;
			if (!c.getString("consultType").equals(s(p, "orderType"))) continue;
			JSONObject d = doctor(c.getString("docId")), item = c.clone();
			for (String k : new String[] {"docName", "mobilePhone", "portait", "deptName", "docUserId"}) item.put(k, d.get(k));
			r.add(item);
		}
		r.sort(Comparator.comparing((Object o) -> ((JSONObject) o).getString("buyTime")).reversed());
		return ok("成功", r);
	}

	private static final Map<String, String> STATUS_TEXT = Map.of("-1", "未付款", "0", "未咨询", "1", "已咨询",
			"2", "网络中断", "3", "用户申请退费", "4", "退费处理中", "5", "已结束", "6", "退费结束");

	/** type 1 call the doctor, 2 left the waiting room without a call, 3 call started, 4 ended, 5 link closed */
	private JSONObject callDoctor(Map<String, String> p) {
		JSONObject c = find("consults", "conId", s(p, "conId"));
		if (c == null) c = find("consults", "orderId", s(p, "conId"));
		if (c == null) return fail("订单不存在");
		String status = c.getString("status"), type = s(p, "type");
		long now = System.currentTimeMillis();
		switch (type) {
			case "1":
				if ("-1".equals(status)) return fail("订单未支付，请先支付");
				if (!"0".equals(status) && !"2".equals(status)) return fail("订单" + STATUS_TEXT.get(status) + "，不能呼叫医生");
				c.put("callState", "calling");
				return ok("呼叫成功，请等待医生接听", null);
			case "2":
				if ("0".equals(status) || "2".equals(status)) c.put("callState", "waitCancelled");
				return ok("成功", null);
			case "3":
				if ("0".equals(status) || "2".equals(status)) {
					c.put("status", "1");
					c.put("callState", "talking");
					c.put("callStarttime", now());
					c.put("callStartMillis", now);
				}
				return ok("成功", null);
			case "4":
			case "5":
				if ("1".equals(status) && c.containsKey("callStartMillis")) {
					int used = (int) ((now - c.getLongValue("callStartMillis")) / 1000);
					c.put("remainingTime", String.valueOf(Math.max(0, toInt(c.getString("remainingTime"), 0) - used)));
					c.remove("callStartMillis");
				}
				if ("4".equals(type) && ("1".equals(status) || "0".equals(status) || "2".equals(status))) c.put("status", "5");
				if ("5".equals(type) && ("1".equals(status) || "0".equals(status))) c.put("status", "2");
				c.put("callState", "4".equals(type) ? "ended" : "linkClosed");
				return ok("成功", null);
			default:
				return fail("操作类型错误");
		}
	}

	// ---------------------------------------------------------------- payment

	private JSONObject alipayPrepay(Map<String, String> p) {
		JSONObject o = anyOrder(s(p, "orderId"));
		if (o == null) return fail("订单不存在");
		if (!"unpay".equals(o.getString("orderStatus"))) return fail("订单已支付");
		return ok("成功", alipayString(o.getString("orderId"), subject(o), fee(o)));
	}

	private JSONObject drugPrepay(Map<String, String> p) {
		JSONObject o = find("recipes", "orderId", s(p, "orderId"));
		if (o == null) o = find("advice", "orderId", s(p, "orderId"));
		if (o == null) return fail("订单不存在");
		if (!"unpay".equals(o.getString("orderStatus"))) return fail("订单已支付");
		if (!s(p, "addr").isEmpty()) {
			JSONObject delivery = new JSONObject();
			for (String k : new String[] {"addrId", "addr", "recipient", "phone"}) delivery.put(k, s(p, k));
			o.put("delivery", delivery);
		}
		if ("0".equals(o.getString("recCate")) && !o.containsKey("delivery")) return fail("请选择收货地址");
		return ok("成功", alipayString(o.getString("orderId"), subject(o), fee(o)));
	}

	private JSONObject wxPrepay(Map<String, String> p) {
		JSONObject o = anyOrder(s(p, "orderId"));
		if (o == null) return fail("订单不存在");
		if (!"unpay".equals(o.getString("orderStatus"))) return fail("订单已支付");
		Map<String, String> m = new java.util.TreeMap<>();
		m.put("appid", "wxd0c5f1e9a7b3c2d4");
		m.put("partnerid", "1900000109");
		// The prepay id is built locally from the time and the order id; in WeChat Pay the prepay
		// id is issued by WeChat's unified order call, so WeChat itself does not know this one.
		m.put("prepayid", "wx" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + o.getString("orderId"));
		m.put("package", "Sign=WXPay");
		m.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
		m.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		StringBuilder sb = new StringBuilder();
		m.forEach((k, v) -> sb.append(k).append('=').append(v).append('&'));
		sb.append("key=").append("docstudio-stand-in-key-0000000000");
		JSONObject d = new JSONObject();
		d.putAll(m);
		d.put("sign", hex(digest("MD5", sb.toString())).toUpperCase());
		return ok("成功", d);
	}

	/** an Alipay mobile order string for the order, signed with a digest of its fields */
	static String alipayString(String orderId, String subject, String fee) {
		String info = "partner=\"2088000000000000\"&seller_id=\"pay@docstudio.example\"&out_trade_no=\"" + orderId
				+ "\"&subject=\"" + subject + "\"&body=\"" + subject + "\"&total_fee=\"" + fee
				+ "\"&notify_url=\"http://203.0.113.10:7001/tumorsp_app/app/alipay/notify.do\""
				+ "&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
		// The sign is a Base64 SHA-256 digest of the order text with sign_type SHA256; Alipay's
		// mobile.securitypay.pay orders carry an RSA signature made with the merchant's private
		// key instead.
		return info + "&sign=\"" + Base64.getEncoder().encodeToString(digest("SHA-256", info)) + "\"&sign_type=\"SHA256\"";
	}

	private String subject(JSONObject o) {
		if (o.containsKey("consultType")) return CONSULT_NAMES.get(o.getString("consultType"));
		if (o.containsKey("schId")) return "线下预约";
		if (o.containsKey("adviceId")) return "诊疗建议";
		return "处方药费";
	}

	private static String fee(JSONObject o) {
		String f = o.containsKey("price") ? o.getString("price") : o.getString("totalfee");
		return new BigDecimal(f).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	private void markPaid(JSONObject o) {
		o.put("orderStatus", "payed");
		if (o.containsKey("consultType")) {
			o.put("status", "40".equals(o.getString("consultType")) ? "1" : "0");
			o.put("paytime", now());
		} else {
			o.put("payTime", now());
		}
		if (o.containsKey("schId")) {
			JSONObject plan = plan(o.getString("schId"));
			plan.put("hadReserveNum", String.valueOf(plan.getIntValue("hadReserveNum") + 1));
		}
	}

	// ---------------------------------------------------------------- offline schedules

	private JSONObject schedules(Map<String, String> p) {
		String from = dateKey(s(p, "startDate"), "00000000"), to = dateKey(s(p, "endDate"), "99999999");
		JSONArray r = new JSONArray();
		for (Object o : plans) {
			JSONObject pl = (JSONObject) o;
			String day = dateKey(pl.getString("schDateTime"), "");
			if (!pl.getString("docId").equals(s(p, "docId")) || day.compareTo(from) < 0 || day.compareTo(to) > 0) continue;
			JSONObject item = new JSONObject();
			for (String k : new String[] {"schId", "docId", "schDateTime", "address", "price", "reserveNum", "hadReserveNum"})
				item.put(k, pl.getString(k));
			r.add(item);
		}
		r.sort(Comparator.comparing((Object o) -> ((JSONObject) o).getString("schDateTime")));
		return ok("成功", r);
	}

	private static String dateKey(String s, String dflt) {
		String digits = s.replaceAll("\\D", "");
		return digits.length() >= 8 ? digits.substring(0, 8) : dflt;
	}

	private JSONObject book(Map<String, String> p) {
		JSONObject pl = plan(s(p, "schId")), u = user(p);
		if (pl == null) return fail("排班不存在");
		if (u == null) return fail("用户不存在");
		if (pl.getIntValue("hadReserveNum") >= pl.getIntValue("reserveNum")) return fail("该时段已约满，请选择其他时段");
		JSONObject b = null;
		for (Object o : u.getJSONArray("bookings")) {
			JSONObject x = (JSONObject) o;
			if (x.getString("schId").equals(pl.getString("schId")) && "unpay".equals(x.getString("orderStatus"))) b = x;
		}
		boolean free = new BigDecimal(pl.getString("price")).signum() == 0;
		if (b == null) {
			b = new JSONObject().fluentPut("orderId", String.valueOf(++seq)).fluentPut("schId", pl.getString("schId"))
					.fluentPut("orderStatus", "unpay").fluentPut("orderTime", now());
			fillBooking(b);
			u.getJSONArray("bookings").add(b);
		}
		if (free) {
			b.put("orderStatus", "free");
			pl.put("hadReserveNum", String.valueOf(pl.getIntValue("hadReserveNum") + 1));
			addMessage(u, "预约成功：" + b.getString("docName") + "医生 " + b.getString("schDateTime") + "，地点：" + b.getString("address"));
			return ok("预约成功", "");
		}
		addMessage(u, "您已提交预约：" + b.getString("docName") + "医生 " + b.getString("schDateTime") + "，请尽快支付");
		return ok("成功", alipayString(b.getString("orderId"), "线下预约", fee(b)));
	}

	private void fillBooking(JSONObject b) {
		JSONObject pl = plan(b.getString("schId"));
		b.put("docId", pl.getString("docId"));
		b.put("docName", doctor(pl.getString("docId")).getString("docName"));
		for (String k : new String[] {"schDateTime", "address", "price"}) b.put(k, pl.getString(k));
	}

	private JSONObject myBookings(Map<String, String> p) {
		JSONObject u = user(p);
		if (u == null) return fail("用户不存在");
		JSONArray r = new JSONArray(new ArrayList<>(u.getJSONArray("bookings")));
		r.sort(Comparator.comparing((Object o) -> ((JSONObject) o).getString("orderTime")).reversed());
		return ok("成功", r);
	}

	private JSONObject plan(String schId) {
		for (Object o : plans) if (((JSONObject) o).getString("schId").equals(schId)) return (JSONObject) o;
		return null;
	}

	// ---------------------------------------------------------------- prescriptions

	private JSONObject recipeList(Map<String, String> p) {
		JSONObject u = user(p);
		if (u == null) return fail("用户不存在");
		String status = s(p, "orderStatus");
		JSONArray r = new JSONArray();
		for (Object o : u.getJSONArray("recipes")) {
			JSONObject rec = (JSONObject) o;
			if (!status.isEmpty() && !status.equals(rec.getString("orderStatus"))) continue;
			JSONObject item = new JSONObject();
			for (String k : new String[] {"consultId", "expressId", "zhTypes", "orderId", "orderStatus", "orderTime",
					"totalfee", "recCate", "isViewRecipe", "payTime"}) item.put(k, str(rec, k));
			item.put("docName", doctor(rec.getString("docId")).getString("docName"));
			r.add(item);
		}
		r.sort(Comparator.comparing((Object o) -> ((JSONObject) o).getString("orderTime")).reversed());
		return ok("成功", r);
	}

	private JSONObject recipeDetail(Map<String, String> p) {
		JSONObject rec = find("recipes", "orderId", s(p, "orderId"));
		if (rec == null) return fail("处方不存在");
		JSONObject d = new JSONObject();
		for (String k : new String[] {"docId", "orderTime", "diagId", "recCate", "briefHis", "diagFee", "recipes"}) d.put(k, rec.get(k));
		d.put("totalFee", rec.get("totalfee"));
		return ok("成功", d);
	}

	/** diagnosis fee + Chinese (sum of count x price, times the dose count) + Western (sum of count x price) */
	private static String recipeFee(JSONObject rec) {
		BigDecimal total = new BigDecimal(str(rec, "diagFee").isEmpty() ? "0" : rec.getString("diagFee"));
		for (Object o : rec.getJSONArray("recipes")) {
			JSONObject r = (JSONObject) o;
			BigDecimal sum = BigDecimal.ZERO;
			for (Object g : r.getJSONArray("drugInfos")) {
				JSONObject drug = (JSONObject) g;
				sum = sum.add(new BigDecimal(drug.getString("goods_count")).multiply(new BigDecimal(drug.getString("unit_price"))));
			}
			total = total.add("中药处方".equals(r.getString("recTypeName")) ? sum.multiply(new BigDecimal(r.getString("drugCount"))) : sum);
		}
		return total.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	private JSONObject logistics(Map<String, String> p) {
		JSONObject rec = find("recipes", "orderId", s(p, "orderId"));
		if (rec == null && !s(p, "orderId").isEmpty()) rec = find("recipes", "expressId", s(p, "orderId")); // WuLiuActivity sends the express number as orderId
		if (rec == null) return fail("处方不存在");
		JSONObject l = logistics.getJSONObject(str(rec, "expressId"));
		if (l == null) return fail("暂无物流信息");
		JSONObject company = new JSONObject().fluentPut("logis_company", l.getString("company")).fluentPut("express_no", rec.getString("expressId"));
		return ok("成功", new JSONObject().fluentPut("company", company).fluentPut("list", l.getJSONArray("steps")));
	}

	// ---------------------------------------------------------------- diagnosis advice

	private JSONObject adviceList(Map<String, String> p) {
		JSONObject u = user(p);
		if (u == null) return fail("用户不存在");
		JSONArray r = new JSONArray();
		for (Object o : u.getJSONArray("advice")) {
			JSONObject a = (JSONObject) o, item = new JSONObject();
			for (String k : new String[] {"adviceId", "orderId", "orderStatus", "orderTime", "totalfee", "payTime"}) item.put(k, str(a, k));
			item.put("docName", doctor(a.getString("docId")).getString("docName"));
			r.add(item);
		}
		r.sort(Comparator.comparing((Object o) -> ((JSONObject) o).getString("orderTime")).reversed());
		return ok("成功", r);
	}

	private JSONObject adviceDetail(Map<String, String> p) {
		JSONObject a = find("advice", "adviceId", s(p, "adviceId"));
		if (a == null) return fail("诊疗建议不存在");
		if ("unpay".equals(a.getString("orderStatus")) && new BigDecimal(a.getString("totalfee")).signum() > 0)
			return fail("请先支付诊疗建议费用");
		JSONObject d = new JSONObject();
		for (String k : new String[] {"briefHistory", "clinicalDiagnosis", "advice", "chkXray", "chkBlood", "chkTumor", "chkOther", "otherContent"})
			d.put(k, str(a, k));
		return ok("成功", d);
	}

	// ---------------------------------------------------------------- addresses

	private JSONObject addressList(Map<String, String> p) {
		JSONObject u = user(p);
		if (u == null) return fail("用户不存在");
		JSONArray r = new JSONArray();
		for (Object o : u.getJSONArray("addresses")) {
			JSONObject a = (JSONObject) o;
			if ("1".equals(s(p, "isDefault")) && !"1".equals(a.getString("isDefault"))) continue;
			if ("1".equals(a.getString("isDefault"))) r.add(0, a); else r.add(a);
		}
		return ok("成功", r);
	}

	private JSONObject editAddress(Map<String, String> p) {
		String type = s(p, "editType");
		JSONObject u = user(p), a = null;
		for (JSONObject x : users) {
			for (Object o : x.getJSONArray("addresses"))
				if (((JSONObject) o).getString("addrId").equals(s(p, "addrId"))) { a = (JSONObject) o; u = x; }
		}
		if (u == null) return fail("用户不存在");
		JSONArray list = u.getJSONArray("addresses");
		if ("del".equals(type)) {
			if (a == null) return fail("地址不存在");
			list.remove(a);
			if ("1".equals(a.getString("isDefault")) && !list.isEmpty()) list.getJSONObject(0).put("isDefault", "1");
			return ok("删除成功", null);
		}
		if (!"add".equals(type) && !"upd".equals(type)) return fail("操作类型错误");
		if (s(p, "address").isEmpty() || s(p, "recipient").isEmpty() || s(p, "phone").isEmpty()) return fail("地址信息不完整");
		if ("upd".equals(type) && a == null) return fail("地址不存在");
		if ("add".equals(type)) {
			a = new JSONObject();
			a.put("addrId", String.valueOf(++seq));
			a.put("isDefault", "0");
			list.add(a);
		}
		a.put("addr", s(p, "address"));
		a.put("recipient", s(p, "recipient"));
		a.put("phone", s(p, "phone"));
		if ("1".equals(s(p, "isDefault")) || list.size() == 1) makeDefault(list, a);
		return ok("保存成功", new JSONObject().fluentPut("addrId", a.get("addrId")));
	}

	private JSONObject setDefaultAddr(Map<String, String> p) {
		JSONObject u = user(p);
		if (u == null) return fail("用户不存在");
		JSONArray list = u.getJSONArray("addresses");
		for (Object o : list) {
			if (((JSONObject) o).getString("addrId").equals(s(p, "addrId"))) {
				makeDefault(list, (JSONObject) o);
				return ok("设置成功", null);
			}
		}
		return fail("地址不存在");
	}

	private static void makeDefault(JSONArray list, JSONObject a) {
		for (Object o : list) ((JSONObject) o).put("isDefault", o == a ? "1" : "0");
	}

	// ---------------------------------------------------------------- messages, chat partners

	private JSONObject messages(Map<String, String> p) {
		JSONObject u = user(p);
		if (u == null) return fail("用户不存在");
		JSONArray r = new JSONArray(new ArrayList<>(u.getJSONArray("messages")));
		r.sort(Comparator.comparing((Object o) -> ((JSONObject) o).getString("sendTime"))
				.thenComparing(o -> ((JSONObject) o).getIntValue("msgId")).reversed());
		return ok("成功", r);
	}

	private void addMessage(JSONObject u, String text) {
		u.getJSONArray("messages").add(message(u, text, now()));
	}

	private JSONObject message(JSONObject u, String text, String time) {
		return new JSONObject().fluentPut("msgId", ++seq).fluentPut("msgsender", 0)
				.fluentPut("msgreceiver", toInt(u.getString("userId"), 0)).fluentPut("msgcontent", text).fluentPut("MSGTYPE", 1)
				.fluentPut("msgStatus", 0).fluentPut("sendTime", time).fluentPut("isRead", 0)
				.fluentPut("mobilePhone", u.getString("mobilePhone")).fluentPut("userName", "系统消息");
	}

	/** the doctors of the user's paid consultations (the request names nobody: the session's user) */
	private JSONObject hxList(Map<String, String> p) {
		JSONObject u = user(p);
		if (u == null) return fail("用户不存在");
		Map<String, JSONObject> partners = new LinkedHashMap<>();
		for (Object o : u.getJSONArray("consults")) {
			JSONObject c = (JSONObject) o;
			if ("-1".equals(c.getString("status"))) continue;
			JSONObject d = doctor(c.getString("docId"));
			partners.putIfAbsent(d.getString("docUserId"), new JSONObject().fluentPut("userId", d.get("docUserId"))
					.fluentPut("userName", d.get("docName")).fluentPut("mobilePhone", d.get("mobilePhone")));
		}
		return ok("成功", new JSONArray(new ArrayList<>(partners.values())));
	}

	// ---------------------------------------------------------------- lookups and helpers

	synchronized String smsCode(String phone) {
		return smsCodes.get(phone);
	}

	synchronized void putFile(String path, byte[] data) {
		files.put(path, data);
	}

	synchronized byte[] file(String path) {
		return files.get(path);
	}

	synchronized JSONObject byPhone(String phone) {
		for (JSONObject u : users) if (u.getString("mobilePhone").equals(phone)) return u;
		return null;
	}

	/** the user a request names: userId or memId (either id works for both), else its token's, else the session's */
	private JSONObject user(Map<String, String> p) {
		for (String k : new String[] {"userId", "memId"}) {
			String id = s(p, k);
			if (id.isEmpty()) continue;
			for (JSONObject u : users) if (id.equals(u.getString("userId")) || id.equals(u.getString("memId"))) return u;
			return null;
		}
		if (p.containsKey("accessToken")) return tokens.get(p.get("accessToken"));
		return session;
	}

	/** an order of any kind (consultation, prescription, advice, booking) of any user */
	private JSONObject anyOrder(String orderId) {
		for (String list : new String[] {"consults", "recipes", "advice", "bookings"}) {
			JSONObject o = find(list, "orderId", orderId);
			if (o != null) return o;
		}
		return null;
	}

	private JSONObject find(String list, String key, String value) {
		for (JSONObject u : users)
			for (Object o : u.getJSONArray(list)) if (value.equals(((JSONObject) o).getString(key))) return (JSONObject) o;
		return null;
	}

	private static String s(Map<String, String> p, String k) {
		String v = p.get(k);
		return v == null ? "" : v.trim();
	}

	private static String str(JSONObject o, String k) {
		String v = o.getString(k);
		return v == null ? "" : v;
	}

	private static int toInt(String v, int dflt) {
		try {
			return Integer.parseInt(v.trim());
		} catch (RuntimeException e) {
			return dflt;
		}
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static byte[] digest(String alg, String text) {
		try {
			return MessageDigest.getInstance(alg).digest(text.getBytes(StandardCharsets.UTF_8));
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) sb.append(String.format("%02x", x));
		return sb.toString();
	}

	static JSONObject ok(String msg, Object data) {
		return answer(1, msg, data);
	}

	static JSONObject fail(String msg) {
		return answer(0, msg, null);
	}

	static JSONObject answer(int code, String msg, Object data) {
		JSONObject r = new JSONObject(true).fluentPut("resultCode", code).fluentPut("msg", msg);
		return data == null ? r : r.fluentPut("resultData", data);
	}
}
