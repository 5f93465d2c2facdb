// Stands in for the app's back end at https://enterprise.example/ (Api.java): a small working
// server on a loopback port that keeps its data in memory and computes every answer from what the
// app sent. It "sends" a sign-up SMS code by printing it to standard output and checks it at
// sign-up. The purchase part is a billing stand-in that never reports a payment.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class BackendServer {

    private static final String SESSION_COOKIE = "SESSION";
    private static final String ELECTRONIC = "026";
    private static final BigDecimal HUNDRED = new BigDecimal("100");
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final HttpServer server;
    private final String baseUrl;
    /** What a new company starts with: default tax rate, stock and goods (backend/company.json). */
    private final JSONObject defaults = readResource("backend/company.json");
    /** Plans, promotion codes and the partner id of the billing stand-in (backend/plans.json). */
    private final JSONObject plans = readResource("backend/plans.json");

    private final Map<String, Company> companies = new LinkedHashMap<>();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> authCodes = new HashMap<>();
    private final Map<String, User> sessions = new HashMap<>();
    private final Map<String, Invoice> invoices = new LinkedHashMap<>();
    private final Map<String, JSONObject> orders = new LinkedHashMap<>();
    private final List<JSONObject> loginLogs = new ArrayList<>();
    private final Random random = new Random();
    private int issuedCount;

    private static class Company {
        String code;
        String name;
        String taxNum;
        String province;
        String provinceNo;
        String deviceNum;
        String projectName;
        String coreBoardNum;
        String defaultGoods;
        String taxRate;
        String billCompanyId;
        String userKp;
        String userSk = "";
        String userFh = "";
        boolean activated;
        int dzfp;
        int ptfp;
        int zyfp;
        List<JSONObject> goods = new ArrayList<>();
    }

    private static class User {
        String id;
        String phone;
        String password;
        String companyCode;
    }

    private static class Invoice {
        String token;
        String companyCode;
        LocalDateTime endTime;
        String remark;
        JSONArray lines;
        BigDecimal sumPrice;
        BigDecimal sumTax;
        int creatResult;
        String billNum = "";
        String buyer = "";
        String creatDate = "";
    }

    private static class Request {
        String method;
        String path;
        Map<String, String> query;
        String body;
        String session;
        String companyCodeHeader;
    }

    private static class Reply {
        final int code;
        final String body;
        String cookie;

        Reply(int code, Object json) {
            this.code = code;
            this.body = JSON.toJSONString(json);
        }
    }

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on 127.0.0.1 at the given port (0 = a free port). */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    /** The base URL the app is given, e.g. "http://127.0.0.1:8080/". */
    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        System.out.println(start(port).baseUrl());
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request req = readRequest(exchange);
            synchronized (this) {
                reply = route(req);
            }
        } catch (JSONException | NumberFormatException e) {
            reply = new Reply(400, result(false, "请求格式有误: " + e.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = new Reply(500, result(false, "服务器错误: " + e));
        }
        byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        if (reply.cookie != null) {
            exchange.getResponseHeaders().add("Set-Cookie", reply.cookie);
        }
        exchange.sendResponseHeaders(reply.code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Request readRequest(HttpExchange exchange) throws IOException {
        Request req = new Request();
        req.method = exchange.getRequestMethod();
        req.path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        req.query = parseQuery(exchange.getRequestURI().getRawQuery());
        req.body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).trim();
        req.companyCodeHeader = exchange.getRequestHeaders().getFirst("companyCode");
        List<String> cookies = exchange.getRequestHeaders().get("Cookie");
        if (cookies != null) {
            for (String header : cookies) {
                for (String cookie : header.split(";")) {
                    String[] pair = cookie.trim().split("=", 2);
                    if (pair.length == 2 && pair[0].equals(SESSION_COOKIE)) {
                        req.session = pair[1];
                    }
                }
            }
        }
        return req;
    }

    private Reply route(Request req) {
        switch (req.method + " " + req.path) {
            case "POST app/invoice/authcode":
                return authCode(req);
            case "POST app/invoice/register":
                return register(req);
            case "POST api/invoice/fpyinsert":
                return activate(req);
            case "POST login":
                return login(req);
            case "POST app/invoice/loginlog":
                return loginLog(req);
            case "GET billInvoiceSelf/selectBase":
                return selectBase(req);
            case "POST billInvoiceSelf/saveBaseKaiPiaoRen":
                return saveBase(req);
            case "GET billInvoiceSelf/goodsList":
                return goodsList(req);
            case "POST app/invoice/getgoodslist":
                return defaultGoods(req);
            case "POST billInvoiceSelf/savetTBillInvoiceSelf":
                return saveInvoiceSelf(req);
            case "POST billInvoiceSelf/savetTBillInvoiceSelfGoods":
                return saveInvoiceGoods(req);
            case "POST api/invoice/alreadyInvoicedList":
                return invoiceList(req);
            case "POST index/info":
                return indexInfo(req);
            case "GET invoice/getGPXX":
                return stock(req);
            case "GET invoice/getSbState":
                return deviceState(req);
            case "GET invoice/getGoodsInfo":
                return deviceGoods(req);
            case "GET mini/app/mode":
                return appMode(req);
            case "POST recommend/mini/add":
                return addOrder(req);
            case "GET recommend/findYHM":
                return promotionCode(req);
            case "GET wx-pay":
                return wxPay(req);
            default:
                if (req.method.equals("GET") && req.path.startsWith("claim/")) {
                    return claim(req, req.path.substring("claim/".length()));
                }
                return new Reply(404, result(false, "没有这个接口: " + req.method + " /" + req.path));
        }
    }

    // ---- registration, activation, sign-in ----

    private Reply authCode(Request req) {
        String phone = plainBody(req);
        if (!phone.matches("1\\d{10}")) {
            return ok(code(1, "手机号码格式不正确"));
        }
        String code = String.format("%06d", random.nextInt(1000000));
        authCodes.put(phone, code);
        // The "SMS": the code goes to standard output, never into the answer.
        System.out.println("[SMS " + phone + "] 验证码：" + code);
        return ok(code(0, "验证码已发送"));
    }

    private Reply register(Request req) {
        JSONObject body = bodyObject(req);
        String missing = firstMissing(body, "companyName", "nsrsbh", "province", "phone", "password");
        if (missing == null && "1".equals(body.getString("ifgd"))) {
            missing = firstMissing(body, "sbbh", "xmmc", "hxbbh", "defaultGoods", "kpr");
        }
        if (missing != null) {
            return ok(code(1, "缺少注册信息: " + missing));
        }
        String phone = body.getString("phone");
        if (!authCodes.containsKey(phone)) {
            return ok(code(1, "请先获取验证码"));
        }
        if (!authCodes.get(phone).equals(body.getString("authCode"))) {
            return ok(code(1, "验证码错误"));
        }
        if (users.containsKey(phone)) {
            return ok(code(1, "该手机号已注册"));
        }
        Company c = new Company();
        c.code = String.valueOf(100001 + companies.size());
        c.billCompanyId = String.valueOf(companies.size() + 1);
        c.name = body.getString("companyName");
        c.taxNum = body.getString("nsrsbh");
        c.province = body.getString("province");
        c.provinceNo = body.getString("provinceno");
        c.deviceNum = isEmpty(body.getString("sbbh")) ? text(body.getString("jsbh")) : body.getString("sbbh");
        c.projectName = body.getString("xmmc");
        c.coreBoardNum = body.getString("hxbbh");
        c.defaultGoods = body.getString("defaultGoods");
        c.userKp = text(body.getString("kpr"));
        c.taxRate = defaults.getString("defaultTaxRate");
        JSONObject stock = defaults.getJSONObject("stock");
        c.dzfp = stock.getIntValue("dzfp");
        c.ptfp = stock.getIntValue("ptfp");
        c.zyfp = stock.getIntValue("zyfp");
        if (!isEmpty(c.defaultGoods)) {
            c.goods.add(goods(c.defaultGoods, defaults.getString("defaultGoodsPrice"), c.taxRate));
        }
        for (int i = 0; i < defaults.getJSONArray("goods").size(); i++) {
            JSONObject g = defaults.getJSONArray("goods").getJSONObject(i);
            c.goods.add(goods(g.getString("goodsName"), g.getString("goodsPrice"), g.getString("taxRate")));
        }
        companies.put(c.code, c);

        User user = new User();
        user.id = String.valueOf(users.size() + 1);
        user.phone = phone;
        user.password = body.getString("password");
        user.companyCode = c.code;
        users.put(phone, user);
        return ok(code(0, c.code));
    }

    private Reply activate(Request req) {
        Company c = companies.get(bodyObject(req).getString("companyCode"));
        if (c == null) {
            return ok(result(false, "企业不存在"));
        }
        boolean already = c.activated;
        c.activated = true;
        return ok(result(true, already ? "该企业已激活" : "激活成功"));
    }

    private Reply login(Request req) {
        JSONObject body = bodyObject(req);
        String account = body.getString("phone");
        if (isEmpty(account)) {
            account = body.getString("username");
        }
        if (isEmpty(account)) {
            account = body.getString("account");
        }
        String password = body.getString("password");
        if (isEmpty(account) || isEmpty(password)) {
            return ok(result(false, "请输入账号和密码"));
        }
        User user = users.get(account);
        if (user == null) {
            return ok(result(false, "账号不存在"));
        }
        if (!user.password.equals(password)) {
            return ok(result(false, "密码错误"));
        }
        Company c = companies.get(user.companyCode);
        if (!c.activated) {
            return ok(result(false, "该账号尚未激活"));
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, user);
        JSONObject data = new JSONObject(true);
        data.put("companyCode", c.code);
        data.put("companyName", c.name);
        data.put("userId", user.id);
        data.put("phone", user.phone);
        Reply reply = ok(result(true, "登录成功").fluentPut("data", data));
        reply.cookie = SESSION_COOKIE + "=" + token + "; Path=/; HttpOnly";
        return reply;
    }

    private Reply loginLog(Request req) {
        JSONObject body = bodyObject(req);
        Company c = companies.get(body.getString("companyCode"));
        if (c == null) {
            return ok(result(false, "企业不存在"));
        }
        JSONObject log = new JSONObject(true);
        log.put("companyCode", c.code);
        log.put("phone", body.getString("phone"));
        log.put("loginTime", LocalDateTime.now().format(DATE_TIME));
        loginLogs.add(log);
        return ok(result(true, "已记录登录日志").fluentPut("data", log));
    }

    // ---- issuer record and goods ----

    private Reply selectBase(Request req) {
        Company c = companies.get(req.query.get("companyCode"));
        if (c == null) {
            return ok(result(false, "企业不存在"));
        }
        JSONObject data = new JSONObject(true);
        data.put("billCompanyId", c.billCompanyId);
        data.put("userSk", c.userSk);
        data.put("userFh", c.userFh);
        data.put("userKp", c.userKp);
        data.put("deviceNum", c.deviceNum);
        data.put("companyName", c.name);
        data.put("companyTaxNum", c.taxNum);
        return ok(result(true, "").fluentPut("data", data));
    }

    private Reply saveBase(Request req) {
        JSONObject body = bodyObject(req);
        Company c = companies.get(body.getString("companyCode"));
        if (c == null) {
            return ok(result(false, "企业不存在"));
        }
        String billCompanyId = body.getString("billCompanyId");
        if (!isEmpty(billCompanyId) && !billCompanyId.equals(c.billCompanyId)) {
            return ok(result(false, "开票信息与企业不符"));
        }
        if (isEmpty(body.getString("userKp"))) {
            return ok(result(false, "开票人不可为空"));
        }
        c.userKp = body.getString("userKp");
        c.userSk = text(body.getString("userSk"));
        c.userFh = text(body.getString("userFh"));
        return ok(result(true, "保存成功"));
    }

    private Reply goodsList(Request req) {
        Company c = companies.get(req.query.get("companyCode"));
        if (c == null) {
            return ok(result(false, "企业不存在"));
        }
        return ok(result(true, "").fluentPut("data", new JSONArray(new ArrayList<Object>(c.goods))));
    }

    /** The default goods as a bare array of {spmc, sl}; the company code is the whole body. */
    private Reply defaultGoods(Request req) {
        Company c = companies.get(plainBody(req));
        JSONArray array = new JSONArray();
        if (c != null && !isEmpty(c.defaultGoods)) {
            array.add(new JSONObject(true).fluentPut("spmc", c.defaultGoods).fluentPut("sl", c.taxRate));
        }
        return ok(array);
    }

    // ---- invoices ----

    /** One amount of the default goods, for the signed-in company. */
    private Reply saveInvoiceSelf(Request req) {
        User user = sessions.get(req.session);
        if (user == null) {
            return unauthorized();
        }
        JSONObject body = bodyObject(req);
        JSONArray lines = new JSONArray();
        lines.add(body);
        return saveInvoice(companies.get(user.companyCode), lines, body.getString("endTime"), body.getString("remark"), null);
    }

    /** A list of goods lines, for the company named in the body. */
    private Reply saveInvoiceGoods(Request req) {
        JSONObject body = bodyObject(req);
        Company c = companies.get(body.getString("companyCode"));
        if (c == null) {
            return ok(result(false, "企业不存在"));
        }
        JSONArray lines = body.getJSONArray("billDetails");
        if (lines == null || lines.isEmpty()) {
            return ok(result(false, "请选择开票商品"));
        }
        return saveInvoice(c, lines, body.getString("endTime"), body.getString("remark"), body.getString("goodsPrice"));
    }

    /**
     * Stores a pending invoice; the QR content is the link that lets a buyer claim it. A given
     * total must match the lines.
     */
    private Reply saveInvoice(Company c, JSONArray sentLines, String endTime, String remark, String total) {
        Invoice invoice = new Invoice();
        try {
            invoice.endTime = LocalDateTime.parse(text(endTime), DATE_TIME);
        } catch (DateTimeParseException e) {
            return ok(result(false, "开票截止日期有误"));
        }
        invoice.lines = new JSONArray();
        invoice.sumPrice = money(BigDecimal.ZERO);
        invoice.sumTax = money(BigDecimal.ZERO);
        for (int i = 0; i < sentLines.size(); i++) {
            JSONObject line = invoiceLine(sentLines.getJSONObject(i));
            if (line == null) {
                return ok(result(false, "商品信息有误"));
            }
            invoice.lines.add(line);
            invoice.sumPrice = invoice.sumPrice.add(new BigDecimal(line.getString("sumPrice")));
            invoice.sumTax = invoice.sumTax.add(new BigDecimal(line.getString("taxPrice")));
        }
        if (!isEmpty(total) && invoice.sumPrice.compareTo(new BigDecimal(total)) != 0) {
            return ok(result(false, "合计金额与商品明细不符"));
        }
        invoice.token = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        invoice.companyCode = c.code;
        invoice.remark = text(remark);
        invoices.put(invoice.token, invoice);
        return ok(result(true, "").fluentPut("data", baseUrl + "claim/" + invoice.token));
    }

    /** A stored goods line from one the app sent; the app sends the tax rate in percent. */
    private static JSONObject invoiceLine(JSONObject sent) {
        try {
            String name = sent.getString("goodsName");
            BigDecimal num = new BigDecimal(sent.getString("goodsNum"));
            BigDecimal price = new BigDecimal(sent.getString("goodsPrice"));
            BigDecimal rate = new BigDecimal(sent.getString("taxRate")).divide(HUNDRED);
            if (isEmpty(name) || num.signum() <= 0 || price.signum() <= 0 || rate.signum() < 0) {
                return null;
            }
            BigDecimal sumPrice = money(num.multiply(price));
            JSONObject line = new JSONObject(true);
            line.put("goodsName", name);
            line.put("goodsNum", num.stripTrailingZeros().toPlainString());
            line.put("goodsPrice", money(price).toPlainString());
            line.put("taxRate", rate.stripTrailingZeros().toPlainString());
            line.put("sumPrice", sumPrice.toPlainString());
            line.put("taxPrice", money(sumPrice.multiply(rate)).toPlainString());
            return line;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** GET claim/TOKEN?buyer=NAME: the buyer claims the invoice, which is then issued. */
    private Reply claim(Request req, String token) {
        Invoice invoice = invoices.get(token);
        if (invoice == null) {
            return new Reply(404, result(false, "发票不存在"));
        }
        Company c = companies.get(invoice.companyCode);
        if (invoice.creatResult == 1) {
            return ok(result(false, "该发票已被领取").fluentPut("data", row(invoice)));
        }
        if (LocalDateTime.now().isAfter(invoice.endTime)) {
            return ok(result(false, "已超过开票截止日期").fluentPut("data", row(invoice)));
        }
        String buyer = req.query.get("buyer");
        if (isEmpty(buyer)) {
            return ok(result(false, "请填写发票抬头 (buyer)").fluentPut("data", row(invoice)));
        }
        if (c.dzfp <= 0) {
            return ok(result(false, "电子发票余量不足").fluentPut("data", row(invoice)));
        }
        c.dzfp--;
        issuedCount++;
        invoice.creatResult = 1;
        invoice.buyer = buyer;
        invoice.billNum = String.format("%08d", issuedCount);
        invoice.creatDate = LocalDateTime.now().format(DATE_TIME);
        return ok(result(true, "开票成功").fluentPut("data", row(invoice)));
    }

    /** Issued invoices of the company in the companyCode header, filtered and paged. */
    private Reply invoiceList(Request req) {
        Company c = companies.get(req.companyCodeHeader);
        if (c == null) {
            return ok(result(false, "企业不存在"));
        }
        JSONObject body = bodyObject(req);
        String start = body.getString("startTime");
        String end = body.getString("endTime");
        String type = body.getString("billTypeCode");
        String number = body.getString("billNum");
        String buyer = body.getString("buyCompanyName");
        List<Invoice> found = new ArrayList<>();
        BigDecimal amount = money(BigDecimal.ZERO);
        for (Invoice invoice : issued(c)) {
            String day = invoice.creatDate.substring(0, 10);
            if ((isEmpty(start) || day.compareTo(start) >= 0)
                    && (isEmpty(end) || day.compareTo(end) <= 0)
                    && (isEmpty(type) || type.equals(ELECTRONIC))
                    && (isEmpty(number) || invoice.billNum.contains(number))
                    && (isEmpty(buyer) || invoice.buyer.contains(buyer))) {
                found.add(0, invoice);
                amount = amount.add(invoice.sumPrice).add(invoice.sumTax);
            }
        }
        int pageNum = Math.max(1, body.getIntValue("pageNum"));
        int pageSize = body.getIntValue("pageSize") > 0 ? body.getIntValue("pageSize") : 15;
        JSONArray list = new JSONArray();
        for (int i = (pageNum - 1) * pageSize; i < found.size() && i < pageNum * pageSize; i++) {
            list.add(row(found.get(i)));
        }
        JSONObject data = new JSONObject(true);
        data.put("total", found.size());
        data.put("pageNum", pageNum);
        data.put("pageSize", pageSize);
        data.put("list", list);
        return ok(result(true, amount.toPlainString()).fluentPut("data", data));
    }

    private JSONObject row(Invoice invoice) {
        Company c = companies.get(invoice.companyCode);
        JSONObject row = new JSONObject(true);
        row.put("buyCompanyName", invoice.buyer);
        row.put("billTypeCode", ELECTRONIC);
        row.put("creatDate", invoice.creatDate);
        row.put("creatResult", invoice.creatResult);
        row.put("oldBillNum", invoice.billNum);
        row.put("sumPrice", invoice.sumPrice.toPlainString());
        row.put("sumTax", invoice.sumTax.toPlainString());
        row.put("sumBillPrice", invoice.sumPrice.add(invoice.sumTax).toPlainString());
        row.put("endTime", invoice.endTime.format(DATE_TIME));
        row.put("remark", invoice.remark);
        row.put("saleCompanyName", c.name);
        row.put("saleCompanyTaxNum", c.taxNum);
        row.put("userKp", c.userKp);
        row.put("userSk", c.userSk);
        row.put("userFh", c.userFh);
        row.put("goodsList", invoice.lines);
        return row;
    }

    // ---- calls that identify the company by session ----

    private Reply indexInfo(Request req) {
        User user = sessions.get(req.session);
        if (user == null) {
            return unauthorized();
        }
        LocalDate today = LocalDate.now();
        Totals day = new Totals();
        Totals month = new Totals();
        Totals quarter = new Totals();
        for (Invoice invoice : issued(companies.get(user.companyCode))) {
            LocalDate date = LocalDateTime.parse(invoice.creatDate, DATE_TIME).toLocalDate();
            if (date.getYear() != today.getYear()) {
                continue;
            }
            if (date.equals(today)) {
                day.add(invoice);
            }
            if (date.getMonthValue() == today.getMonthValue()) {
                month.add(invoice);
            }
            if ((date.getMonthValue() - 1) / 3 == (today.getMonthValue() - 1) / 3) {
                quarter.add(invoice);
            }
        }
        JSONObject info = new JSONObject(true);
        day.put(info, "today");
        month.put(info, "mouth");
        quarter.put(info, "quarter");
        JSONObject data = new JSONObject(true).fluentPut("indexInfoOne", info);
        return ok(result(true, "").fluentPut("data", data));
    }

    private static class Totals {
        int count;
        BigDecimal sum = money(BigDecimal.ZERO);
        BigDecimal tax = money(BigDecimal.ZERO);

        void add(Invoice invoice) {
            count++;
            sum = sum.add(invoice.sumPrice);
            tax = tax.add(invoice.sumTax);
        }

        void put(JSONObject info, String prefix) {
            info.put(prefix + "Count", count);
            info.put(prefix + "TotalSum", sum.toPlainString());
            info.put(prefix + "Totaltax", tax.toPlainString());
        }
    }

    private Reply stock(Request req) {
        User user = sessions.get(req.session);
        if (user == null) {
            return unauthorized();
        }
        Company c = companies.get(user.companyCode);
        JSONObject data = new JSONObject(true);
        data.put("dzfp", c.dzfp);
        data.put("ptfp", c.ptfp);
        data.put("zyfp", c.zyfp);
        return ok(result(true, "").fluentPut("data", data));
    }

    /** The tax device counts as online when the company registered a device number. */
    private Reply deviceState(Request req) {
        User user = sessions.get(req.session);
        if (user == null) {
            return unauthorized();
        }
        Company c = companies.get(user.companyCode);
        boolean online = !isEmpty(c.deviceNum);
        return ok(result(online, online ? "设备在线" : "该设备不在线")
                .fluentPut("data", new JSONObject(true).fluentPut("deviceNum", c.deviceNum)));
    }

    private Reply deviceGoods(Request req) {
        User user = sessions.get(req.session);
        if (user == null) {
            return unauthorized();
        }
        JSONArray data = new JSONArray();
        for (JSONObject g : companies.get(user.companyCode).goods) {
            data.add(new JSONObject(true).fluentPut("spmc", g.getString("goodsName"))
                    .fluentPut("sl", g.getString("taxRate")));
        }
        return ok(result(true, "").fluentPut("data", data));
    }

    // ---- purchase (billing stand-in: nothing here ever reports a payment) ----

    private Reply appMode(Request req) {
        if (!plans.getString("appCode").equals(req.query.get("appCode"))) {
            return ok(result(false, "应用不存在").fluentPut("data", new JSONArray()));
        }
        return ok(result(true, "").fluentPut("data", plans.getJSONArray("plans")));
    }

    private Reply promotionCode(Request req) {
        if (plans.getString("appCode").equals(req.query.get("appCode"))) {
            JSONArray codes = plans.getJSONArray("promotionCodes");
            for (int i = 0; i < codes.size(); i++) {
                if (codes.getJSONObject(i).getString("code").equals(req.query.get("discounts"))) {
                    return ok(result(true, codes.getJSONObject(i).getString("discount")));
                }
            }
        }
        return ok(result(false, "优惠码无效"));
    }

    private Reply addOrder(Request req) {
        JSONObject body = bodyObject(req);
        BigDecimal price;
        try {
            price = money(new BigDecimal(body.getString("price")));
        } catch (RuntimeException e) {
            return ok(result(false, "订单金额有误"));
        }
        if (price.signum() <= 0 || isEmpty(body.getString("useDate"))) {
            return ok(result(false, "订单金额或期限有误"));
        }
        JSONObject order = new JSONObject(true);
        order.put("id", String.valueOf(10001 + orders.size()));
        order.put("price", price.toPlainString());
        order.put("useDate", body.getString("useDate"));
        order.put("appCode", body.getString("appCode"));
        order.put("paymentPay", body.getString("paymentPay"));
        order.put("companyCode", body.getString("companyCode"));
        order.put("userId", body.getString("userId"));
        order.put("userPhone", body.getString("userPhone"));
        order.put("creatDate", LocalDateTime.now().format(DATE_TIME));
        orders.put(order.getString("id"), order);
        JSONObject data = new JSONObject(true);
        data.put("id", order.getString("id"));
        data.put("price", order.getString("price"));
        data.put("useDate", order.getString("useDate"));
        return ok(result(true, "下单成功").fluentPut("data", data));
    }

    /** The fields the WeChat SDK's PayReq needs, computed from the order. */
    private Reply wxPay(Request req) {
        JSONObject order = orders.get(req.query.get("orderCode"));
        if (order == null) {
            return ok(result(false, "订单不存在"));
        }
        String total = req.query.get("totalMoney");
        if (isEmpty(total) || new BigDecimal(total).compareTo(new BigDecimal(order.getString("price"))) != 0) {
            return ok(result(false, "支付金额与订单不符"));
        }
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        JSONObject pay = new JSONObject(true);
        pay.put("appid", text(req.query.get("appId")));
        pay.put("partnerid", plans.getString("partnerId"));
        pay.put("prepayid", "wx" + md5(order.getString("id") + order.getString("price")
                + text(req.query.get("platformCode"))).substring(0, 30));
        pay.put("package", "Sign=WXPay");
        pay.put("noncestr", md5(order.getString("id") + timestamp));
        pay.put("timestamp", timestamp);
        pay.put("sign", md5("appid=" + pay.getString("appid") + "&noncestr=" + pay.getString("noncestr")
                + "&package=Sign=WXPay&partnerid=" + pay.getString("partnerid")
                + "&prepayid=" + pay.getString("prepayid") + "&timestamp=" + timestamp).toUpperCase());
        return ok(result(true, "").fluentPut("data", pay));
    }

    // ---- helpers ----

    private List<Invoice> issued(Company c) {
        List<Invoice> list = new ArrayList<>();
        for (Invoice invoice : invoices.values()) {
            if (invoice.companyCode.equals(c.code) && invoice.creatResult == 1) {
                list.add(invoice);
            }
        }
        return list;
    }

    private static JSONObject goods(String name, String price, String taxRate) {
        JSONObject g = new JSONObject(true);
        g.put("goodsName", name);
        g.put("goodsPrice", price);
        g.put("taxRate", taxRate);
        g.put("goodsNum", "1");
        return g;
    }

    private static JSONObject result(boolean status, String message) {
        return new JSONObject(true).fluentPut("status", status).fluentPut("message", message);
    }

    private static JSONObject code(int code, String message) {
        return new JSONObject(true).fluentPut("code", code).fluentPut("message", message);
    }

    private static Reply ok(Object json) {
        return new Reply(200, json);
    }

    private static Reply unauthorized() {
        return new Reply(401, result(false, "登录已失效，请重新登录").fluentPut("code", 401));
    }

    private static JSONObject bodyObject(Request req) {
        return req.body.isEmpty() ? new JSONObject() : JSON.parseObject(req.body);
    }

    /** A body that is one plain value; a JSON string ("...") is accepted too. */
    private static String plainBody(Request req) {
        return req.body.startsWith("\"") ? String.valueOf(JSON.parse(req.body)) : req.body;
    }

    private static String firstMissing(JSONObject body, String... keys) {
        for (String key : keys) {
            if (isEmpty(body.getString(key))) {
                return key;
            }
        }
        return null;
    }

    private static BigDecimal money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) {
            return query;
        }
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
        }
        return query;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static JSONObject readResource(String name) {
        try (InputStream in = BackendServer.class.getClassLoader().getResourceAsStream(name)) {
            if (in == null) {
                throw new IllegalStateException(name + " is not on the class path");
            }
            return JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
