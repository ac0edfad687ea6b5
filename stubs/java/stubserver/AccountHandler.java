// Stand-in for the app's backend: the paths that the account part's jobs call (sign-in, register, sign-out, the
// user's profile, picture and account, SMS codes and phone binding, VIP products, orders and records, tasks and
// their steps, sharing). Payment, VIP purchase and third-party sign-in are always answered unpaid/refused: an order
// is created but never paid.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Random;

public class AccountHandler implements Handler {

    /** code of a refused sign-in (wrong account or password) */
    static final int CODE_LOGIN_REFUSED = 821;
    /** code of a registration whose account is taken */
    static final int CODE_ACCOUNT_EXISTS = 820;
    /** code of a refused payment or third-party sign-in */
    static final int CODE_REFUSED = 403;
    /** the users signed in on a day (keys Data.today(uid)), the same set the shop's sign-in (ShopHandler) keeps */
    static final String SIGN_IN_MARKS = "shop_signin";
    /** the step each user reached in each award task (updateawardtask), by "<uid>:<taskid>" */
    static final String TASK_STEPS = "account_task_steps";
    /** the steps each user counted in each user task (reporttask), by "<uid>:<task>" ("<uid>:" for a task without a name) */
    static final String TASK_REPORTS = "account_task_reports";
    /** code of a phone number that is no mobile number */
    static final int CODE_BAD_PHONE = 410;
    /** code of a bind whose SMS code is not the one issued for the phone */
    static final int CODE_WRONG_SMS_CODE = 411;
    /** the SMS codes issued and not used yet: phone, code and their number (msgno) */
    static final String SMS_CODES = "account_smscodes";
    /** status of an order that was never paid */
    static final String ORDER_UNPAID = "1";

    /** payment channels offered for VIP and top-up: id and type (1 Alipay, 2 WeChat, 4 SMS, 10 QQ wallet) */
    private static final String[][] CHANNELS = {{"1", "1"}, {"2", "2"}, {"4", "4"}, {"10", "7"}};
    private static final Random RANDOM = new Random();

    @Override
    public boolean handle(Request request, Response response) throws IOException {
        Data data = Data.get();
        String path = request.path;
        if (path.endsWith("/comic/login") || path.endsWith("/comic/userlogin")) {
            JsonObject user = data.login(request.anyParam("postbox", "account", "email", "mobile"),
                    request.param("password"), "uid", "name", "phone", "email");
            if (user == null) {
                response.fail(CODE_LOGIN_REFUSED, "账号或密码错误");
            } else {
                response.ok(loginInfo(user));
            }
            return true;
        }
        if (path.endsWith("/comic/checkphone") || path.endsWith("/comic/checkphoneexists")) {
            JsonObject user = findAccount(data, request.anyParam("account", "phoneno", "mobile"));
            JsonObject info = new JsonObject();
            info.addProperty("isexist", user != null);
            info.addProperty("ispasswordset", user != null && Data.text(user, "password") != null);
            response.ok(info);
            return true;
        }
        if (path.endsWith("/comic/register")) {
            String email = request.anyParam("email", "postbox");
            String password = request.param("password");
            if (email == null || password == null) {
                response.fail(CODE_LOGIN_REFUSED, "账号或密码不能为空");
            } else if (findAccount(data, email) != null) {
                response.fail(CODE_ACCOUNT_EXISTS, "该邮箱已注册");
            } else {
                JsonObject user = new JsonObject();
                user.addProperty("email", email);
                user.addProperty("password", password);
                user.addProperty("screenname", request.param("screen_name", email.split("@")[0]));
                user.addProperty("profileimageurl", request.param("profile_image_url", ""));
                user.addProperty("gender", "0");
                user.addProperty("gold", "0");
                user.addProperty("newusertime", String.valueOf(System.currentTimeMillis() / 1000));
                response.ok(loginInfo(data.add("users", "uid", user)));
            }
            return true;
        }
        if (path.endsWith("/comic/thirdpartylogin") || path.endsWith("/comic/mobilelogin")
                || path.endsWith("/comic/loginbycode")) {
            // no third-party account service and no SMS gateway here: such sign-ins are refused
            response.fail(CODE_REFUSED, "暂不支持该登录方式");
            return true;
        }
        if (path.endsWith("/comic/requestimproveinforeward")) {
            // the reward for completing the profile: given once (a mark per user)
            String uid = request.anyParam("uid", "userid");
            boolean first = uid != null && !data.marked("account_profile_reward", uid);
            if (first) {
                data.mark("account_profile_reward", uid, true);
            }
            response.ok(first ? "1" : "0");
            return true;
        }
        if (path.endsWith("/comic/accountlogout") || path.endsWith("/comic/thirdpartylogout")
                || path.endsWith("/comic/uploadlogininfo") || path.endsWith("/comic/notifylogin")) {
            response.ok("");
            return true;
        }
        if (path.endsWith("/comic/getuserinfo") || path.endsWith("/comic/userinfo")) {
            JsonObject user = data.find("users", "uid", request.anyParam("targetuserid", "userid", "uid", "loginuserid"));
            if (user == null) {
                response.fail(404, "用户不存在");
            } else {
                JsonObject info = userInfo(user);
                info.add("collectcomiclist", collectedComics(data, Data.text(user, "uid")));
                // whether the viewer (a user's page: loginuserid) follows this user
                info.addProperty("isfollow", DiscussHandler.follows(data, request.param("loginuserid", "-"), Data.text(user, "uid")) ? "1" : "0");
                response.ok(info);
            }
            return true;
        }
        if (path.endsWith("/comic/getuseraccount") || path.endsWith("/comic/requestuseraccount")) {
            JsonObject user = data.find("users", "uid", request.anyParam("userid", "uid"));
            if (user == null) {
                response.fail(404, "用户不存在");
            } else {
                response.ok(account(user));
            }
            return true;
        }
        if (path.endsWith("/comic/vipproductlist") || path.endsWith("/comic/products")
                || path.endsWith("/comic/vipproduct")) {
            response.ok(productSkus(data));
            return true;
        }
        if (path.endsWith("/comic/createorder") || path.endsWith("/comic/submitorder")
                || path.endsWith("/comic/postpayorder")) {
            response.ok(createOrder(data, request));
            return true;
        }
        if (path.endsWith("/comic/paystatus") || path.endsWith("/comic/orderstatus")
                || path.endsWith("/comic/userorder") || path.endsWith("/comic/notifypayresult")) {
            JsonObject order = data.find("orders", "id", request.anyParam("depositid", "orderid", "id"));
            JsonObject info = new JsonObject();
            info.addProperty("status", order == null ? ORDER_UNPAID : Data.text(order, "status"));
            info.addProperty("description", "订单未支付");
            response.ok(info);
            return true;
        }
        if (path.endsWith("/comic/daodanpay") || path.endsWith("/comic/alipaypay") || path.endsWith("/comic/weixinpay")
                || path.endsWith("/comic/smspay") || path.endsWith("/comic/rdopay")) {
            response.fail(CODE_REFUSED, "支付未完成");
            return true;
        }
        if (path.endsWith("/comic/vipconfig") || path.endsWith("/comic/couponconfig")) {
            response.ok(new JsonArray());
            return true;
        }
        if (path.endsWith("/comic/changevip") || path.endsWith("/comic/coupon") || path.endsWith("/comic/exchangecode")) {
            response.fail(404, "兑换码无效");
            return true;
        }
        if (path.endsWith("/comic/charge") || path.endsWith("/comic/createuserdepositorder")) {
            // a top-up is an order like any other: created, never paid
            response.ok(createOrder(data, request));
            return true;
        }
        if (path.endsWith("/comic/getvipconfig") || path.endsWith("/comic/getvippriviledges")
                || path.endsWith("/comic/requestvipdiscount") || path.endsWith("/comic/channelactivities")
                || path.endsWith("/comic/getautobuychannels")) {
            response.ok(new JsonArray());
            return true;
        }
        if (path.endsWith("/comic/edituserinfo")) {
            JsonObject user = data.find("users", "uid", request.anyParam("userid", "uid"));
            if (user == null || !("token-" + Data.text(user, "uid")).equals(request.param("logintoken"))) {
                response.fail(401, "请先登录");
                return true;
            }
            for (String field : new String[] {"screenname", "signature", "profileimageurl", "gender", "fromarea", "birthday"}) {
                if (request.param(field) != null) {
                    user.addProperty(field, request.param(field));
                }
            }
            response.ok(userInfo(user));
            return true;
        }
        if (path.endsWith("/comic/uploadavatar")) {
            // a new profile picture of the user: kept and answered with its address, which the profile saves
            JsonObject user = data.find("users", "uid", request.param("userid"));
            byte[] picture = request.files.get("avatar");
            if (user == null) {
                response.fail(401, "请先登录");
            } else if (picture == null || picture.length == 0) {
                response.fail(400, "上传失败");
            } else {
                String url = "http://img.example/img/" + data.keepImage(picture);
                JsonObject info = new JsonObject();
                info.addProperty("smallpicture", url);
                info.addProperty("bigpicture", url);
                response.ok(info);
            }
            return true;
        }
        if (path.endsWith("/comic/updatepassword") || path.endsWith("/comic/resetpassword")) {
            JsonObject user = data.find("users", "uid", request.anyParam("uid", "userid"));
            String password = request.anyParam("password", "passwordinput", "newpassword", "newpwd");
            if (user == null || password == null) {
                response.fail(401, "请先登录");
            } else {
                user.addProperty("password", password);
                response.ok("");
            }
            return true;
        }
        if (path.endsWith("/comic/requestsmscode") || path.endsWith("/comic/sendverifycode")) {
            // an SMS code for the phone (binding it, or a forgotten password): kept in the state until it is used, under
            // its number (msgno); no SMS is sent from here
            String phone = request.anyParam("phone", "mobile");
            if (phone == null || !phone.matches("1\\d{10}")) {
                response.status(400).fail(CODE_BAD_PHONE, "输入的手机号码无效");
            } else {
                JsonObject sms = new JsonObject();
                sms.addProperty("phone", phone);
                sms.addProperty("code", String.format("%06d", RANDOM.nextInt(1000000)));
                response.ok(msgNo(data.add(SMS_CODES, "msgno", sms)));
            }
            return true;
        }
        if (path.endsWith("/comic/getmsgno")) {
            // the number of the last code issued for the phone
            JsonObject last = null;
            for (JsonElement sms : data.list(SMS_CODES)) {
                if (Data.text(sms.getAsJsonObject(), "phone").equals(request.param("phonenumber"))) {
                    last = sms.getAsJsonObject();
                }
            }
            if (last == null) {
                response.fail(404, "请先获取验证码");
            } else {
                response.ok(msgNo(last));
            }
            return true;
        }
        if (path.endsWith("/comic/bindphone")) {
            // binds the phone to the signed-in user with the code issued for it (used up once it binds)
            JsonObject user = data.find("users", "uid", request.param("uid"));
            JsonObject sms = data.find(SMS_CODES, "msgno", request.param("msgno"));
            String phone = request.param("phone", "");
            JsonObject owner = findAccount(data, phone);
            if (user == null || !("token-" + Data.text(user, "uid")).equals(request.param("logintoken"))) {
                response.fail(401, "请先登录");
            } else if (sms == null || !phone.equals(Data.text(sms, "phone")) || !Data.text(sms, "code").equals(request.param("code"))) {
                response.fail(CODE_WRONG_SMS_CODE, "验证码不正确");
            } else if (owner != null && owner != user) {
                response.fail(CODE_ACCOUNT_EXISTS, "该手机号已绑定其他账号");
            } else {
                data.list(SMS_CODES).remove(sms);
                user.addProperty("phone", phone);
                response.ok(loginInfo(user));
            }
            return true;
        }
        if (path.endsWith("/comic/getusergrade")) {
            JsonObject user = data.find("users", "uid", request.anyParam("userid", "uid"));
            JsonObject grade = new JsonObject();
            int level = user == null ? 0 : Data.number(user, "userlevel", 0);
            grade.addProperty("level", String.valueOf(level));
            grade.addProperty("nextlevel", String.valueOf(level + 1));
            grade.addProperty("expvalue", "0");
            grade.addProperty("nextlevelexp", "100");
            grade.addProperty("IsVip", user != null && "1".equals(Data.text(user, "isvip")) ? "true" : "false");
            JsonArray ways = new JsonArray();
            JsonObject reading = new JsonObject();
            reading.addProperty("name", "每日阅读");
            reading.addProperty("expvalue", "10");
            ways.add(reading);
            grade.addProperty("expconfiglist", ways.toString());
            response.ok(grade);
            return true;
        }
        if (path.endsWith("/comic/depositrecord") || path.endsWith("/comic/consumerecord")) {
            // the user's earlier top-ups or spending of one balance (account_records.json), newest first
            String kind = path.endsWith("/comic/depositrecord") ? "deposit" : "consume";
            JsonArray records = new JsonArray();
            for (JsonElement element : Data.where(data.list("account_records"), "userid", request.anyParam("userid", "uid"))) {
                JsonObject record = element.getAsJsonObject();
                if (kind.equals(Data.text(record, "kind")) && request.param("type", "daodan").equals(Data.text(record, "type"))) {
                    records.add(record);
                }
            }
            response.ok(Data.sortBy(records, "createdtime", true));
            return true;
        }
        if (path.endsWith("/comic/getsharelist")) {
            // the friends the user invited by sharing (account_shares.json), a page at a time
            JsonArray shares = Data.where(data.list("account_shares"), "userid", request.anyParam("uid", "userid"));
            int size = request.intParam("pagesize", request.intParam("number", 20));
            JsonObject info = new JsonObject();
            info.add("sharelist", Data.page(shares, request.intParam("page", 1), size, 1));
            response.ok(info);
            return true;
        }
        if (path.endsWith("/comic/getvoucherlist")) {
            // the user's vouchers by comic (account_vouchers.json)
            response.ok(Data.where(data.list("account_vouchers"), "userid", request.anyParam("uid", "userid")));
            return true;
        }
        if (path.endsWith("/comic/voucherhistory")) {
            response.ok(new JsonArray());
            return true;
        }
        if (path.endsWith("/comic/getawardtasks") || path.endsWith("/comic/getawardtaskstatus")) {
            response.ok(awardTasks(data, request.anyParam("uid", "userid")));
            return true;
        }
        if (path.endsWith("/comic/updateawardtask")) {
            // a step (value6) of one of the signed-in user's award tasks: kept, the furthest step so far
            String uid = request.param("uid");
            String id = request.param("id");
            JsonObject tasks = data.find("users", "uid", uid) == null ? null : awardTasks(data, uid);
            if (tasks == null) {
                response.fail(401, "请先登录");
            } else if (Data.findBy(tasks.getAsJsonArray("daytask"), "id", id) == null
                    && Data.findBy(tasks.getAsJsonArray("normaltask"), "id", id) == null) {
                response.fail(404, "任务不存在");
            } else {
                JsonObject steps = data.object(TASK_STEPS);
                String key = uid + ":" + id;
                steps.addProperty(key, Math.max(Data.number(steps, key, 0), request.intParam("value6", 0)));
                response.ok("");
            }
            return true;
        }
        if (path.endsWith("/comic/reporttask")) {
            // a step of a user task (a follow, an animation watched): counted under the user and the task's name
            JsonObject reports = data.object(TASK_REPORTS);
            String key = request.param("uid", "") + ":" + request.param("task", "");
            reports.addProperty(key, Data.number(reports, key, 0) + request.intParam("number", 1));
            response.ok("");
            return true;
        }
        if (path.endsWith("/comic/getsigninfo")) {
            // today's state, the week's days (a signed day carries its gift in skus) and today's gift
            boolean signed = data.marked(SIGN_IN_MARKS, Data.today(request.anyParam("uid", "userid")));
            JsonObject info = new JsonObject();
            info.addProperty("issigned", signed ? "1" : "0");
            JsonArray week = new JsonArray();
            for (int day = 1; day <= 7; day++) {
                JsonObject sign = new JsonObject();
                sign.addProperty("presenttype", "1");
                if (day == 1 && signed) {
                    sign.add("skus", signGifts());
                }
                week.add(sign);
            }
            info.add("signhistory", week);
            info.add("skus", signGifts());
            response.ok(info);
            return true;
        }
        if (path.endsWith("/comic/signin") || path.endsWith("/comic/sign")) {
            String uid = request.anyParam("uid", "userid");
            if (uid == null || data.find("users", "uid", uid) == null) {
                response.fail(401, "请先登录");
            } else {
                boolean first = !data.marked(SIGN_IN_MARKS, Data.today(uid));
                data.mark(SIGN_IN_MARKS, Data.today(uid), true);
                JsonObject info = new JsonObject();
                info.addProperty("data", signGifts().toString());
                JsonObject answer = new JsonObject();
                answer.addProperty("code", 200);
                answer.addProperty("code_msg", first ? "签到成功" : "今天已签到");
                answer.add("info", info);
                response.json(answer);
            }
            return true;
        }
        return false;
    }

    /** The gift of a day's sign-in (SignSkusBean): 5 coupons for a day. */
    private static JsonArray signGifts() {
        JsonArray gifts = new JsonArray();
        JsonObject gift = new JsonObject();
        gift.addProperty("calcquantity", "5");
        gift.addProperty("days", "1");
        gift.addProperty("skutype", "2");
        gifts.add(gift);
        return gifts;
    }

    /**
     * The user's award tasks (AwardTaskInfoBean, and AwardTaskStatusInfoBean by taskid): daily sign-in and reading,
     * and once-only phone binding, each done or not by what the user did (today's sign-in mark, a read log of today,
     * the account's phone), else at the step the user's app reported (updateawardtask).
     */
    private static JsonObject awardTasks(Data data, String uid) {
        JsonObject user = data.find("users", "uid", uid);
        boolean read = false;
        String readToday = Data.today(uid) + ":";
        for (String mark : data.marks("reader_log")) {
            read |= uid != null && mark.startsWith(readToday);
        }
        JsonObject steps = data.object(TASK_STEPS);
        JsonObject tasks = new JsonObject();
        JsonArray daily = new JsonArray();
        daily.add(awardTask(steps, uid, "1000", "每日签到", 1, "5", uid != null && data.marked(SIGN_IN_MARKS, Data.today(uid))));
        daily.add(awardTask(steps, uid, "2001", "每日阅读", 1, "10", read));
        JsonArray normal = new JsonArray();
        normal.add(awardTask(steps, uid, "2008", "绑定手机", 2, "20", Data.text(user, "phone") != null));
        tasks.add("daytask", daily);
        tasks.add("normaltask", normal);
        tasks.add("activitytask", new JsonArray());
        return tasks;
    }

    /**
     * One award task, its id also its key (jsonvalue): done and its award given (status 6), else at the user's kept
     * step (2 can be done, 4 done, 6 award given; 0 to do).
     */
    private static JsonObject awardTask(JsonObject steps, String uid, String id, String name, int type, String expValue,
            boolean done) {
        JsonObject task = new JsonObject();
        task.addProperty("id", id);
        task.addProperty("taskid", id);
        task.addProperty("jsonvalue", id);
        task.addProperty("name", name);
        task.addProperty("type", type);
        task.addProperty("expvalue", expValue);
        task.addProperty("status", done ? 6 : Data.number(steps, uid + ":" + id, 0));
        return task;
    }

    /** The number (msgno) of an issued SMS code, as the bind screen reads it. */
    private static JsonObject msgNo(JsonObject sms) {
        JsonObject info = new JsonObject();
        info.addProperty("msgno", Data.text(sms, "msgno"));
        return info;
    }

    /** The user whose phone, email, name or id is the account, or null. */
    private static JsonObject findAccount(Data data, String account) {
        if (account == null) {
            return null;
        }
        for (String field : new String[] {"phone", "email", "name", "uid"}) {
            JsonObject user = data.find("users", field, account);
            if (user != null) {
                return user;
            }
        }
        return null;
    }

    /** The comics a user collected on the server (the reader part's "reader_collect" marks "<uid>:<bigbookid>"). */
    private static JsonArray collectedComics(Data data, String uid) {
        JsonArray comics = new JsonArray();
        for (String mark : data.marks("reader_collect")) {
            JsonObject comic = mark.startsWith(uid + ":") ? data.find("comics", "bigbookid", mark.substring(uid.length() + 1)) : null;
            if (comic != null) {
                JsonObject book = new JsonObject();
                book.add("bigbookid", comic.get("bigbookid"));
                book.add("bookstore_id", comic.get("bookid"));
                for (String field : new String[] {"name", "author", "coverurl", "lastpartname"}) {
                    book.add(field, comic.get(field));
                }
                comics.add(book);
            }
        }
        return comics;
    }

    /** A user as the app reads it (UserInfoBean): id and profile, never the password. */
    static JsonObject userInfo(JsonObject user) {
        JsonObject info = new JsonObject();
        info.addProperty("id", Data.text(user, "uid"));
        for (String field : new String[] {"screenname", "profileimageurl", "gender", "signature", "userlevel",
                "usertype", "fanscount", "followcount", "birthday", "fromarea", "newusertime"}) {
            String value = Data.text(user, field);
            info.addProperty(field, value == null ? "" : value);
        }
        info.addProperty("userno", Data.text(user, "uid"));
        info.addProperty("isblack", "0");
        info.addProperty("rongtoken", "");
        return info;
    }

    /** The answer to a sign-in: the user plus the session token and the account's phone. */
    private static JsonObject loginInfo(JsonObject user) {
        JsonObject info = userInfo(user);
        info.addProperty("logintoken", "token-" + Data.text(user, "uid"));
        info.addProperty("discusscount", "0");
        String phone = Data.text(user, "phone");
        info.addProperty("mobile", phone == null ? "" : phone);
        info.addProperty("phonenumber", phone == null ? "" : phone);
        info.addProperty("isPasswordSet", "true");
        info.addProperty("isNew", "false");
        return info;
    }

    /** The user's balances and VIP state (UserAccountBean). */
    private static JsonObject account(JsonObject user) {
        JsonObject account = new JsonObject();
        account.addProperty("userid", Data.text(user, "uid"));
        String gold = Data.text(user, "gold");
        account.addProperty("usingdeposit", gold == null ? "0" : gold);
        account.addProperty("usingpresent", "0");
        account.addProperty("voucheramount", "0");
        boolean vip = "1".equals(Data.text(user, "isvip"));
        account.addProperty("ismonthly", vip ? "1" : "0");
        account.addProperty("days", vip ? "30" : "0");
        account.addProperty("isdeleted", "0");
        account.addProperty("ispaused", "0");
        return account;
    }

    /** The products of products.json offered through each payment channel (ProductSkuBean). */
    private static JsonArray productSkus(Data data) {
        JsonArray skus = new JsonArray();
        for (String[] channel : CHANNELS) {
            JsonObject sku = new JsonObject();
            JsonObject channelInfo = new JsonObject();
            channelInfo.addProperty("Id", channel[0]);
            channelInfo.addProperty("Type", channel[1]);
            sku.add("channel", channelInfo);
            JsonArray products = new JsonArray();
            for (JsonElement element : data.list("products")) {
                JsonObject product = element.getAsJsonObject().deepCopy();
                product.addProperty("PointId", Data.text(product, "Id"));
                product.addProperty("Discount", "0");
                product.addProperty("IsMonthly", "1".equals(Data.text(product, "IsMonthly")));
                product.addProperty("DefaultProduct", "1".equals(Data.text(product, "DefaultProduct")));
                JsonArray units = new JsonArray();
                JsonObject unit = new JsonObject();
                unit.addProperty("Type", "2");
                unit.addProperty("Name", Data.text(product, "Name"));
                unit.addProperty("Quantity", Data.text(product, "Denomination"));
                units.add(unit);
                product.add("SKUs", units);
                products.add(product);
            }
            sku.add("products", products);
            skus.add(sku);
        }
        return skus;
    }

    /** Keeps a new, unpaid order of the user (PayOrderBean); no payment request is made for it. */
    private static JsonObject createOrder(Data data, Request request) {
        JsonObject order = new JsonObject();
        order.addProperty("userid", request.anyParam("userid", "uid"));
        order.addProperty("channelid", request.param("channelid", ""));
        order.addProperty("productid", request.param("productid", ""));
        order.addProperty("status", ORDER_UNPAID);
        order.addProperty("createdtime", String.valueOf(System.currentTimeMillis() / 1000));
        order.addProperty("request", "");
        order.addProperty("url", "");
        data.add("orders", "id", order);
        order.addProperty("orderid", Data.text(order, "id"));
        order.addProperty("internalno", Data.text(order, "id"));
        return order;
    }
}
