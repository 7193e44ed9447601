/*
 * Stand-in for the app's servers: the sign-in services, plain and not rebuilt. Pass, as the
 * com.evrario.pass request models send it (SMS send/validate, SMS, auto-register, password and CAS
 * ticket login, captcha pair and image, modify/reset/set password, modify phone, /api/ssn,
 * /api/logout), CAS for com.solrodor.sdk_login (/app/..., also under /cas/app/...) and the
 * operator login /driver/login/logincas.
 * Seeded accounts with "step_up" ask for it at CAS: captcha (image captcha), sms (SMS code), device
 * (new-device check) and accounts (several accounts to choose from); "password" makes a pass login
 * ask for a new password first (errno 30002). The pass password login always checks its captcha.
 */
package backend;

import static backend.Routes.env;
import static backend.Routes.obj;
import static backend.Routes.or;
import static backend.Routes.s;

import backend.BackendServer.Req;
import backend.BackendServer.Resp;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Map;
import java.util.Random;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

final class SignIn {
    /** The AES key of the app's password page (LoginPwdFragment). */
    private static final String PASS_AES_KEY = "REPLACE_WITH_KEY";
    private static KeyPair rsa;

    private SignIn() {
    }

    /** The reply to a sign-in path, or null when the path is not one. */
    static Resp handle(Store st, Req r, String path) throws Exception {
        switch (path) {
            // ---- pass: form parameters of com.evrario.pass.core.model.request, session as USS/STOKEN cookies ----
            case "/sfpass/openservice/captchapair": {
                String token = st.token("CAP");
                st.captchas.put(token, Integer.toString(36 * 36 * 36 + new Random().nextInt(35 * 36 * 36 * 36), 36));
                return Resp.json(env(0, "", obj("token", token, "url", r.origin + "/sfpass/openservice/captcha")));
            }
            case "/sfpass/openservice/captcha": {
                String text = st.captchas.get(r.p("token"));
                return text == null ? Resp.status(404, "no captcha") : Resp.bytes(png(text), "image/png");
            }
            case "/api/sms/send": {
                String phone = or(r.p("phone"), s(user(st, r), "phone"));
                if (!phone.matches("1\\d{10}")) return Resp.json(env(10001, "手机号格式错误", null));
                send(st, st.account(phone), phone);
                return Resp.json(env(0, "", obj("count", "60")));
            }
            case "/api/sms/validate": {
                String phone = or(r.p("phone"), s(user(st, r), "phone"));
                if (!code(st, phone, r.p("vcode"))) return Resp.json(env(20001, "验证码错误", null));
                return Resp.json(env(0, "", obj("token", grant(st, phone))));
            }
            case "/api/login/sms": case "/api/login/autoregister": {
                String phone = or(r.p("uname"), r.p("phone"));
                JsonObject a = st.account(phone);
                if (a == null && path.endsWith("/sms")) return Resp.json(env(30001, "账号不存在", null));
                if (!code(st, phone, r.p("vcode"))) return Resp.json(env(20001, "验证码错误", null));
                if (a == null) {
                    // a new account has no driver until it registers (userinfo answers 110001, adddriver clears "new")
                    a = obj("phone", phone, "uid", st.nextId("u"), "driver_name", "", "driver_type", "driver", "emp_no", "",
                            "supplier_codes", new JsonArray(), "step_up", "", "create_time", Routes.now(), "ability", new JsonObject(), "new", true);
                    st.list("accounts").add(a);
                }
                return session(st, a);
            }
            case "/api/login": {
                // the image captcha of the token, or a finished swipe check (purifyAuthMode 3)
                String answer = st.captchas.remove(r.p("captchaToken"));
                boolean human = r.p("purifyAuthMode").equals("3") ? !r.p("eventId").isEmpty() && !r.p("randStr").isEmpty()
                        : answer != null && answer.equalsIgnoreCase(r.p("captcha"));
                if (!human) return Resp.json(env(20002, "图形验证码错误", null));
                JsonObject a = st.account(r.p("loginName"));
                if (a == null || !secret(a).equals(aes(r.p("password")))) return Resp.json(env(20004, "账号或密码错误", null));
                return session(st, a);
            }
            case "/api/login/cas": {
                JsonObject a = st.account(or(st.sessions.remove(r.p("ticket")), "-"));
                return a == null ? Resp.json(env(30006, "票据无效", null)) : session(st, a);
            }
            case "/api/password/modify": {
                JsonObject a = user(st, r);
                if (a == null) return Resp.json(env(110003, "未登录", null));
                if (!secret(a).equals(r.p("oldPassword"))) return Resp.json(env(30003, "原密码错误", null));
                a.addProperty("password_md5", r.p("newPassword"));
                return Resp.json(env(0, "", null));
            }
            case "/api/password/reset": case "/api/password/set": {
                JsonObject a = st.account(or(st.tokens.remove(r.p("token")), "-"));
                if (a == null || r.p("password").isEmpty()) return Resp.json(env(30001, "token无效", null));
                a.addProperty("password_md5", r.p("password"));
                if (path.endsWith("/reset")) return Resp.json(env(0, "", null));
                a.addProperty("step_up", "");
                return session(st, a);
            }
            case "/api/phone/modify": {
                JsonObject a = st.account(or(st.tokens.get(r.p("token")), "-"));
                String phone = r.p("phone");
                if (a == null) return Resp.json(env(30001, "token无效", null));
                if (st.account(phone) != null) return Resp.json(env(30005, "手机号已被占用", null));
                if (!code(st, phone, r.p("vcode"))) return Resp.json(env(20001, "验证码错误", null));
                st.tokens.remove(r.p("token"));
                movePhone(st, s(a, "phone"), phone);
                return Resp.json(env(0, "", null));
            }
            case "/api/ssn": {
                JsonObject a = user(st, r);
                return a == null ? Resp.json(env(110003, "未登录", null)) : Resp.json(env(0, "", obj("token", grant(st, s(a, "phone")), "phone", s(a, "phone"))));
            }
            case "/api/logout": {
                String stoken = or(r.cookies.get("STOKEN"), stokenOfUss(st, r.cookies.get("USS")));
                st.sessions.remove(stoken);
                st.uss.remove(stoken);
                return Resp.json(env(0, "", null));
            }
            case "/driver/login/logincas": {
                // Operator login: the employee code and the app's own operator password (seeded as app_password).
                JsonObject a = st.account(r.p("sf_ucode"));
                if (a == null || !s(a, "driver_type").equals("operator") || !a.has("app_password") || !s(a, "app_password").equals(r.p("password"))) {
                    return Resp.json(env(30004, "账号不存在", null));
                }
                String ticket = st.token("TGC");
                st.sessions.put(ticket, s(a, "phone"));
                return Resp.json(env(0, "", obj("ticket", ticket, "uid", s(a, "uid"))));
            }
            // ---- CAS ----
            case "/app/messageService": case "/app/verifycode/sendonpwdwrong": {
                JsonObject a = st.account(or(r.p("phone"), or(r.p("mobile"), or(r.p("userName"), or(r.p("account"),
                        st.sessions.getOrDefault(r.headers.getOrDefault("token", ""), ""))))));
                String code = r.p("verifyCode").isEmpty() ? r.p("code") : r.p("verifyCode");
                // the SDK posts a check and a send to the same path; its ActionType header tells them apart
                if (path.equals("/app/messageService") && r.headers.getOrDefault("actiontype", "").equals("Validate")) {
                    boolean ok = a != null && !code.isEmpty() && code.equals(st.smsSent.get(s(a, "phone")));
                    // the new-device check of a CAS login: the right code binds the device it tried
                    if (ok && a.has("pending_device")) a.add("device_id", a.remove("pending_device"));
                    return Resp.json(obj("status", ok ? "SUCCESS" : "CODE_ERROR"));
                }
                if (a == null) return Resp.json(obj("status", "PARAM_ERROR"));
                send(st, a, s(a, "phone"));
                return Resp.json(obj("status", "SUCCESS"));
            }
            case "/app/modifyPhone": {
                JsonObject a = st.account(or(r.p("userName"), or(r.p("account"), r.p("phone"))));
                String phone = r.p("newPhone");
                boolean ok = a != null && !phone.isEmpty() && r.p("verifyCode").equals(st.smsSent.get(phone)) && st.account(phone) == null;
                if (ok) movePhone(st, s(a, "phone"), phone);
                return Resp.json(obj("status", ok ? "SUCCESS" : "CODE_ERROR"));
            }
            case "/app/getConfig":
                return Resp.json(obj("appid", "driver", "authType", "PWD", "expireTime", 600, "keyid", "k1",
                        "publickey", Base64.getEncoder().encodeToString(rsa().getPublic().getEncoded()), "routing", "r1",
                        "status", "SUCCESS", "token", st.token("CFG"), "transition", "", "checkSlideCode", "N"));
            case "/app/login3.0": {
                JsonObject a = st.account(or(r.p("userName"), or(r.p("username"), r.p("account"))));
                if (a == null || !secret(a).equals(Routes.md5(plain(r.p("password")).getBytes(StandardCharsets.UTF_8)))) {
                    return Resp.json(obj("status", "INVALID_PASSWORD"));
                }
                String step = s(a, "step_up"), code = r.p("verifyCode");
                if (step.equals("sms") && !code.equals(st.smsSent.get(s(a, "phone")))) return Resp.json(obj("status", code.isEmpty() ? "NEED_SMS" : "INVALID_SMS_VERIFY_CODE"));
                // the slide page (assets/FACasLogin*.html) hands back a "slide-" code, sent with requestIdType slide
                if (step.equals("captcha") && !(r.headers.getOrDefault("requestidtype", "").equals("slide") && code.startsWith("slide-"))) {
                    return Resp.json(obj("status", code.isEmpty() ? "NEED_SLIDE" : "INVALID_SLIDE_VERIFY_CODE"));
                }
                if (step.equals("device") && !or(r.p("deviceId"), r.p("device")).equals(s(a, "device_id"))) {
                    // the new device waits for an SMS check; the account is found by the login's token
                    a.addProperty("pending_device", or(r.p("deviceId"), r.p("device")));
                    st.sessions.put(r.headers.getOrDefault("token", ""), s(a, "phone"));
                    return Resp.json(obj("status", "DEVICE_ERROR"));
                }
                String tgt = st.token("TGT"), sTicket = st.token("ST");
                st.sessions.put(tgt, s(a, "phone"));
                st.sessions.put(sTicket, s(a, "phone"));
                return Resp.json(obj("status", "SUCCESS", "tgt", tgt, "st", sTicket, "expireTime", 7200, "pwdChangedTime", "", "accounts", accounts(a)));
            }
            case "/app/chooseaccountlogin": case "/cas/app/chooseaccountlogin": {
                // the account picked from a login's accounts (the app posts to HOST_URL + "/cas/app/...")
                JsonObject a = null;
                for (JsonElement e : st.list("accounts")) for (JsonElement c : accounts(e.getAsJsonObject())) {
                    if (s(c.getAsJsonObject(), "accountId").equals(r.p("accountId"))) a = e.getAsJsonObject();
                }
                if (a == null) return Resp.json(obj("status", "USER_INFO_ERROR"));
                String tgt = st.token("TGT"), sTicket = st.token("ST");
                st.sessions.put(tgt, s(a, "phone"));
                st.sessions.put(sTicket, s(a, "phone"));
                return Resp.json(obj("status", "SUCCESS", "tgt", tgt, "st", sTicket, "expireTime", 7200, "pwdChangedTime", ""));
            }
            case "/app/queryAccountInfo": {
                // the accounts of the person whose gateway token is sent (ChangeAccountLoginActivity)
                JsonObject a = st.account(st.sessions.getOrDefault(r.headers.getOrDefault("token", ""), ""));
                if (a == null) return Resp.json(obj("succ", "fail", "msg", "token expired"));
                return Resp.json(obj("succ", "ok", "msg", "", "result", obj("accounts", accounts(a), "currentAccount", s(a, "emp_no"))));
            }
            case "/app/changeAccountLogin": {
                String phone = st.sessions.get(r.headers.getOrDefault("token", ""));
                JsonObject a = phone == null ? null : st.account(phone);
                boolean own = false;
                if (a != null) for (JsonElement c : accounts(a)) own |= s(c.getAsJsonObject(), "accountId").equals(r.p("targetAccountId"));
                if (!own) return Resp.json(obj("status", "USER_INFO_ERROR", "message", "account not found"));
                String tgt = st.token("TGT"), sTicket = st.token("ST");
                st.sessions.put(tgt, phone);
                st.sessions.put(sTicket, phone);
                return Resp.json(obj("status", "SUCCESS", "data", obj("tgt", tgt, "st", sTicket, "pwdChangedTime", "")));
            }
            case "/app/ticketValidate3.0": {
                // A service ticket (LoginService.ticketValidate sends st and service) names its user
                if (!r.p("st").isEmpty()) {
                    JsonObject u = st.account(st.sessions.getOrDefault(r.p("st"), ""));
                    return Resp.json(u == null ? obj("status", "INVALID_TICKET") : obj("status", "SUCCESS", "userName", s(u, "emp_no"), "attributes", obj("phone", s(u, "phone"))));
                }
                // Device check: the SMS code sent to the account binds this device.
                JsonObject a = st.account(or(r.p("userName"), r.p("account")));
                if (a == null || !or(r.p("verifyCode"), r.p("code")).equals(st.smsSent.get(s(a, "phone")))) return Resp.json(obj("status", "CODE_ERROR"));
                a.addProperty("device_id", or(r.p("deviceId"), r.p("device")));
                return Resp.json(obj("status", "SUCCESS", "userName", s(a, "emp_no"), "attributes", obj("phone", s(a, "phone"))));
            }
            case "/app/grantServiceTicket": {
                String phone = st.sessions.get(or(r.p("tgt"), r.headers.getOrDefault("tgt", "")));
                if (phone == null) return Resp.json(obj("status", "TICKET_NOT_EXISTS"));
                String sTicket = st.token("ST");
                st.sessions.put(sTicket, phone);
                return Resp.json(obj("status", "SUCCESS", "st", sTicket, "expireTime", 7200));
            }
            case "/app/getUserInfo": {
                JsonObject a = st.account(or(r.p("account"), st.sessions.getOrDefault(r.headers.getOrDefault("token", ""), "")));
                if (a == null) return Resp.json(obj("succ", false, "msg", "account not found"));
                String phone = s(a, "phone");
                // the hidden digits of the phone as '#', which BindDeviceActivity asks for
                return Resp.json(obj("succ", true, "msg", "", "result", obj("accounts", accounts(a), "currentAccount", s(a, "emp_no")),
                        "status", "SUCCESS", "name", s(a, "driver_name"), "phone", phone.substring(0, 2) + "######" + phone.substring(phone.length() - 3)));
            }
            default:
                return null;
        }
    }

    /** The CAS accounts of a person: the seeded "accounts", else the one of its employee number. */
    private static JsonArray accounts(JsonObject a) {
        JsonArray list = new JsonArray();
        JsonArray seeded = a.has("accounts") ? a.getAsJsonArray("accounts") : null;
        if (seeded == null) list.add(obj("accountId", s(a, "emp_no"), "accountSystemName", s(a, "driver_name"), "accountSystemCode", "DRIVER", "isChecked", true));
        else for (JsonElement e : seeded) list.add(obj("accountId", s(e.getAsJsonObject(), "account"),
                "accountSystemName", s(e.getAsJsonObject(), "name"), "accountSystemCode", "DRIVER", "isChecked", false));
        return list;
    }

    /** Opens a pass session: USS and PTOKEN cookies, and data with uid, phone, stoken and stokenKey;
     *  an account that must set a new password first gets errno 30002 with the token for that. */
    private static Resp session(Store st, JsonObject a) {
        if (s(a, "step_up").equals("password")) return Resp.json(env(30002, "请设置新密码", obj("token", grant(st, s(a, "phone")))));
        String stoken = st.signIn(s(a, "phone"));
        return Resp.json(env(0, "", obj("uid", s(a, "uid"), "phone", s(a, "phone"), "stoken", stoken, "stokenKey", "STOKEN")))
                .cookie("USS", st.uss.get(stoken)).cookie("PTOKEN", st.token("PT"));
    }

    /** The account of the pass session named by the STOKEN or USS cookie, or null. */
    static JsonObject user(Store st, Req r) {
        String phone = st.sessions.get(or(r.cookies.get("STOKEN"), stokenOfUss(st, r.cookies.get("USS"))));
        return phone == null ? null : st.account(phone);
    }

    private static String stokenOfUss(Store st, String uss) {
        for (Map.Entry<String, String> e : st.uss.entrySet()) if (e.getValue().equals(uss)) return e.getKey();
        return "";
    }

    /** Sends an SMS code to the phone: the account's seeded sms_code, else a new random one, which the server prints. */
    private static void send(Store st, JsonObject a, String phone) {
        String code = a != null && a.has("sms_code") ? s(a, "sms_code") : String.valueOf(100000 + new Random().nextInt(900000));
        st.smsSent.put(phone, code);
        System.out.println("backend: SMS code for " + phone + " is " + code);
    }

    /** Whether the code is the one last sent to the phone; a right code is used up. */
    private static boolean code(Store st, String phone, String code) {
        boolean ok = !code.isEmpty() && code.equals(st.smsSent.get(phone));
        if (ok) st.smsSent.remove(phone);
        return ok;
    }

    /** A one-time token that names the phone for the next step (reset password, change phone). */
    private static String grant(Store st, String phone) {
        String token = st.token("VT");
        st.tokens.put(token, phone);
        return token;
    }

    /** The password as the pass pages send it: MD5 hex (PassCoreUtil.getEncrypt); a changed one is kept as that. */
    static String secret(JsonObject a) throws Exception {
        return a.has("password_md5") ? s(a, "password_md5") : Routes.md5(s(a, "password").getBytes(StandardCharsets.UTF_8));
    }

    /** A password as the login page sends it: AES/ECB of the MD5 hex with the key that page uses, Base64. */
    private static String aes(String sent) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(PASS_AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(c.doFinal(Base64.getMimeDecoder().decode(sent)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /** Moves an account and everything filed under its phone (tasks, messages, sessions, ...) to a new phone. */
    private static void movePhone(Store st, String old, String phone) {
        for (Map.Entry<String, JsonElement> c : st.data.entrySet()) {
            if (!c.getValue().isJsonArray()) continue;
            for (JsonElement e : c.getValue().getAsJsonArray()) {
                for (String k : new String[] {"phone", "driver_phone"}) {
                    if (e.isJsonObject() && s(e.getAsJsonObject(), k).equals(old)) e.getAsJsonObject().addProperty(k, phone);
                }
            }
        }
        st.sessions.replaceAll((k, v) -> v.equals(old) ? phone : v);
    }

    static synchronized KeyPair rsa() throws Exception {
        if (rsa == null) {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(2048);
            rsa = g.generateKeyPair();
        }
        return rsa;
    }

    /** A password as sent: RSA (PKCS#1, Base64) with the key from /app/getConfig, else as it is. */
    static String plain(String sent) {
        try {
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.DECRYPT_MODE, rsa().getPrivate());
            return new String(c.doFinal(Base64.getDecoder().decode(sent)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return sent;
        }
    }

    private static byte[] png(String text) throws Exception {
        BufferedImage img = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 120, 40);
        g.setColor(Color.BLACK);
        g.drawString(text, 40, 25);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
