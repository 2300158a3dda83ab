/*
 * STAND-IN, not the product: the platform's login calls (see PlatformServer), computed from the
 * users in platform-data.json: password check with failure count and lock, verify codes drawn as
 * PNG images once a user has a failed try, CTGTs for the client token, user info, menus, settings, password change, logout.
 */
package stub.platform;

import static stub.platform.PlatformServer.obj;
import static stub.platform.PlatformServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import stub.platform.PlatformServer.Failure;

public class LoginCalls {

    /** wrong passwords in a row before a user is locked */
    public static final int LOCK_TIME = 5;

    /** verify code id -> the code drawn in its image */
    public final Map<String, String> verifyCodes = new ConcurrentHashMap<>();

    private final Map<String, Integer> failTimes = new ConcurrentHashMap<>();

    private static final Random RANDOM = new Random();

    LoginCalls(final PlatformServer p) {
        p.route("GET", "/api/login/v1/config", true, call -> obj("pwdEncrypt", false,
                "pwdLevel", p.data.getAsJsonObject("config").get("pwdLevel").getAsInt()));
        p.route("POST", "/api/login/v1/verifyCode", true, call -> {
            if (failTimes.getOrDefault(String.valueOf(str(call.body, "userName")), 0) == 0) {
                return null;
            }
            String id = UUID.randomUUID().toString();
            String code = String.format("%04d", RANDOM.nextInt(10000));
            verifyCodes.put(id, code);
            return obj("verifyCodeId", id, "base64Image", drawCode(code));
        });
        p.route("POST", "/api/login/v1/login", true, call -> {
            JsonObject user = userByName(p, str(call.body, "userName"));
            if (user == null) {
                throw new Failure("0x06b01006", "user not found");
            }
            String name = str(user, "userName");
            int fails = failTimes.getOrDefault(name, 0);
            if (fails >= LOCK_TIME) {
                throw new Failure("0x0d901016", "user locked");
            }
            if (fails > 0) {
                String id = str(call.body, "verifyCodeId");
                String code = id == null ? null : verifyCodes.remove(id);
                if (code == null || !code.equals(str(call.body, "verifyCode"))) {
                    throw new Failure("0x0d901013", "verify code wrong");
                }
            }
            if (!str(user, "password").equals(str(call.body, "password"))) {
                failTimes.put(name, fails + 1);
                throw new Failure("0x0d901002", "password wrong", obj("loginFailTimes", fails + 1, "lockTime", LOCK_TIME));
            }
            failTimes.remove(name);
            String ctgt = "TGT-" + UUID.randomUUID();
            p.ctgts.put(ctgt, str(user, "userId"));
            JsonObject account = obj("userId", str(user, "userId"), "multiRouteId", 1, "ctgt", ctgt,
                    "personName", str(user, "personName"), "personId", str(user, "personId"));
            String refuse = str(user, "refuse");
            if (refuse != null) {
                throw new Failure(refuse, "password must be changed", account);
            }
            return account;
        });
        p.route("POST", "/api/login/v1/userInfo", false, call -> {
            String userId = str(call.body, "userId");
            JsonObject user = userById(p, userId == null || userId.isEmpty() ? call.user : userId);
            List<JsonObject> list = new ArrayList<>();
            if (user != null) {
                list.add(obj("userId", str(user, "userId"), "userName", str(user, "userName"),
                        "personName", str(user, "personName")));
            }
            return obj("list", list);
        });
        p.route("POST", "/api/login/v1/menus", false, call -> {
            JsonObject names = p.data.getAsJsonObject("menus");
            List<JsonObject> menus = new ArrayList<>();
            for (JsonElement code : userById(p, call.user).getAsJsonArray("menus")) {
                menus.add(obj("menuCode", code.getAsString(), "menuName", str(names, code.getAsString())));
            }
            return menus;
        });
        p.route("POST", "/api/login/v1/settings", false, call -> {
            Map<String, String> values = new HashMap<>();
            JsonObject settings = p.data.getAsJsonObject("settings");
            for (JsonElement key : call.json.getAsJsonArray()) {
                if (settings.has(key.getAsString())) {
                    values.put(key.getAsString(), str(settings, key.getAsString()));
                }
            }
            return values;
        });
        p.route("POST", "/api/login/v1/changePwd", false, call -> {
            JsonObject user = userById(p, call.user);
            if (!str(user, "userName").equals(str(call.body, "userName"))) {
                throw new Failure("0x0d901001", "not the user of this session");
            }
            if (call.body.get("mode").getAsInt() == 2 && !str(user, "password").equals(str(call.body, "oldPassword"))) {
                throw new Failure("0x0d901002", "old password wrong");
            }
            user.addProperty("password", str(call.body, "newPassword"));
            user.remove("refuse");
            return null;
        });
        p.route("POST", "/api/login/v1/logout", false, call -> {
            p.tokens.remove(call.token);
            return null;
        });
    }

    static JsonObject userByName(PlatformServer p, String name) {
        for (JsonElement u : p.data.getAsJsonArray("users")) {
            if (str(u.getAsJsonObject(), "userName").equals(name)) {
                return u.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonObject userById(PlatformServer p, String id) {
        for (JsonElement u : p.data.getAsJsonArray("users")) {
            if (str(u.getAsJsonObject(), "userId").equals(id)) {
                return u.getAsJsonObject();
            }
        }
        return null;
    }

    /** segments a-g of a seven-segment digit, as bits */
    private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

    /** the code drawn as seven-segment digits in a 100x40 PNG, Base64 */
    static String drawCode(String code) throws Failure {
        return Base64.getEncoder().encodeToString(drawDigits(code, 0xFFFFFF, "png"));
    }

    /** the digits drawn as seven-segment digits on a plain background, 40 px high, in the image format */
    static byte[] drawDigits(String code, int background, String format) throws Failure {
        int width = 12 + code.length() * 22;
        BufferedImage image = new BufferedImage(width, 40, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < 40; y++) {
                image.setRGB(x, y, background);
            }
        }
        for (int i = 0; i < code.length(); i++) {
            int bits = SEGMENTS[code.charAt(i) - '0'];
            int x0 = 8 + i * 22;
            int[][] rects = {{x0, 6, 14, 3}, {x0 + 12, 6, 3, 14}, {x0 + 12, 19, 3, 15}, {x0, 31, 14, 3},
                    {x0, 19, 3, 15}, {x0, 6, 3, 14}, {x0, 18, 14, 3}};
            for (int s = 0; s < 7; s++) {
                if ((bits & (1 << s)) != 0) {
                    for (int x = rects[s][0]; x < rects[s][0] + rects[s][2]; x++) {
                        for (int y = rects[s][1]; y < rects[s][1] + rects[s][3]; y++) {
                            image.setRGB(x, y, 0x1E3A8A);
                        }
                    }
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, format, out);
        } catch (IOException e) {
            throw new Failure("500", "image: " + e);
        }
        return out.toByteArray();
    }
}
