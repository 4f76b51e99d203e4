/*
 * Replacement for the shop's server, written for this project: an HTTP server answering POST /jadite.ashx.
 * It decrypts each body with the AES key and mode of the app's utils.AES, dispatches on RequestType and answers
 * JSON in the shape the app reads ("resultstutas" "1" with "result", else "resultmessage"). It keeps users,
 * tokens and all the app writes in memory and reads its catalogue from a data file (stubs/server/data.json).
 * Verification codes are random, kept per phone number and purpose, and printed on the console: that is the
 * stand-in for the SMS gateway.
 *
 * Run alone: java shopserver.ShopServer PORT DATA_FILE (the README gives the Maven command).
 */
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class ShopServer {
    /** The key and mode of the app's utils.AES. */
    private static final String AES_KEY = "CuiZuanFang@2016";
    private static final String AES_MODE = "AES/ECB/PKCS5Padding";

    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    /** username (the phone number) -> user */
    private final Map<String, JSONObject> users = new HashMap<>();
    /** phone number + "|" + purpose ("0" register, "1" reset) -> code */
    private final Map<String, String> codes = new HashMap<>();
    private int lastUserId;
    /** userid -> that user's receiving addresses */
    private final Map<String, JSONArray> addresses = new HashMap<>();
    private int lastAddressId;
    /** the data file: seed accounts and the catalogue */
    private final JSONObject data;

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: ShopServer PORT DATA_FILE");
            System.exit(2);
        }
        ShopServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("shop server on http://127.0.0.1:" + server.port() + "/jadite.ashx");
    }

    public static ShopServer start(int port, File dataFile) throws IOException, JSONException {
        return new ShopServer(port, new JSONObject(new String(Files.readAllBytes(dataFile.toPath()),
                StandardCharsets.UTF_8)));
    }

    private ShopServer(int port, JSONObject data) throws IOException, JSONException {
        this.data = data;
        JSONArray seedUsers = data.optJSONArray("users");
        for (int i = 0; seedUsers != null && i < seedUsers.length(); i++) {
            JSONObject seed = seedUsers.getJSONObject(i);
            addUser(seed.getString("username"), md5(seed.getString("password"))).put("name", seed.optString("name"));
        }
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/jadite.ashx", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The code last sent to this phone number for this purpose, as the SMS would carry it. */
    public synchronized String codeFor(String tel, String type) {
        return codes.get(tel + "|" + type);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                throw new IllegalArgumentException("POST only");
            }
            JSONObject request = new JSONObject(decrypt(readAll(exchange.getRequestBody())));
            synchronized (this) {
                answer = dispatch(request, exchange.getRequestHeaders().getFirst("token")).toString();
            }
        } catch (Exception e) {
            status = 400;
            answer = "bad request: " + e;
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject dispatch(JSONObject request, String token) throws JSONException {
        String type = request.getString("RequestType");
        switch (type) {
            case "Login":
                return login(request);
            case "Verificationcode":
                return verificationCode(request);
            case "Register":
                return register(request);
            case "ReceiveAddress":
            case "AddNewAddress":
            case "ModifyAddress":
            case "DeleteAddress":
                return address(type, request, userByToken(token));
            default:
                return failure("未知的请求类型: " + type);
        }
    }

    /** The user this token was given to at the last login, or null. */
    private JSONObject userByToken(String token) {
        for (JSONObject user : users.values()) {
            if (token != null && !token.isEmpty() && token.equals(user.optString("token"))) {
                return user;
            }
        }
        return null;
    }

    private JSONObject login(JSONObject request) throws JSONException {
        JSONObject user = users.get(request.optString("username"));
        if (user == null || !user.getString("password").equals(request.optString("password"))) {
            return failure("用户名或密码错误");
        }
        user.put("token", UUID.randomUUID().toString().replace("-", ""));
        JSONObject result = new JSONObject();
        for (String key : new String[] {"userid", "token", "name", "avatar", "gender", "userType"}) {
            result.put(key, user.getString(key));
        }
        return success(result);
    }

    private JSONObject verificationCode(JSONObject request) throws JSONException {
        String tel = request.optString("tel");
        String type = request.optString("type");
        if (!tel.matches("1\\d{10}")) {
            return failure("请输入正确手机号");
        }
        if ("0".equals(type) && users.containsKey(tel)) {
            return failure("该手机号已注册");
        }
        if ("1".equals(type) && !users.containsKey(tel)) {
            return failure("该手机号未注册");
        }
        if (!"0".equals(type) && !"1".equals(type)) {
            return failure("验证码类型错误");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(tel + "|" + type, code);
        System.out.println("[SMS] " + tel + " code " + code + " (type " + type + ")");
        return success("");
    }

    private JSONObject register(JSONObject request) throws JSONException {
        String tel = request.optString("username");
        if (users.containsKey(tel)) {
            return failure("该手机号已注册");
        }
        String code = request.optString("code");
        if (code.isEmpty() || !code.equals(codes.get(tel + "|0"))) {
            return failure("验证码错误");
        }
        String password = request.optString("password");
        if (password.isEmpty()) {
            return failure("请输入密码");
        }
        codes.remove(tel + "|0");
        addUser(tel, password);
        return success("");
    }

    /** The logged-in user's addresses: list, add, modify (isdefault 1 makes it the only default one), delete. */
    private JSONObject address(String type, JSONObject request, JSONObject user) throws JSONException {
        if (user == null) {
            return failure("登录已失效，请重新登录");
        }
        JSONArray list = addresses.computeIfAbsent(user.getString("userid"), id -> new JSONArray());
        if (type.equals("ReceiveAddress")) {
            return success(list);
        }
        JSONObject address = null;
        if (type.equals("AddNewAddress")) {
            address = new JSONObject().put("id", String.valueOf(++lastAddressId)).put("isdefault", false);
            list.put(address);
        }
        for (int i = 0; address == null && i < list.length(); i++) {
            if (list.getJSONObject(i).getString("id").equals(request.optString("addressid"))) {
                address = list.getJSONObject(i);
                if (type.equals("DeleteAddress")) {
                    list.remove(i);
                    return success("");
                }
            }
        }
        if (address == null) {
            return failure("地址不存在");
        }
        for (String key : new String[] {"receiver", "tel", "district", "address"}) {
            address.put(key, request.optString(key));
        }
        if (type.equals("ModifyAddress")) {
            boolean isDefault = request.optInt("isdefault") == 1;
            for (int i = 0; isDefault && i < list.length(); i++) {
                list.getJSONObject(i).put("isdefault", false);
            }
            address.put("isdefault", isDefault);
        }
        return success("");
    }

    private JSONObject addUser(String username, String passwordMd5) throws JSONException {
        JSONObject user = new JSONObject();
        user.put("userid", String.valueOf(++lastUserId));
        user.put("username", username);
        user.put("password", passwordMd5);
        user.put("name", "");
        user.put("avatar", "");
        user.put("gender", "");
        user.put("userType", "0");
        user.put("token", "");
        users.put(username, user);
        return user;
    }

    private static JSONObject success(Object result) throws JSONException {
        return new JSONObject().put("resultstutas", "1").put("result", result).put("resultmessage", "");
    }

    private static JSONObject failure(String message) throws JSONException {
        return new JSONObject().put("resultstutas", "0").put("resultmessage", message);
    }

    private static String decrypt(String body) throws Exception {
        Cipher cipher = Cipher.getInstance(AES_MODE);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
        return new String(cipher.doFinal(Base64.getDecoder().decode(body.trim())), StandardCharsets.UTF_8);
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
