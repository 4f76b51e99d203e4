/*
 * Replacement for the shop's server, written for this project: an HTTP server answering POST /jadite.ashx.
 * It decrypts each body with the AES key and mode of the app's utils.AES, dispatches on RequestType and answers
 * JSON in the shape the app reads ("resultstutas" "1" with "result", else "resultmessage"). It keeps users,
 * tokens and all the app writes in memory and reads its catalogue from a data file (stubs/server/data.json).
 * It serves the images the data file names from the images folder beside it under /images/, and answers their
 * addresses on the host the app asked.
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
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class ShopServer {
    /** The key and mode of the app's utils.AES. */
    private static final String AES_KEY = "CuiZuanFang@2016";
    private static final String AES_MODE = "AES/ECB/PKCS5Padding";
    private static final String TOKEN_REFUSED = "登录已失效，请重新登录";

    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    /** username (the phone number) -> user */
    private final Map<String, JSONObject> users = new HashMap<>();
    /** phone number + "|" + purpose ("0" register, "1" reset) -> code */
    private final Map<String, String> codes = new HashMap<>();
    private int lastUserId;
    private int lastRedbagId;
    /** the data file: seed accounts and the catalogue */
    private final JSONObject data;
    /** the placeholder images the data file names */
    private final File images;
    /** "http://" and the host the current request was sent to, before the image paths of the answers */
    private String base;
    /** the comments on the papers, oldest first; each keeps its replies */
    private final List<JSONObject> comments = new ArrayList<>();
    private int lastCommentId;
    /** "paper:" or "comment:" + id + ":" + userid, one for each like */
    private final Set<String> likes = new HashSet<>();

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
                StandardCharsets.UTF_8)), new File(dataFile.getAbsoluteFile().getParentFile(), "images"));
    }

    private ShopServer(int port, JSONObject data, File images) throws IOException, JSONException {
        this.data = data;
        this.images = images;
        JSONArray seedUsers = data.optJSONArray("users");
        for (int i = 0; seedUsers != null && i < seedUsers.length(); i++) {
            JSONObject seed = seedUsers.getJSONObject(i);
            JSONObject user = addUser(seed.getString("username"), md5(seed.getString("password")));
            for (String key : new String[] {"name", "avatar", "gender"}) {
                user.put(key, seed.optString(key));
            }
        }
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/jadite.ashx", this::handle);
        http.createContext("/images/", this::image);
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
                base = "http://" + exchange.getRequestHeaders().getFirst("Host");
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
            case "Findpassword":
                return findPassword(request);
            case "Modifypassword":
                return modifyPassword(request, token);
            case "ModifyMyInfo":
                return modifyMyInfo(request, token);
            case "RedbagList":
                return redbagList(request, token);
            case "ImgArray":
                return imgArray(request);
            case "Papers":
                return papers(request);
            case "PaperDetail":
                return paperDetail(request);
            case "PaperComment":
                return paperComment(request);
            case "Comment":
                return comment(request, token);
            case "Reply":
                return reply(request, token);
            case "PaperSupport":
                return like(request, token, "paper", "paperid", true);
            case "CancelPaperSupport":
                return like(request, token, "paper", "paperid", false);
            case "CommentSupport":
                return like(request, token, "comment", "commentid", true);
            case "CancelCommentSupport":
                return like(request, token, "comment", "commendid", false);
            case "MyComments":
                return myComments(request, token);
            case "getCertificateList":
                return certificateList(request);
            case "HonourProduct":
                return honourProduct(request);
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

    private JSONObject findPassword(JSONObject request) throws JSONException {
        String tel = request.optString("tel");
        String code = request.optString("code");
        JSONObject user = users.get(tel);
        if (user == null) {
            return failure("该手机号未注册");
        }
        if (code.isEmpty() || !code.equals(codes.get(tel + "|1"))) {
            return failure("验证码错误");
        }
        codes.remove(tel + "|1");
        user.put("password", request.getString("newpassword"));
        return success("");
    }

    /** The user who sent this token and, where the request names one, this userid; null when they don't match. */
    private JSONObject caller(JSONObject request, String token) {
        JSONObject user = userByToken(token);
        String userid = request.optString("userid");
        return user == null || !userid.isEmpty() && !userid.equals(user.optString("userid")) ? null : user;
    }

    private JSONObject modifyPassword(JSONObject request, String token) throws JSONException {
        JSONObject user = caller(request, token);
        if (user == null) {
            return failure(TOKEN_REFUSED);
        }
        if (!user.getString("password").equals(request.optString("oldpassword"))) {
            return failure("原密码不正确");
        }
        user.put("password", request.getString("newpassword"));
        return success("");
    }

    private JSONObject modifyMyInfo(JSONObject request, String token) throws JSONException {
        JSONObject user = caller(request, token);
        if (user == null) {
            return failure(TOKEN_REFUSED);
        }
        for (String key : new String[] {"name", "avatar", "gender"}) {
            if (!request.optString(key).isEmpty()) {
                user.put(key, request.getString(key));
            }
        }
        return success("");
    }

    private JSONObject redbagList(JSONObject request, String token) throws JSONException {
        JSONObject user = caller(request, token);
        if (user == null) {
            return failure(TOKEN_REFUSED);
        }
        JSONArray redbags = user.getJSONArray("redbags");
        double total = 0;
        for (int i = 0; i < redbags.length(); i++) {
            total += redbags.getJSONObject(i).getDouble("totalprice");
        }
        return success(new JSONObject().put("totalredprice", money(total)).put("redbags", redbags));
    }

    private JSONObject imgArray(JSONObject request) throws JSONException {
        String path = data.getJSONObject("imgarray").optString(request.optString("imgtype"));
        return path.isEmpty() ? failure("暂无图片") : success(urls(path));
    }

    /** The data file's image paths (comma separated) as addresses on this server. */
    private String urls(String paths) {
        StringBuilder urls = new StringBuilder();
        for (String path : paths.split(",")) {
            if (!path.isEmpty()) {
                urls.append(urls.length() == 0 ? "" : ",").append(base).append(path);
            }
        }
        return urls.toString();
    }

    private static List<JSONObject> list(JSONArray array) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    /** The items of the page asked for ("page" or "currentpage", from 1; "pagesize", 10 when not given). */
    private static List<JSONObject> page(List<JSONObject> items, JSONObject request) {
        int size = Math.max(1, request.optInt("pagesize", 10));
        int from = (Math.max(1, request.optInt("page", request.optInt("currentpage", 1))) - 1) * size;
        return items.subList(Math.min(from, items.size()), Math.min(from + size, items.size()));
    }

    private JSONObject paper(String id) throws JSONException {
        for (JSONObject paper : list(data.getJSONArray("papers"))) {
            if (paper.getString("id").equals(id)) {
                return paper;
            }
        }
        return null;
    }

    private JSONObject papers(JSONObject request) throws JSONException {
        List<JSONObject> papers = list(data.getJSONArray("papers"));
        JSONArray result = new JSONArray();
        for (JSONObject paper : page(papers, request)) {
            result.put(new JSONObject().put("id", paper.getString("id")).put("title", paper.getString("title"))
                    .put("imgurl", urls(paper.getString("imgurl").split(",")[0]))
                    .put("time", paper.getString("time")).put("info", paper.getString("info")));
        }
        return success(result).put("recordcount", papers.size());
    }

    private JSONObject paperDetail(JSONObject request) throws JSONException {
        JSONObject paper = paper(request.optString("id"));
        if (paper == null) {
            return failure("论文不存在");
        }
        return success(new JSONObject().put("title", paper.getString("title")).put("time", paper.getString("time"))
                .put("info", paper.getString("info")).put("imgurl", urls(paper.getString("imgurl")))
                .put("supportcount", String.valueOf(likeCount("paper", paper.getString("id"))))
                .put("commentcount", String.valueOf(commentsOn(paper.getString("id")).size())));
    }

    private List<JSONObject> commentsOn(String paperid) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject comment : comments) {
            if (comment.getString("paperid").equals(paperid)) {
                list.add(comment);
            }
        }
        return list;
    }

    /** A paper's comments with their replies: sort "1" newest first, else oldest first. */
    private JSONObject paperComment(JSONObject request) throws JSONException {
        List<JSONObject> list = commentsOn(request.optString("id"));
        if ("1".equals(request.optString("sort"))) {
            Collections.reverse(list);
        }
        JSONArray result = new JSONArray();
        for (JSONObject comment : page(list, request)) {
            JSONObject author = userById(comment.getString("userid"));
            JSONArray replylist = new JSONArray();
            JSONArray replies = comment.getJSONArray("replies");
            for (int i = 0; i < replies.length(); i++) {
                replylist.put(new JSONObject().put("replyname", nameOf(userById(replies.getJSONObject(i).getString("userid"))))
                        .put("replyinfo", replies.getJSONObject(i).getString("replyinfo")));
            }
            result.put(new JSONObject().put("commentid", comment.getString("commentid"))
                    .put("floor", comment.getString("floor")).put("img", author.getString("avatar"))
                    .put("name", nameOf(author)).put("time", comment.getString("time"))
                    .put("supportcount", String.valueOf(likeCount("comment", comment.getString("commentid"))))
                    .put("commentinfo", comment.getString("commentinfo")).put("replylist", replylist));
        }
        return success(result).put("recordcount", list.size());
    }

    private JSONObject userById(String userid) {
        for (JSONObject user : users.values()) {
            if (user.optString("userid").equals(userid)) {
                return user;
            }
        }
        return null;
    }

    /** The user's name, else the phone number with its middle hidden. */
    private static String nameOf(JSONObject user) throws JSONException {
        String name = user.getString("name");
        String phone = user.getString("username");
        return !name.isEmpty() ? name : phone.substring(0, 3) + "****" + phone.substring(7);
    }

    private JSONObject comment(JSONObject request, String token) throws JSONException {
        JSONObject user = caller(request, token);
        if (user == null) {
            return failure(TOKEN_REFUSED);
        }
        String paperid = request.optString("paperid");
        if (paper(paperid) == null) {
            return failure("论文不存在");
        }
        if (request.optString("commentinfo").trim().isEmpty()) {
            return failure("请填写评论内容");
        }
        comments.add(new JSONObject().put("commentid", String.valueOf(++lastCommentId)).put("paperid", paperid)
                .put("userid", user.getString("userid")).put("commentinfo", request.getString("commentinfo"))
                .put("floor", String.valueOf(commentsOn(paperid).size() + 1))
                .put("time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
                .put("replies", new JSONArray()));
        return success("");
    }

    private JSONObject commentById(String commentid) throws JSONException {
        for (JSONObject comment : comments) {
            if (comment.getString("commentid").equals(commentid)) {
                return comment;
            }
        }
        return null;
    }

    private JSONObject reply(JSONObject request, String token) throws JSONException {
        JSONObject user = caller(request, token);
        if (user == null) {
            return failure(TOKEN_REFUSED);
        }
        JSONObject comment = commentById(request.optString("commentid"));
        if (comment == null) {
            return failure("评论不存在");
        }
        if (request.optString("replyinfo").trim().isEmpty()) {
            return failure("请填写回复内容");
        }
        comment.getJSONArray("replies").put(new JSONObject().put("userid", user.getString("userid"))
                .put("replyinfo", request.getString("replyinfo")));
        return success("");
    }

    /** Likes and unlikes a paper or a comment (what), named by the request's idKey: one like per user. */
    private JSONObject like(JSONObject request, String token, String what, String idKey, boolean on)
            throws JSONException {
        JSONObject user = caller(request, token);
        if (user == null) {
            return failure(TOKEN_REFUSED);
        }
        String id = request.optString(idKey);
        if ("paper".equals(what) ? paper(id) == null : commentById(id) == null) {
            return failure("paper".equals(what) ? "论文不存在" : "评论不存在");
        }
        String like = what + ":" + id + ":" + user.getString("userid");
        if (on ? !likes.add(like) : !likes.remove(like)) {
            return failure(on ? "已经点过赞了" : "还没有点赞");
        }
        return success("");
    }

    private int likeCount(String what, String id) {
        int count = 0;
        for (String like : likes) {
            count += like.startsWith(what + ":" + id + ":") ? 1 : 0;
        }
        return count;
    }

    /** The caller's comments, newest first, with the paper each is on. */
    private JSONObject myComments(JSONObject request, String token) throws JSONException {
        JSONObject user = caller(request, token);
        if (user == null) {
            return failure(TOKEN_REFUSED);
        }
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject comment : comments) {
            if (comment.getString("userid").equals(user.getString("userid"))) {
                mine.add(0, comment);
            }
        }
        JSONArray result = new JSONArray();
        for (JSONObject comment : page(mine, request)) {
            JSONObject paper = paper(comment.getString("paperid"));
            result.put(new JSONObject().put("paperid", paper.getString("id"))
                    .put("paperimg", urls(paper.getString("imgurl").split(",")[0]))
                    .put("papertitle", paper.getString("title")).put("avatar", user.getString("avatar"))
                    .put("name", nameOf(user)).put("time", comment.getString("time"))
                    .put("comment", comment.getString("commentinfo")));
        }
        return success(new JSONObject().put("comments", result)).put("recordcount", mine.size());
    }

    /** The certificates whose number or title holds the key; all of them for an empty key. */
    private JSONObject certificateList(JSONObject request) throws JSONException {
        String key = request.optString("key").trim();
        JSONArray result = new JSONArray();
        for (JSONObject certificate : list(data.getJSONArray("certificates"))) {
            if (certificate.getString("zsbh").contains(key) || certificate.getString("zstitle").contains(key)) {
                result.put(new JSONObject(certificate.toString()).put("zspic", urls(certificate.getString("zspic"))));
            }
        }
        return success(new JSONObject().put("certificateList", result));
    }

    private JSONObject honourProduct(JSONObject request) throws JSONException {
        List<JSONObject> products = list(data.getJSONArray("honourproducts"));
        JSONArray result = new JSONArray();
        for (JSONObject product : page(products, request)) {
            result.put(new JSONObject(product.toString()).put("imgurl", urls(product.getString("imgurl")))
                    .put("imgurls", urls(product.getString("imgurls"))));
        }
        return success(new JSONObject().put("products", result)).put("recordcount", products.size());
    }

    /** GET /images/NAME: a placeholder image of the images folder. */
    private void image(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/images/".length());
        File file = new File(images, name);
        boolean found = !name.contains("/") && !name.startsWith(".") && file.isFile();
        byte[] bytes = found ? Files.readAllBytes(file.toPath()) : new byte[0];
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(found ? 200 : 404, found ? bytes.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String money(double amount) {
        return String.format(java.util.Locale.ROOT, "%.2f", amount);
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
        // each new user gets the red packets the data file lists
        JSONArray redbags = new JSONArray();
        JSONArray given = data.optJSONArray("redbags");
        for (int i = 0; given != null && i < given.length(); i++) {
            JSONObject redbag = new JSONObject(given.getJSONObject(i).toString());
            redbags.put(redbag.put("id", String.valueOf(++lastRedbagId)));
        }
        user.put("redbags", redbags);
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
