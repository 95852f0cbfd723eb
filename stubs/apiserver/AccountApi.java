// Stand-in API server (see ApiServer): the app's content (links, version, menu, activities), SMS
// login with the image check, the my page, feedback and the identity flow.
package apiserver;

import static apiserver.ApiServer.fail;
import static apiserver.ApiServer.map;
import static apiserver.ApiServer.open;
import static apiserver.ApiServer.user;


import java.awt.Color;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AccountApi {
    static final String[] LINKS = {"info_checking", "auth_certificate", "user_message_list", "privacy_contract",
            "sys_help_center", "hlm_repay_service_contract", "hlm_repay_service_contract0",
            "user_repay_service_contract", "sys_about_us", "user_register_contract"};
    static final Map<String, String[]> STEPS = new HashMap<>();
    static final Map<String, ApiServer.Code> loginCodes = new HashMap<>();
    static final Map<String, String> imageCodes = new HashMap<>();

    static {
        STEPS.put("idState", new String[]{"身份认证", "请完成身份证与人脸识别"});
        STEPS.put("baseInfoState", new String[]{"基本信息", "请填写基本信息"});
        STEPS.put("phoneState", new String[]{"运营商认证", "请完成手机运营商认证"});
        STEPS.put("zhimaState", new String[]{"芝麻信用", "请完成支付宝授权"});
        STEPS.put("html", new String[]{"认证完成", "资料已提交，正在审核"});
    }

    static void register() {
        open("getHTMLInfo", c -> {
            Map<String, Object> links = map();
            for (String link : LINKS) links.put(link, c.html(link));
            return links;
        });
        open("newVersion", c -> ApiServer.data("version.json", Map.class, c.base));
        open("getMenu", c -> ApiServer.data("menu.json", Map.class, c.base));
        open("loadActivity", c -> {
            List<?> list = ApiServer.data("activities.json", List.class, c.base);
            return map("pageUtils", map("totalCount", "" + list.size(), "pageSize", "" + list.size(),
                    "totalPage", "1", "currPage", "1", "list", list));
        });

        // Login: a second SMS code while one is still valid needs the image code first.
        open("getCaptcha", c -> {
            String phone = phone(c.get("phone"));
            ApiServer.Code sent = loginCodes.get(phone);
            if (sent != null && sent.valid()) {
                if (c.get("imageCode").isEmpty()) throw new ApiServer.Fail("301", "请输入图形验证码");
                if (!imageCodeOk(phone, c.get("imageCode"))) throw new ApiServer.Fail("301", "图形验证码错误");
            }
            loginCodes.put(phone, new ApiServer.Code(ApiServer.sms(phone, "login"), 5, null));
            c.msg = "验证码已发送";
            return null;
        });
        open("getCaptchaImage", c -> {
            // The code stays until it is used: the app keeps showing the first image it got.
            String code = imageCodes.computeIfAbsent(phone(c.get("phone")), p -> {
                StringBuilder s = new StringBuilder();
                for (int i = 0; i < 4; i++) s.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(ApiServer.RANDOM.nextInt(32)));
                return s.toString();
            });
            return Base64.getEncoder().encodeToString(ApiServer.png(120, 48, new Color(0xEEF3FF), code, true));
        });
        open("login", c -> {
            String phone = phone(c.get("phone"));
            ApiServer.Code sent = loginCodes.get(phone);
            if (sent == null || !sent.matches(c.get("code"))) throw fail("验证码错误或已过期");
            loginCodes.remove(phone);
            User u = ApiServer.users.computeIfAbsent(phone, User::new);
            if (u.token != null) ApiServer.tokens.remove(u.token);
            u.token = UUID.randomUUID().toString().replace("-", "");
            ApiServer.tokens.put(u.token, u);
            c.msg = "登录成功";
            return map("uid", u.uid, "token", u.token);
        });
        user("logout", c -> {
            ApiServer.tokens.remove(c.user.token);
            c.user.token = null;
            c.msg = "已退出登录";
            return null;
        });

        open("myPage", c -> {
            User u = c.user;
            List<Object> debit = new ArrayList<>(), credit = new ArrayList<>();
            if (u != null) {
                for (User.DebitCard d : u.debitCards) debit.add(CardApi.card(c, d.bankCode, d.name, d.cardNo, d.idCard, "储蓄卡"));
                for (User.CreditCard card : u.creditCards) credit.add(CardApi.card(c, card.bankCode, card.name, card.cardNo, card.idCard, "信用卡"));
            }
            return map("isLogin", u == null ? "0" : "1", "phone", u == null ? "" : u.phone.substring(0, 3) + "****" + u.phone.substring(7),
                    "hiMessage", greeting() + "，欢迎回来", "depositCardList", debit, "creditBankList", credit,
                    "aboutUs", c.html("sys_about_us"), "sysHelpCenter", c.html("sys_help_center"));
        });
        user("feedback", c -> {
            String content = c.need("content", "意见内容");
            c.user.feedback.add(content);
            System.out.println("Feedback from " + c.user.phone + ": " + content);
            c.msg = "感谢您的反馈";
            return null;
        });

        // Identity flow: the id check, then BaseInfoActivity, then the carrier and alipay tasks.
        user("getAuthState", c -> {
            String step = c.user.authStep();
            int left = User.AUTH_STEPS.length - c.user.authDone.size();
            c.msg = STEPS.get(step)[1];
            return map("authIcon", c.img(left == 0 ? "OK" : (Arrays.asList(User.AUTH_STEPS).indexOf(step) + 1) + "-" + User.AUTH_STEPS.length,
                    left == 0 ? "4CAF50" : "619CFF", 96, 96), "taskName", step, "state", left == 0 ? "1" : "0",
                    "stateDesc", STEPS.get(step)[0] + "：" + STEPS.get(step)[1], "leftStep", "" + left);
        });
        user("getPriderexAuthToken", c -> {
            c.user.authToken = UUID.randomUUID().toString();
            c.msg = "请完成身份认证";
            return c.user.authToken;
        });
        user("queryImageInterpretStatus", c -> {
            if (c.user.authToken == null || !c.user.authToken.equals(c.get("authToken"))) throw fail("身份认证未完成");
            c.user.authToken = null;
            c.user.authDone.add("idState");
            c.msg = "身份认证成功";
            return null;
        });
        // BaseInfoActivity
        user("saveBaseInfo", c -> {
            c.user.baseInfo.put("homeAddress", c.need("homeAddress", "居住地址"));
            c.user.baseInfo.put("contactName", c.need("contactName", "紧急联系人"));
            c.user.baseInfo.put("contactPhone", phone(c.get("contactPhone")));
            c.user.authDone.add("baseInfoState");
            c.msg = "基本信息已提交";
            return null;
        });
    }

    /** The carrier and alipay data services report a finished task for a user (no signature: not the app). */
    static Map<String, Object> moxieNotify(Map<String, String> params) {
        String step = "carrier".equals(params.get("taskType")) ? "phoneState" : "alipay".equals(params.get("taskType")) ? "zhimaState" : null;
        for (User u : ApiServer.users.values()) {
            if (step != null && u.uid.equals(params.get("userId"))) {
                u.authDone.add(step);
                return ApiServer.envelope("200", "成功", null);
            }
        }
        return ApiServer.envelope("400", "未知的用户或任务", null);
    }

    /** Uses an image code (for the login and payment SMS codes); it is gone once matched. */
    public static boolean imageCodeOk(String phone, String input) {
        if (!input.equalsIgnoreCase(imageCodes.getOrDefault(phone, ""))) return false;
        imageCodes.remove(phone);
        return true;
    }

    static String phone(String phone) {
        phone = phone.replace(" ", "");
        if (!phone.matches("1[3-9]\\d{9}")) throw fail("请输入正确的手机号");
        return phone;
    }

    static String greeting() {
        int hour = LocalTime.now().getHour();
        return hour < 12 ? "上午好" : hour < 18 ? "下午好" : "晚上好";
    }
}
