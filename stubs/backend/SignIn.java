/*
 * Stand-in for the app's servers: the sign-in services, plain and not rebuilt. Pass (SMS and
 * password login, captcha pair and image, reset/set password, modify phone, /api/ssn, /api/logout),
 * CAS for com.solrodor.sdk_login (/app/..., also under /cas/app/...) and /driver/login/logincas.
 * Seeded accounts with "step_up" ask for it: captcha (image captcha), sms (SMS code), device
 * (new-device check) and accounts (several accounts to choose from).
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
import java.util.Random;
import javax.crypto.Cipher;
import javax.imageio.ImageIO;

final class SignIn {
    private static KeyPair rsa;

    private SignIn() {
    }

    /** The reply to a sign-in path, or null when the path is not one. */
    static Resp handle(Store st, Req r, String path) throws Exception {
        switch (path) {
            // ---- pass ----
            case "/sfpass/openservice/captchapair": {
                String token = st.token("CAP");
                st.captchas.put(token, String.valueOf(1000 + new Random().nextInt(9000)));
                return Resp.json(env(0, "", obj("token", token, "url", "https://passport.example/sfpass/openservice/captcha?token=" + token)));
            }
            case "/sfpass/openservice/captcha": {
                String text = st.captchas.get(r.p("token"));
                return text == null ? Resp.status(404, "no captcha") : Resp.bytes(png(text), "image/png");
            }
            case "/api/sms": case "/app/messageService": case "/app/verifycode/sendonpwdwrong": {
                JsonObject a = st.account(or(r.p("phone"), or(r.p("mobile"), or(r.p("userName"), r.p("account")))));
                String code = r.p("verifyCode").isEmpty() ? r.p("code") : r.p("verifyCode");
                if (path.equals("/app/messageService") && !code.isEmpty()) {
                    boolean ok = a != null && code.equals(st.smsSent.get(s(a, "phone")));
                    return Resp.json(obj("status", ok ? "SUCCESS" : "CODE_ERROR"));
                }
                if (a == null) return pass(path, 30001, "account not found", null);
                st.smsSent.put(s(a, "phone"), s(a, "sms_code"));
                return path.startsWith("/app/") ? Resp.json(obj("status", "SUCCESS")) : Resp.json(env(0, "", obj("count", "60")));
            }
            case "/api/login/sms": case "/api/login/autoregister": {
                JsonObject a = st.account(or(r.p("uname"), r.p("phone")));
                if (a == null) return Resp.json(env(30001, "account not found", null));
                if (!r.p("vcode").equals(st.smsSent.get(s(a, "phone")))) return Resp.json(env(30003, "wrong SMS code", null));
                st.smsSent.remove(s(a, "phone"));
                return session(st, a, false);
            }
            case "/api/login": {
                JsonObject a = st.account(or(r.p("uname"), r.p("username")));
                if (a == null || !s(a, "password").equals(plain(r.p("password")))) return Resp.json(env(30004, "wrong account or password", null));
                if (s(a, "step_up").equals("captcha") && !r.p("vcode").equals(st.captchas.remove(r.p("captcha_token")))) {
                    return Resp.json(env(30005, "enter the captcha", null));
                }
                return session(st, a, true);
            }
            case "/api/password/reset": case "/api/password/set": {
                JsonObject a = st.account(or(r.p("uname"), r.p("phone")));
                String token = r.p("token");
                boolean ok = a != null && (r.p("vcode").equals(st.smsSent.get(s(a, "phone"))) || st.sessions.containsKey(token));
                if (!ok) return Resp.json(env(30003, "wrong SMS code", null));
                a.addProperty("password", plain(r.p("password")));
                return Resp.json(env(0, "", null));
            }
            case "/api/phone/modify": case "/app/modifyPhone": {
                JsonObject a = st.account(or(r.p("uname"), or(r.p("userName"), or(r.p("account"), r.p("phone")))));
                String phone = or(r.p("new_phone"), r.p("newPhone"));
                boolean ok = a != null && !phone.isEmpty() && or(r.p("vcode"), r.p("verifyCode")).equals(st.smsSent.get(phone));
                if (ok) {
                    st.sessions.replaceAll((k, v) -> v.equals(s(a, "phone")) ? phone : v);
                    a.addProperty("phone", phone);
                }
                return path.startsWith("/app/") ? Resp.json(obj("status", ok ? "SUCCESS" : "CODE_ERROR"))
                        : Resp.json(env(ok ? 0 : 30003, ok ? "" : "wrong SMS code", null));
            }
            case "/api/ssn": {
                String phone = st.sessions.get(or(r.p("STOKEN"), or(r.cookies.get("STOKEN"), r.p("stoken"))));
                return phone == null ? Resp.json(env(110004, "login expired", null))
                        : Resp.json(env(0, "", obj("phone", phone, "uid", s(st.account(phone), "uid"))));
            }
            case "/api/logout": {
                st.sessions.remove(or(r.p("STOKEN"), r.cookies.get("STOKEN")));
                return Resp.json(env(0, "", null));
            }
            case "/driver/login/logincas": {
                // Password (sf_ucode + password) or CAS service ticket (ticket/st + account).
                String st1 = or(r.p("ticket"), r.p("st"));
                JsonObject a = st1.isEmpty() ? st.account(r.p("sf_ucode")) : st.account(or(st.sessions.remove(st1), ""));
                if (a == null || st1.isEmpty() && !s(a, "password").equals(r.p("password"))) {
                    return Resp.json(env(30004, "wrong account or password", null));
                }
                String ticket = st.token("TGC");
                st.sessions.put(ticket, s(a, "phone"));
                Resp resp = session(st, a, true);
                JsonObject body = com.google.gson.JsonParser.parseString(new String(resp.body, StandardCharsets.UTF_8)).getAsJsonObject();
                body.getAsJsonObject("data").addProperty("ticket", ticket);
                Resp out = Resp.json(body);
                out.headers.putAll(resp.headers);
                return out;
            }
            // ---- CAS ----
            case "/app/getConfig":
                return Resp.json(obj("appid", "driver", "authType", "PWD", "expireTime", 600, "keyid", "k1",
                        "publickey", Base64.getEncoder().encodeToString(rsa().getPublic().getEncoded()), "routing", "r1",
                        "status", "SUCCESS", "token", st.token("CFG"), "transition", "", "checkSlideCode", "N"));
            case "/app/login3.0": {
                JsonObject a = st.account(or(r.p("userName"), or(r.p("username"), r.p("account"))));
                if (a == null || !s(a, "password").equals(plain(r.p("password")))) return Resp.json(obj("status", "INVALID_PASSWORD"));
                String step = s(a, "step_up"), code = r.p("verifyCode");
                if (step.equals("sms") && !code.equals(st.smsSent.get(s(a, "phone")))) return Resp.json(obj("status", code.isEmpty() ? "NEED_SMS" : "INVALID_SMS_VERIFY_CODE"));
                if (step.equals("captcha") && !code.equals(st.captchas.remove(r.p("captchaToken")))) return Resp.json(obj("status", "NEED_SLIDE"));
                if (step.equals("device") && !r.p("deviceId").equals(s(a, "device_id"))) return Resp.json(obj("status", "DEVICE_CHANGED"));
                String tgt = st.token("TGT"), sTicket = st.token("ST");
                st.sessions.put(tgt, s(a, "phone"));
                st.sessions.put(sTicket, s(a, "phone"));
                return Resp.json(obj("status", "SUCCESS", "tgt", tgt, "st", sTicket, "expireTime", 7200, "pwdChangedTime", ""));
            }
            case "/app/ticketValidate3.0": {
                // Device check: the SMS code sent to the account binds this device.
                JsonObject a = st.account(or(r.p("userName"), r.p("account")));
                if (a == null || !or(r.p("verifyCode"), r.p("code")).equals(st.smsSent.get(s(a, "phone")))) return Resp.json(obj("status", "CODE_ERROR"));
                a.addProperty("device_id", r.p("deviceId"));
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
                JsonArray list = new JsonArray();
                JsonArray seeded = a.has("accounts") ? a.getAsJsonArray("accounts") : null;
                if (seeded == null) list.add(obj("accountId", s(a, "emp_no"), "accountSystemName", s(a, "driver_name"), "accountSystemCode", "DRIVER", "isChecked", true));
                else for (JsonElement e : seeded) list.add(obj("accountId", s(e.getAsJsonObject(), "account"),
                        "accountSystemName", s(e.getAsJsonObject(), "name"), "accountSystemCode", "DRIVER", "isChecked", false));
                return Resp.json(obj("succ", true, "msg", "", "result", obj("accounts", list, "currentAccount", s(a, "emp_no"))));
            }
            default:
                return null;
        }
    }

    /** Opens a session: USS cookie, and data with stoken, stokenKey, uid and phone. */
    private static Resp session(Store st, JsonObject a, boolean password) {
        String stoken = st.signIn(s(a, "phone"));
        Resp resp = Resp.json(env(0, "", obj("stoken", stoken, "stokenKey", "STOKEN", "uid", s(a, "uid"), "phone", s(a, "phone"),
                "driver_type", s(a, "driver_type"), "psw_login", password)));
        return resp.cookie("USS", st.uss.get(stoken));
    }

    private static Resp pass(String path, int errno, String msg, JsonElement data) {
        return path.startsWith("/app/") ? Resp.json(obj("status", "PARAM_ERROR")) : Resp.json(env(errno, msg, data));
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
