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
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Serves the app's encrypted POST requests: handle reads and decrypts the body, dispatch picks a
 * private handler by RequestType, and each handler answers with the envelope built by success or
 * failure. All state lives in this instance's maps and counters and is touched only while its
 * monitor is held, either in handle's synchronized block or in the synchronized public methods, so
 * requests and the console's back-office commands never interleave. An order's "type" is its state
 * code, from "-1" cancelled to "7" refund refused, and it indexes STATE_NAMES. submitOrder,
 * processOrder, moveOrder, ship and decideRefund change that code. Most handlers first map the
 * token header to a user, and only login hands a token out.
 */
public class ShopServer {
    /** The key and mode of the app's utils.AES. */
    private static final String AES_KEY = "CuiZuanFang@2016";
    /**
     * ECB with PKCS#5 padding takes no IV, so decrypt needs only the key. If the app encrypts any
     * other way, doFinal throws and handle answers 400.
     */
    private static final String AES_MODE = "AES/ECB/PKCS5Padding";
    /**
     * The failure message of every token-checked handler when userByToken finds no user, which
     * includes a missing or empty token header.
     */
    private static final String TOKEN_REFUSED = "登录已失效，请重新登录";

    /**
     * Created and started in the constructor, so a ShopServer returned by start is already
     * serving; stop closes it with no delay.
     */
    private final HttpServer http;
    /**
     * Draws the six-digit verification codes.
     */
    private final SecureRandom random = new SecureRandom();
    /** username (the phone number) -> user */
    private final Map<String, JSONObject> users = new HashMap<>();
    /** phone number + "|" + purpose ("0" register, "1" reset) -> code */
    private final Map<String, String> codes = new HashMap<>();
    /**
     * Each counter is incremented before use, so ids start at 1 and never repeat within a run;
     * nothing resets them.
     */
    private int lastUserId;
    /**
     * Red packet ids are numbered across all users, so each is unique server-wide; giveBackRedbags
     * relies on that to find the packet a spent part came from.
     */
    private int lastRedbagId;
    /**
     * Order ids are 100000 plus this counter, so the first order is 100001.
     */
    private int lastOrderId;
    private int lastCartLineId;
    /** orderid -> order */
    private final Map<String, JSONObject> orders = new LinkedHashMap<>();
    /** the key pair whose private half the Zhifubao answer hands out for signing */
    private final KeyPair payKey;
    /** userid -> that user's receiving addresses */
    private final Map<String, JSONArray> addresses = new HashMap<>();
    /**
     * Address ids are unique across all users, although each user's list is searched on its own.
     */
    private int lastAddressId;
    /** the data file: seed accounts and the catalogue */
    private final JSONObject data;
    /** the placeholder images the data file names */
    private final File images;
    /** "http://" and the host the current request was sent to, before the image paths of the answers */
    private String base;
    /** the comments on the papers, oldest first; each keeps its replies */
    private final List<JSONObject> comments = new ArrayList<>();
    /**
     * commentById searches the comments of every paper by this id, which is why it counts across
     * papers.
     */
    private int lastCommentId;
    /** "paper:" or "comment:" + id + ":" + userid, one for each like */
    private final Set<String> likes = new HashSet<>();
    /** the photos the app posted (Base64 JPEG), by their name under /images/ */
    private final Map<String, byte[]> uploads = new HashMap<>();
    /** the request types whose next request fails (failNext) */
    private final Set<String> failing = new HashSet<>();

    /**
     * Starts the server and then reads back-office commands from standard input until it ends.
     * Blank lines are skipped, and any other line that is not two words naming ship, grant or
     * refuse is reported as unknown.
     */
    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: ShopServer PORT DATA_FILE");
            System.exit(2);
        }
        ShopServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        // port() reports the port actually bound, which differs from the argument when that is 0
        // and the system picks a free one.
        System.out.println("shop server on http://127.0.0.1:" + server.port() + "/jadite.ashx");
        System.out.println("the shop's back office: ship ORDERID | grant ORDERID | refuse ORDERID");
        java.io.BufferedReader console = new java.io.BufferedReader(new java.io.InputStreamReader(System.in));
        for (String line; (line = console.readLine()) != null; ) {
            // Splitting the trimmed line on runs of whitespace turns "  ship   100001 " into
            // ["ship", "100001"]. A blank line gives [""], which has length 1 and reaches the last
            // branch.
            String[] command = line.trim().split("\\s+");
            if (command.length == 2 && command[0].equals("ship")) {
                server.ship(command[1]);
            } else if (command.length == 2 && command[0].matches("grant|refuse")) {
                // grant moves an order that asked for a refund ("5") to "6", and refuse moves it
                // to "7"; an unknown order or any other state is left unchanged without a message.
                server.decideRefund(command[1], command[0].equals("grant"));
            } else if (!line.trim().isEmpty()) {
                System.out.println("unknown command: " + line);
            }
        }
    }

    /**
     * Reads the whole data file as UTF-8 JSON. The images folder is resolved beside it from the
     * absolute path, so a bare file name such as data.json still has a parent folder.
     */
    public static ShopServer start(int port, File dataFile) throws IOException, JSONException {
        return new ShopServer(port, new JSONObject(new String(Files.readAllBytes(dataFile.toPath()),
                StandardCharsets.UTF_8)), new File(dataFile.getAbsoluteFile().getParentFile(), "images"));
    }

    private ShopServer(int port, JSONObject data, File images) throws IOException, JSONException {
        this.data = data;
        try {
            // A fresh 1024-bit RSA pair is made at each start, so the private key that Zhifubao
            // hands out differs between runs.
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            payKey = generator.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            // Every Java SE platform must provide RSA key pairs, so this only turns the checked
            // exception into an unchecked one.
            throw new IllegalStateException(e);
        }
        this.images = images;
        // Seed passwords are stored as the lowercase hex MD5 that md5 gives, and login compares by
        // plain equality, so the app must send that hash to log in as a seed user.
        JSONArray seedUsers = data.optJSONArray("users");
        for (int i = 0; seedUsers != null && i < seedUsers.length(); i++) {
            JSONObject seed = seedUsers.getJSONObject(i);
            JSONObject user = addUser(seed.getString("username"), md5(seed.getString("password")));
            // optString turns a missing seed field into "", which is the same default addUser
            // sets.
            for (String key : new String[] {"name", "avatar", "gender"}) {
                user.put(key, seed.optString(key));
            }
        }
        // A backlog of 0 leaves the length of the pending-connection queue to the system default.
        http = HttpServer.create(new InetSocketAddress(port), 0);
        // Contexts match by path prefix, so /images/NAME reaches image. No executor is set, so the
        // server's own thread runs the requests one at a time.
        http.createContext("/jadite.ashx", this::handle);
        http.createContext("/images/", this::image);
        // Started last, once all state is built, so no request can see a half-made server.
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The consignments as the data file and the app's posts make them. */
    public synchronized JSONArray consignments() throws JSONException {
        // Returns a deep copy made through a string round trip, so callers can read it outside the
        // lock and cannot change the catalogue.
        return new JSONArray(data.getJSONArray("consignments").toString());
    }

    /** The code last sent to this phone number for this purpose, as the SMS would carry it. */
    public synchronized String codeFor(String tel, String type) {
        // Null until verificationCode has sent a code for this pair, and null again once register
        // or findPassword has used it.
        return codes.get(tel + "|" + type);
    }

    /** The next request of this type gets HTTP 503 and no answer, as the app sees a failed network. */
    public synchronized void failNext(String requestType) {
        // Only the very next request of that type fails, because handle removes the entry as it
        // uses it; a type that is never requested stays armed.
        failing.add(requestType);
    }

    /**
     * Decrypts and parses the body, then answers the dispatcher's envelope as 200 JSON, or 503 for
     * a type armed by failNext, or 400 when anything throws.
     */
    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        try {
            // An unreadable body ends in the catch below: bad Base64, a wrong key or padding, text
            // that is not JSON, or a missing RequestType.
            JSONObject request = new JSONObject(decrypt(readAll(exchange.getRequestBody())));
            synchronized (this) {
                base = "http://" + exchange.getRequestHeaders().getFirst("Host");
                // remove both tests for the armed type and disarms it in one step.
                if (failing.remove(request.getString("RequestType"))) {
                    status = 503;
                    answer = "unavailable";
                } else {
                    answer = dispatch(request, exchange.getRequestHeaders().getFirst("token")).toString();
                }
            }
        } catch (Exception e) {
            // This also catches what a handler throws, such as JSONException for a required field
            // that is missing, so those cases get 400 and no failure envelope.
            status = 400;
            answer = "bad request: " + e;
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // The length is known before sending, so the body goes out with a fixed Content-Length
        // instead of chunked.
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Maps each RequestType to its handler. The token comes from the plain token header, not from
     * the encrypted body, and an unknown type gets a failure envelope, not an HTTP error.
     */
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
                return redbagList(token);
            case "getVipMoney":
                // The fee is the data file's vipmoney string, passed on unchanged.
                return userByToken(token) == null ? failure(TOKEN_REFUSED) : success(data.getString("vipmoney"));
            case "ConfirmOrder":
                return confirmOrder(request, token);
            case "SubmitOrder":
                return submitOrder(request, token);
            case "Zhifubao":
                return zhifubao(request, token);
            case "GetWeixinRepayid":
                return weixinRepayid(request, token);
            case "ProcessOrder":
                return processOrder(request, token);
            case "Loan":
                // Loans carry no photos, so plain apply keeps them in the user's "loans" array
                // once every listed field is filled.
                return apply("loans", request, token, "name", "tel", "money", "period", "remark");
            case "ConsignmentSale":
                return consignmentSale(request, token);
            case "Redemption":
                // A redemption must first name an existing consignment by productid; only then are
                // its photos and fields checked.
                return find("consignments", request.optString("productid")) == null ? failure("商品不存在")
                        : applyWithPhotos("redemptions", request, token, "title", "content", "price", "name", "tel");
            case "Pledge":
                return applyWithPhotos("pledges", request, token, "name", "tel", "title");
            case "Cart":
                return cart(token);
            case "JoinCart":
                return joinCart(request, token);
            case "DeleteCartLine":
                return deleteCartLine(request, token);
            case "Consignment":
                return consignment(request);
            case "SearchProduct":
                return searchProduct(request);
            case "MyOrder":
                return myOrder(request, token);
            case "OrderDetail":
                return orderDetail(request, token);
            case "CancelOrder":
                return cancelOrder(request, token);
            case "Refund":
                // A refund may be asked for while the order is paid ("1") or shipped ("2"). It
                // moves the order to "5", and decideRefund settles it from there.
                return moveOrder(request, token, "5", "1", "2");
            case "ConfirmReceiveOrder":
                return moveOrder(request, token, "3", "2");
            case "AssessOrder":
                // Review text is required before a received order ("3") becomes "4"; moveOrder
                // stores that text as the order's commentinfo.
                return request.optString("commentinfo").isEmpty() ? failure("请输入评价内容")
                        : moveOrder(request, token, "4", "3");
            case "DeleteOrder":
                // A null next state makes moveOrder remove the order, which it does only for
                // cancelled, reviewed or refund-settled orders.
                return moveOrder(request, token, null, "-1", "4", "6", "7");
            case "ReceiveAddress":
            case "AddNewAddress":
            case "ModifyAddress":
            case "DeleteAddress":
                // The four address types share one handler that branches on the type name and
                // checks the user itself.
                return address(type, request, userByToken(token));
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
                // The boolean chooses like or unlike, and the key names the request field that
                // holds the paper's or comment's id.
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
            case "Homepage":
                return homepage();
            case "Products":
                // The three product lists differ only in the answer's key and in the flag a
                // product must carry; Products needs no flag.
                return products(request, "products", null);
            case "Boutiques":
                return products(request, "boutiques", "boutique");
            case "DailySpecialPrice":
                return products(request, "dailyspecialprice", "dailyspecial");
            case "ProductDetail":
                return detail(find("products", request.optString("id")));
            case "ConsignmentDetail":
                return detail(find("consignments", request.optString("id")));
            default:
                return failure("未知的请求类型: " + type);
        }
    }

    /** The user this token was given to at the last login, or null. */
    private JSONObject userByToken(String token) {
        // Scans all users one by one. A null or empty token never matches, so users who have never
        // logged in, whose token is "", cannot be reached with an empty header.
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
        if (user.getString("token").isEmpty()) {
            // one token a user, so that a renewed login leaves the requests already sent valid
            user.put("token", UUID.randomUUID().toString().replace("-", ""));
        }
        JSONObject result = new JSONObject();
        // getString throws if a key is missing, but addUser sets all six and the token is filled
        // just above.
        for (String key : new String[] {"userid", "token", "name", "avatar", "gender", "userType"}) {
            result.put(key, user.getString(key));
        }
        return success(result);
    }

    private JSONObject verificationCode(JSONObject request) throws JSONException {
        String tel = request.optString("tel");
        String type = request.optString("type");
        // Accepts exactly eleven digits starting with 1: 13800000000 passes and 1380000000 does
        // not.
        if (!tel.matches("1\\d{10}")) {
            return failure("请输入正确手机号");
        }
        // Purpose "0" needs an unregistered number and "1" a registered one. Any other purpose
        // gets a code without a check, and register and findPassword never look that code up.
        if ("0".equals(type) && users.containsKey(tel)) {
            return failure("该手机号已注册");
        }
        if ("1".equals(type) && !users.containsKey(tel)) {
            return failure("该手机号未注册");
        }
        // nextInt(1000000) gives 0 to 999999, zero-padded to six digits, so 42 becomes 000042. A
        // new request replaces the earlier code for the same number and purpose.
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
        // An empty code is refused before the lookup, so a number with no code on file can never
        // pass with an empty field.
        if (code.isEmpty() || !code.equals(codes.get(tel + "|0"))) {
            return failure("验证码错误");
        }
        String password = request.optString("password");
        if (password.isEmpty()) {
            return failure("请输入密码");
        }
        // The code is used up only after every check has passed, so a request refused for a
        // missing password leaves the code valid for a retry.
        codes.remove(tel + "|0");
        // The password is stored exactly as sent, and login later compares it by plain equality.
        addUser(tel, password);
        return success("");
    }

    /**
     * Resets the password of a registered number with the code sent for purpose "1"; the caller
     * needs no token.
     */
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

    private JSONObject modifyPassword(JSONObject request, String token) throws JSONException {
        JSONObject user = userByToken(token);
        if (user == null) {
            return failure(TOKEN_REFUSED);
        }
        // The old password is compared as stored, so it must be sent in the same form the app uses
        // at login.
        if (!user.getString("password").equals(request.optString("oldpassword"))) {
            return failure("原密码不正确");
        }
        user.put("password", request.getString("newpassword"));
        return success("");
    }

    private JSONObject modifyMyInfo(JSONObject request, String token) throws JSONException {
        JSONObject user = userByToken(token);
        if (user == null) {
            return failure(TOKEN_REFUSED);
        }
        for (String key : new String[] {"name", "avatar", "gender"}) {
            // Only fields that are present and non-empty change, so this request cannot clear a
            // field back to "".
            if (!request.optString(key).isEmpty()) {
                user.put(key, request.getString(key));
            }
        }
        return success("");
    }

    private JSONObject redbagList(String token) throws JSONException {
        JSONObject user = userByToken(token);
        if (user == null) {
            return failure(TOKEN_REFUSED);
        }
        // totalredprice is the sum of the user's remaining packets, printed with two decimals by
        // money.
        return success(new JSONObject().put("totalredprice", money(redbagTotal(user)))
                .put("redbags", user.getJSONArray("redbags")));
    }

    /** The product lines an order of this kind would hold: {productid, name, price, count, img}. */
    private JSONArray orderLines(JSONObject user, String state, String protype, String productid, int count)
            throws JSONException {
        // Three cases, checked in order: protype "3" is a single VIP fee line priced from
        // vipmoney; otherwise state "1" turns the whole cart into lines; otherwise there is one
        // line for a product, or for a consignment when protype is "1". An unknown id or a count
        // of zero or less gives no lines, and submitOrder refuses an empty order.
        JSONArray lines = new JSONArray();
        if ("3".equals(protype)) {
            lines.put(line("111", "VIP会员年费", data.getString("vipmoney"), 1, ""));
        } else if ("1".equals(state)) {
            JSONArray cart = user.optJSONArray("cart");
            for (int i = 0; cart != null && i < cart.length(); i++) {
                JSONObject item = cart.getJSONObject(i);
                // joinCart accepts only ids that are in the catalogue, and products are never
                // removed, so find returns an entry here.
                JSONObject product = find("products", item.getString("productid"));
                lines.put(line(product.getString("id"), product.getString("name"), priceFor(user, product),
                        item.getInt("count"), urls(product.getString("imgurl"))));
            }
        } else {
            JSONObject product = find("1".equals(protype) ? "consignments" : "products", productid);
            if (product != null && count > 0) {
                lines.put(line(product.getString("id"), product.getString("name"), priceFor(user, product),
                        count, urls(product.getString("imgurl"))));
            }
        }
        return lines;
    }

    /** What this user pays for a product: a VIP pays the VIP price of the VIP zone's products (protype "99"). */
    private static String priceFor(JSONObject user, JSONObject product) throws JSONException {
        // A VIP (userType "1") buying a product of protype "99" pays vipPrice; any other buyer,
        // and a VIP buying any other product, pays price.
        return "1".equals(user.optString("userType")) && "99".equals(product.optString("protype"))
                ? product.getString("vipPrice") : product.getString("price");
    }

    private static JSONObject line(String productid, String name, String price, int count, String img)
            throws JSONException {
        // count is stored as a string, and total reads it back with getInt, which parses numeric
        // strings.
        return new JSONObject().put("productid", productid).put("name", name).put("price", price)
                .put("count", String.valueOf(count)).put("img", img);
    }

    /** The catalogue entry of this kind with this id, or null. */
    private JSONObject find(String kind, String id) throws JSONException {
        JSONArray all = data.optJSONArray(kind);
        for (int i = 0; all != null && i < all.length(); i++) {
            // Ids are compared as strings, so "7" and "07" are different entries.
            if (all.getJSONObject(i).getString("id").equals(id)) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * Sums price times count in double arithmetic: lines of 12.50 x 2 and 3.00 x 1 give 28.0,
     * which money prints as "28.00".
     */
    private static double total(JSONArray lines) throws JSONException {
        double total = 0;
        for (int i = 0; i < lines.length(); i++) {
            total += lines.getJSONObject(i).getDouble("price") * lines.getJSONObject(i).getInt("count");
        }
        return total;
    }

    /** What an order would hold, with the caller's default address, before it is submitted. */
    private JSONObject confirmOrder(JSONObject request, String token) throws JSONException {
        JSONObject user = userByToken(token);
        if (user == null) {
            return failure(TOKEN_REFUSED);
        }
        // The product id is read from the request's poductid field, as submitOrder also does, so
        // both see the same lines.
        JSONArray lines = orderLines(user, request.optString("state"), request.optString("protype"),
                request.optString("poductid"), request.optInt("count"));
        JSONArray products = new JSONArray();
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            // Each product row is a copy of its line that also carries the image under imgurl, so
            // the line itself stays unchanged.
            products.put(new JSONObject(line.toString()).put("imgurl", line.getString("img")));
        }
        JSONObject address = new JSONObject();
        JSONArray list = addresses.get(user.getString("userid"));
        for (int i = 0; list != null && i < list.length(); i++) {
            // ModifyAddress keeps at most one address flagged. With none flagged, the empty object
            // makes the address fields below empty strings.
            if (list.getJSONObject(i).getBoolean("isdefault")) {
                address = list.getJSONObject(i);
            }
        }
        // No red packet is deducted at this step, so orderprice and allprice carry the same total.
        String total = money(total(lines));
        return success(new JSONObject().put("adress", address.optString("district") + address.optString("address"))
                .put("addressid", address.optString("id")).put("orderprice", total).put("allprice", total)
                .put("products", products));
    }

    private JSONObject submitOrder(JSONObject request, String token) throws JSONException {
        JSONObject user = userByToken(token);
        if (user == null) {
            return failure(TOKEN_REFUSED);
        }
        String protype = request.optString("protype");
        JSONArray lines = orderLines(user, request.optString("state"), protype, request.optString("poductid"),
                request.optInt("count"));
        if (lines.length() == 0) {
            return failure("订单中没有商品");
        }
        // A VIP fee order needs no delivery address; an empty object is used instead, so receiver,
        // tel and address below become "".
        JSONObject address = "3".equals(protype) ? new JSONObject() : findAddress(user, request.optString("adressid"));
        if (address == null) {
            return failure("请填写收货地址");
        }
        double redbag = request.optDouble("redbagprice", 0);
        double total = total(lines);
        // The amount may not be negative, may not exceed the goods total, and may not exceed the
        // user's packets. The 0.001 margin lets two-decimal packets whose double sum falls a hair
        // short still cover an equal amount.
        if (redbag < 0 || redbag > total || redbag > redbagTotal(user) + 0.001) {
            return failure("红包金额不正确");
        }
        // Only a cart checkout (state "1") empties the cart, and only after every check has
        // passed, so a refused order leaves the cart as it was.
        if ("1".equals(request.optString("state"))) {
            user.put("cart", new JSONArray());
        }
        JSONObject order = new JSONObject();
        order.put("orderid", String.valueOf(100000 + ++lastOrderId));
        order.put("userid", user.getString("userid"));
        // Every order starts unpaid, as "0".
        order.put("type", "0");
        order.put("protype", protype);
        order.put("paytype", request.optString("type"));
        order.put("addressid", request.optString("adressid"));
        order.put("orderprice", money(total));
        order.put("redbagprice", money(redbag));
        order.put("allprice", money(total - redbag));
        order.put("products", lines);
        // Packets are spent when the order is submitted, not when it is paid. They leave the user
        // now, and the parts stored on the order let cancelOrder give them back.
        order.put("redbags", spendRedbags(user, redbag));
        order.put("receiver", address.optString("receiver"));
        order.put("tel", address.optString("tel"));
        order.put("address", address.optString("district") + address.optString("address"));
        order.put("createtime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT)
                .format(new Date()));
        orders.put(order.getString("orderid"), order);
        // newId sits beside result in the envelope, not inside it.
        return success("").put("newId", order.getString("orderid"));
    }

    /** The caller's order named by this field of the request, or null. */
    private JSONObject order(JSONObject user, JSONObject request, String field) throws JSONException {
        // An order that belongs to someone else gives null just like an unknown id, so callers
        // answer both cases the same way.
        JSONObject order = orders.get(request.optString(field));
        return order == null || !order.getString("userid").equals(user.getString("userid")) ? null : order;
    }

    private JSONObject zhifubao(JSONObject request, String token) throws JSONException {
        JSONObject user = userByToken(token);
        JSONObject order = user == null ? null : order(user, request, "orderid");
        // Only an unpaid order ("0") gets payment parameters; a paid, cancelled or foreign order
        // is refused.
        if (order == null || !"0".equals(order.getString("type"))) {
            return failure(user == null ? TOKEN_REFUSED : "订单不存在或已支付");
        }
        JSONObject result = new JSONObject();
        result.put("partner", "2088000000000000");
        result.put("seller", "pay@shop.example");
        // getEncoded gives the private key in PKCS#8 form, sent as Base64 for the app to sign
        // with.
        result.put("privatekey", Base64.getEncoder().encodeToString(payKey.getPrivate().getEncoded()));
        result.put("tradeno", order.getString("orderid"));
        // productname is the name of the first line; submitOrder never stores an order without
        // lines, so that line exists.
        result.put("productname", order.getJSONArray("products").getJSONObject(0).getString("name"));
        result.put("productdescription", "订单" + order.getString("orderid"));
        // totalfee is allprice, the total after red packets.
        result.put("totalfee", order.getString("allprice"));
        result.put("notifyurl", "http://127.0.0.1:" + port() + "/notify");
        return success(result);
    }

    private JSONObject weixinRepayid(JSONObject request, String token) throws JSONException {
        JSONObject user = userByToken(token);
        // This request names the order by ordernum, not orderid.
        JSONObject order = user == null ? null : order(user, request, "ordernum");
        if (order == null || !"0".equals(order.getString("type"))) {
            return failure(user == null ? TOKEN_REFUSED : "订单不存在或已支付");
        }
        JSONObject result = new JSONObject();
        result.put("partnerid", "1900000109");
        // Each call makes a new prepay id and nonce, and nothing keeps them, so any number of
        // calls work while the order is unpaid.
        result.put("prepayid", "wx" + UUID.randomUUID().toString().replace("-", ""));
        result.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
        result.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        // sign is the uppercase MD5 hex of prepayid followed by noncestr, read back after both
        // were put.
        result.put("sign", md5(result.getString("prepayid") + result.getString("noncestr")).toUpperCase());
        return success(result);
    }

    /** Marks an unpaid order paid (its red packets were spent when it was submitted); a VIP fee makes the user a VIP. */
    private JSONObject processOrder(JSONObject request, String token) throws JSONException {
        JSONObject user = userByToken(token);
        JSONObject order = user == null ? null : order(user, request, "orderid");
        // The order counts as paid only when the app reports orderstatus "1"; anything else is
        // refused and nothing changes.
        if (order == null || !"0".equals(order.getString("type")) || !"1".equals(request.optString("orderstatus"))) {
            return failure(user == null ? TOKEN_REFUSED : "订单不存在或已支付");
        }
        // A VIP fee order goes straight to "4", skipping shipping and receipt, and raises the user
        // to userType "1", which priceFor reads.
        if ("3".equals(order.getString("protype"))) {
            user.put("userType", "1");
            order.put("type", "4");
        } else {
            order.put("type", "1");
        }
        return success("");
    }

    private JSONArray cartOf(JSONObject user) throws JSONException {
        // Seeded and newly registered users have no cart, so one is created on first use and
        // stored on the user.
        if (user.optJSONArray("cart") == null) {
            user.put("cart", new JSONArray());
        }
        return user.getJSONArray("cart");
    }

    /** How many paid orders hold this product. */
    private int paycount(String productid) throws JSONException {
        int paid = 0;
        for (JSONObject order : orders.values()) {
            JSONArray lines = order.getJSONArray("products");
            // Cancelled ("-1") and unpaid ("0") orders don't count. The break makes an order count
            // once, however many of its lines name the product.
            for (int i = 0; !order.getString("type").matches("-1|0") && i < lines.length(); i++) {
                if (lines.getJSONObject(i).getString("productid").equals(productid)) {
                    paid++;
                    break;
                }
            }
        }
        return paid;
    }

    private JSONObject cart(String token) throws JSONException {
        JSONObject user = userByToken(token);
        if (user == null) {
            return failure(TOKEN_REFUSED);
        }
        JSONArray cart = cartOf(user);
        // An empty cart answers a null result, not an empty list.
        if (cart.length() == 0) {
            return success(JSONObject.NULL);
        }
        JSONArray list = new JSONArray();
        double total = 0;
        for (int i = 0; i < cart.length(); i++) {
            JSONObject item = cart.getJSONObject(i);
            JSONObject product = find("products", item.getString("productid"));
            total += Double.parseDouble(priceFor(user, product)) * item.getInt("count");
            list.put(new JSONObject().put("shoppingid", item.getString("shoppingid"))
                    .put("productid", product.getString("id")).put("name", product.getString("name"))
                    .put("price", priceFor(user, product)).put("count", item.getString("count"))
                    .put("imgurl", urls(product.getString("imgurl")))
                    .put("paycount", String.valueOf(paycount(product.getString("id")))));
        }
        return success(new JSONObject().put("cartlist", list).put("allprice", money(total)));
    }

    /** Adds count (which may be negative) of a product to the caller's cart; a line keeps at least one. */
    private JSONObject joinCart(JSONObject request, String token) throws JSONException {
        JSONObject user = userByToken(token);
        if (user == null) {
            return failure(TOKEN_REFUSED);
        }
        if (find("products", request.optString("id")) == null) {
            return failure("商品不存在");
        }
        int count = request.optInt("count");
        JSONArray cart = cartOf(user);
        JSONObject line = null;
        for (int i = 0; i < cart.length(); i++) {
            if (cart.getJSONObject(i).getString("productid").equals(request.getString("id"))) {
                line = cart.getJSONObject(i);
            }
        }
        // With a line of 2, count -1 makes 1 and count -2 makes 0, which is refused. Count 0, or a
        // first add with a negative count, is refused as well.
        int now = (line == null ? 0 : line.getInt("count")) + count;
        if (count == 0 || now < 1) {
            return failure("数量不正确");
        }
        if (line == null) {
            // A product has at most one line in the cart, numbered from lastCartLineId across all
            // carts.
            line = new JSONObject().put("shoppingid", String.valueOf(++lastCartLineId))
                    .put("productid", request.getString("id"));
            cart.put(line);
        }
        line.put("count", String.valueOf(now));
        return success("");
    }

    private JSONObject deleteCartLine(JSONObject request, String token) throws JSONException {
        JSONObject user = userByToken(token);
        if (user == null) {
            return failure(TOKEN_REFUSED);
        }
        JSONArray cart = cartOf(user);
        for (int i = 0; i < cart.length(); i++) {
            if (cart.getJSONObject(i).getString("shoppingid").equals(request.optString("shoppingid"))) {
                // Removes only the first line with this shoppingid and returns; JSONArray.remove
                // shifts the later lines down.
                cart.remove(i);
                return success("");
            }
        }
        return failure("购物车中没有这件商品");
    }

    /** Keeps an application (a loan, a pledge ...) of the caller's, once each of these fields is filled. */
    private JSONObject apply(String kind, JSONObject request, String token, String... fields) throws JSONException {
        JSONObject user = userByToken(token);
        if (user == null) {
            return failure(TOKEN_REFUSED);
        }
        for (String field : fields) {
            // trim makes a field that holds only whitespace count as empty.
            if (request.optString(field).trim().isEmpty()) {
                return failure("请填写完整信息");
            }
        }
        if (user.optJSONArray(kind) == null) {
            user.put(kind, new JSONArray());
        }
        // The whole request, RequestType included, is copied into the user's array of this kind,
        // so later edits to the request do not reach it.
        user.getJSONArray(kind).put(new JSONObject(request.toString()));
        return success("");
    }

    /**
     * Keeps an application as apply does, once it has a photo: its photos ("img", Base64) are kept as images
     * under /images/ and the kept application names them in "img" (comma separated paths).
     */
    private JSONObject applyWithPhotos(String kind, JSONObject request, String token, String... fields)
            throws JSONException {
        JSONArray img = request.optJSONArray("img");
        // The photo check comes first, so a request without photos is refused even with a bad
        // token. Only a success reaches the loop below, and there img is non-null.
        JSONObject answer = img == null || img.length() == 0 ? failure("请上传图片") : apply(kind, request, token, fields);
        if (answer.getString("resultstutas").equals("1")) {
            StringBuilder paths = new StringBuilder();
            for (int i = 0; i < img.length(); i++) {
                // Names count up from the number of stored uploads, so the third photo ever posted
                // becomes upload3.jpg; the numbering is shared by all users and kinds.
                String name = "upload" + (uploads.size() + 1) + ".jpg";
                // The MIME decoder skips line breaks and other characters outside the Base64
                // alphabet.
                uploads.put(name, Base64.getMimeDecoder().decode(img.getString(i)));
                paths.append(paths.length() == 0 ? "" : ",").append("/images/").append(name);
            }
            // apply has just appended the application as the last entry of this kind, and it gets
            // the paths, such as "/images/upload3.jpg,/images/upload4.jpg".
            JSONArray kept = userByToken(token).getJSONArray(kind);
            kept.getJSONObject(kept.length() - 1).put("img", paths.toString());
        }
        return answer;
    }

    /** A consignment (type "0") or an exchange (type "1") to post: it joins the catalogue, its first photo its image. */
    private JSONObject consignmentSale(JSONObject request, String token) throws JSONException {
        JSONObject answer = applyWithPhotos("consignmentsales", request, token, "type", "title", "content", "price",
                "name", "tel");
        if (answer.getString("resultstutas").equals("1")) {
            JSONArray kept = userByToken(token).getJSONArray("consignmentsales");
            String img = kept.getJSONObject(kept.length() - 1).getString("img");
            // The new id is the last catalogue entry's id plus one, so "12" is followed by "13";
            // ids stay unique only while the catalogue ends with its largest id.
            JSONArray catalogue = data.getJSONArray("consignments");
            catalogue.put(new JSONObject().put("id", String.valueOf(
                    Integer.parseInt(catalogue.getJSONObject(catalogue.length() - 1).getString("id")) + 1))
                    .put("name", request.getString("title")).put("price", request.getString("price"))
                    .put("type", request.getString("type"))
                    .put("time", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new Date()))
                    .put("info", request.getString("content")).put("imgurl", img.split(",")[0])
                    .put("imgurls", img).put("banner", img));
        }
        return answer;
    }

    /** The states of the order list types: "-1" all, "7" the refunds asked for, granted or refused. */
    private static boolean listed(String listType, String state) {
        // List type "7" matches the states "5", "6" and "7", and any other type such as "2"
        // matches only orders in that state.
        switch (listType) {
            case "-1":
                return true;
            case "7":
                return state.equals("5") || state.equals("6") || state.equals("7");
            default:
                return listType.equals(state);
        }
    }

    private JSONObject myOrder(JSONObject request, String token) throws JSONException {
        JSONObject user = userByToken(token);
        if (user == null) {
            return failure(TOKEN_REFUSED);
        }
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject order : orders.values()) {
            if (order.getString("userid").equals(user.getString("userid"))
                    && listed(request.optString("type"), order.getString("type"))) {
                // Inserting at the front reverses the insertion order, so the newest order comes
                // first.
                mine.add(0, order);
            }
        }
        int size = Math.max(1, request.optInt("pagesize", 10));
        int page = Math.max(1, request.optInt("currentpage", 1));
        JSONArray list = new JSONArray();
        // Page 2 with size 10 takes indices 10 to 19, cut at the list's end; a page past the end
        // gives an empty list.
        for (int i = (page - 1) * size; i < Math.min(mine.size(), page * size); i++) {
            list.put(mine.get(i));
        }
        // recordcount is the count before paging and sits beside result.
        return success(new JSONObject().put("orders", list)).put("recordcount", mine.size());
    }

    /**
     * Indexed by state plus one, so "-1" (cancelled) is index 0 and "7" (refund refused) is index
     * 8.
     */
    private static final String[] STATE_NAMES = {"已取消", "待付款", "待发货", "待收货", "待评价", "已完成",
            "退款申请中", "退款成功", "退款失败"};

    private JSONObject orderDetail(JSONObject request, String token) throws JSONException {
        JSONObject user = userByToken(token);
        JSONObject order = user == null ? null : order(user, request, "orderid");
        if (order == null) {
            return failure(user == null ? TOKEN_REFUSED : "订单不存在");
        }
        JSONObject detail = new JSONObject(order.toString());
        // For example, state "2" gives STATE_NAMES[3].
        detail.put("state", STATE_NAMES[Integer.parseInt(order.getString("type")) + 1]);
        return success(detail);
    }

    /** Moves the caller's order from one of these states to the next one (null deletes it). */
    private JSONObject moveOrder(JSONObject request, String token, String next, String... from)
            throws JSONException {
        JSONObject user = userByToken(token);
        JSONObject order = user == null ? null : order(user, request, "orderid");
        if (order == null) {
            return failure(user == null ? TOKEN_REFUSED : "订单不存在");
        }
        // A request whose order has since changed state is refused, so a repeated Refund or
        // confirmation changes nothing.
        if (!Arrays.asList(from).contains(order.getString("type"))) {
            return failure("订单状态已变化，请刷新");
        }
        if (next == null) {
            orders.remove(order.getString("orderid"));
        } else {
            order.put("type", next);
            // commentinfo is overwritten only when the request carries one; otherwise the order
            // keeps its own, or "".
            order.put("commentinfo", request.optString("commentinfo", order.optString("commentinfo")));
        }
        return success("");
    }

    /** Cancels an unpaid order and gives back the red packets it kept. */
    private JSONObject cancelOrder(JSONObject request, String token) throws JSONException {
        // The cancelled order stays in orders as "-1", so its spent packet parts can still be read
        // below and given back.
        JSONObject answer = moveOrder(request, token, "-1", "0");
        if (answer.getString("resultstutas").equals("1")) {
            giveBackRedbags(userByToken(token), orders.get(request.getString("orderid")).getJSONArray("redbags"));
        }
        return answer;
    }

    /** The shop's back office: ships a paid order. */
    public synchronized void ship(String orderid) throws JSONException {
        JSONObject order = orders.get(orderid);
        // Only a paid order ("1") becomes shipped ("2"); any other case is ignored.
        if (order != null && order.getString("type").equals("1")) {
            order.put("type", "2");
        }
    }

    /** The shop's back office: grants or refuses an asked refund. */
    public synchronized void decideRefund(String orderid, boolean granted) throws JSONException {
        JSONObject order = orders.get(orderid);
        if (order != null && order.getString("type").equals("5")) {
            order.put("type", granted ? "6" : "7");
        }
    }

    private static double redbagTotal(JSONObject user) throws JSONException {
        JSONArray redbags = user.getJSONArray("redbags");
        double total = 0;
        for (int i = 0; i < redbags.length(); i++) {
            total += redbags.getJSONObject(i).getDouble("totalprice");
        }
        return total;
    }

    /**
     * Spends this amount from the user's red packets, smallest first; a packet spent in part keeps the rest.
     * Returns the parts spent, each a copy of its packet holding the amount taken.
     */
    private static JSONArray spendRedbags(JSONObject user, double amount) throws JSONException {
        // With packets 5 and 10 and an amount of 8, the 5 is spent whole and dropped and 3 is
        // taken from the 10, which keeps 7.00. The parts are 5.00 and 3.00.
        List<JSONObject> left = new ArrayList<>();
        JSONArray redbags = user.getJSONArray("redbags");
        for (int i = 0; i < redbags.length(); i++) {
            left.add(redbags.getJSONObject(i));
        }
        left.sort(Comparator.comparingDouble(r -> r.optDouble("totalprice")));
        JSONArray kept = new JSONArray();
        JSONArray parts = new JSONArray();
        for (JSONObject redbag : left) {
            double value = redbag.getDouble("totalprice");
            double spent = Math.min(value, amount);
            amount -= spent;
            if (spent > 0.001) {
                parts.put(new JSONObject(redbag.toString()).put("totalprice", money(spent)));
            }
            if (value - spent > 0.001) {
                // The kept packet is the same object updated in place, so its id stays and
                // giveBackRedbags can find it.
                kept.put(redbag.put("totalprice", money(value - spent)));
            }
        }
        user.put("redbags", kept);
        return parts;
    }

    /** Gives back spent parts of red packets: each to the packet it was taken from, or as that packet again. */
    private static void giveBackRedbags(JSONObject user, JSONArray parts) throws JSONException {
        // Continuing the example in spendRedbags, giving back 5.00 and 3.00 adds the 5 again as an
        // entry with its old id and brings the 10 back to 10.00.
        JSONArray redbags = user.getJSONArray("redbags");
        for (int i = 0; i < parts.length(); i++) {
            JSONObject part = parts.getJSONObject(i);
            JSONObject same = null;
            for (int j = 0; j < redbags.length(); j++) {
                if (redbags.getJSONObject(j).getString("id").equals(part.getString("id"))) {
                    same = redbags.getJSONObject(j);
                }
            }
            if (same == null) {
                redbags.put(part);
            } else {
                same.put("totalprice", money(same.getDouble("totalprice") + part.getDouble("totalprice")));
            }
        }
    }

    private JSONObject imgArray(JSONObject request) throws JSONException {
        // imgtype names a key of the data file's imgarray object; a missing key gives "" and a
        // failure.
        String path = data.getJSONObject("imgarray").optString(request.optString("imgtype"));
        return path.isEmpty() ? failure("暂无图片") : success(urls(path));
    }

    /** The data file's image paths (comma separated) as addresses on this server. */
    private String urls(String paths) {
        StringBuilder urls = new StringBuilder();
        // Empty entries are skipped, so "a.png,,b.png" gives two addresses and "" gives "". The
        // prefix is the base of the request being handled.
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
        // page takes precedence over currentpage, and values below 1 count as 1: page 3 with size
        // 4 gives items 8 to 11. subList returns a view of items, not a copy.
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
            // commentsOn keeps the order in which comments were added, so reversing it puts the
            // newest first.
            Collections.reverse(list);
        }
        JSONArray result = new JSONArray();
        for (JSONObject comment : page(list, request)) {
            // Users are never removed, so the author of a stored comment is always found.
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
        // A user with no name and number 13812345678 shows as 138****5678.
        return !name.isEmpty() ? name : phone.substring(0, 3) + "****" + phone.substring(7);
    }

    private JSONObject comment(JSONObject request, String token) throws JSONException {
        JSONObject user = userByToken(token);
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
        // The floor is the paper's comment count plus one, counted before this comment is added,
        // so a paper's first comment is floor 1.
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
        JSONObject user = userByToken(token);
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
        JSONObject user = userByToken(token);
        if (user == null) {
            return failure(TOKEN_REFUSED);
        }
        String id = request.optString(idKey);
        if ("paper".equals(what) ? paper(id) == null : commentById(id) == null) {
            return failure("paper".equals(what) ? "论文不存在" : "评论不存在");
        }
        // User 3 liking paper 12 stores "paper:12:3". The set makes a second like, or an unlike
        // without a like, fail.
        String like = what + ":" + id + ":" + user.getString("userid");
        if (on ? !likes.add(like) : !likes.remove(like)) {
            return failure(on ? "已经点过赞了" : "还没有点赞");
        }
        return success("");
    }

    private int likeCount(String what, String id) {
        int count = 0;
        for (String like : likes) {
            // The trailing colon keeps paper 1 from also counting the likes of paper 12.
            count += like.startsWith(what + ":" + id + ":") ? 1 : 0;
        }
        return count;
    }

    /** The caller's comments, newest first, with the paper each is on. */
    private JSONObject myComments(JSONObject request, String token) throws JSONException {
        JSONObject user = userByToken(token);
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
            // A comment can only be made on an existing paper, and papers are never removed, so
            // paper is found.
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
                // Each match is copied, with zspic turned into addresses on this server;
                // contains("") is true, which lets an empty key keep them all.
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

    /** A consignment as a list row: its first image on this server. */
    private JSONObject consignmentRow(JSONObject consignment) throws JSONException {
        return new JSONObject().put("id", consignment.getString("id")).put("name", consignment.getString("name"))
                .put("price", consignment.getString("price")).put("time", consignment.getString("time"))
                .put("type", consignment.getString("type"))
                .put("imgurl", urls(consignment.getString("imgurl").split(",")[0]));
    }

    /** The consignment hall, the newest first. */
    private JSONObject consignment(JSONObject request) throws JSONException {
        List<JSONObject> all = list(data.getJSONArray("consignments"));
        // consignmentSale appends new posts at the end, so after reversing they come first.
        Collections.reverse(all);
        JSONArray rows = new JSONArray();
        for (JSONObject consignment : page(all, request)) {
            rows.put(consignmentRow(consignment));
        }
        // The answer key is spelled consighment, which homepage also reads.
        return success(new JSONObject().put("consighment", rows)).put("recordcount", all.size());
    }

    /** The shop's products (protype "0") whose names hold the key. */
    private JSONObject searchProduct(JSONObject request) throws JSONException {
        String key = request.optString("key").trim();
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject product : list(data.getJSONArray("products"))) {
            if (product.getString("name").contains(key)) {
                found.add(new JSONObject().put("id", product.getString("id")).put("name", product.getString("name"))
                        .put("price", product.getString("price")).put("imgurl", urls(product.getString("imgurl")))
                        .put("protype", "0").put("type", ""));
            }
        }
        JSONArray rows = new JSONArray();
        for (JSONObject row : page(found, request)) {
            rows.put(row);
        }
        return success(new JSONObject().put("products", rows)).put("recordcount", found.size());
    }

    /**
     * A page of the products of the category asked for (protype "" or "0": all but the VIP ones, "99"), only those
     * with this flag set to "1" when one is named, under this key.
     */
    private JSONObject products(JSONObject request, String key, String flag) throws JSONException {
        String protype = request.optString("protype");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject product : list(data.getJSONArray("products"))) {
            // protype "" lists every product except "99", and "99" lists only the VIP zone. The
            // flag "boutique" keeps the products whose boutique field is "1".
            boolean all = protype.isEmpty() || protype.equals("0");
            if ((all ? !product.getString("protype").equals("99") : product.getString("protype").equals(protype))
                    && (flag == null || "1".equals(product.optString(flag)))) {
                found.add(product);
            }
        }
        JSONArray result = new JSONArray();
        for (JSONObject product : page(found, request)) {
            result.put(new JSONObject().put("id", product.getString("id")).put("name", product.getString("name"))
                    .put("price", product.getString("price")).put("vipPrice", product.getString("vipPrice"))
                    .put("imgurl", urls(product.getString("imgurl"))));
        }
        return success(new JSONObject().put(key, result)).put("recordcount", found.size());
    }

    /** The home page: the first few daily specials, boutiques, honour works, consignments and papers. */
    private JSONObject homepage() throws JSONException {
        // One request with pagesize 4 and no page gives each list its first four items. products
        // answers under the key rows, and its result's rows are taken out.
        JSONObject firstPage = new JSONObject().put("pagesize", 4);
        JSONArray papers = new JSONArray();
        for (JSONObject paper : page(list(data.getJSONArray("papers")), firstPage)) {
            papers.put(new JSONObject().put("id", paper.getString("id")).put("title", paper.getString("title"))
                    .put("time", paper.getString("time"))
                    .put("commentcount", String.valueOf(commentsOn(paper.getString("id")).size())));
        }
        return success(new JSONObject()
                .put("dailyspecialprice", products(firstPage, "rows", "dailyspecial").getJSONObject("result").get("rows"))
                .put("boutique", products(firstPage, "rows", "boutique").getJSONObject("result").get("rows"))
                .put("honourproduct", honourProduct(firstPage).getJSONObject("result").get("products"))
                .put("consighment", consignment(firstPage).getJSONObject("result").get("consighment"))
                .put("dailypaper", papers));
    }

    /** A product's or a consignment's detail; its detail images (imgurls) and banner are comma-separated addresses. */
    private JSONObject detail(JSONObject item) throws JSONException {
        if (item == null) {
            return failure("商品不存在");
        }
        // Answers a copy of the catalogue entry with its three image fields turned into addresses
        // on this server.
        return success(new JSONObject(item.toString()).put("imgurl", urls(item.getString("imgurl")))
                .put("imgurls", urls(item.getString("imgurls"))).put("banner", urls(item.getString("banner"))));
    }

    /** GET /images/NAME: a placeholder image of the images folder, or a photo the app posted. */
    private void image(HttpExchange exchange) throws IOException {
        // The name is the rest of the path after /images/. Uploads are looked up first, under the
        // lock, and only then the folder.
        String name = exchange.getRequestURI().getPath().substring("/images/".length());
        File file = new File(images, name);
        byte[] upload;
        synchronized (this) {
            upload = uploads.get(name);
        }
        boolean found = upload != null || file.isFile();
        byte[] bytes = upload != null ? upload : found ? Files.readAllBytes(file.toPath()) : new byte[0];
        // Uploads are labelled JPEG and every file from the folder PNG, whatever its real format.
        exchange.getResponseHeaders().set("Content-Type", upload != null ? "image/jpeg" : "image/png");
        // A length of -1 tells HttpServer there is no body, as for the 404.
        exchange.sendResponseHeaders(found ? 200 : 404, found ? bytes.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String money(double amount) {
        // Locale.ROOT keeps a dot as the decimal mark, and the amount is rounded to two decimals,
        // so 28 becomes "28.00".
        return String.format(Locale.ROOT, "%.2f", amount);
    }

    /** The user's address with this id, or null. */
    private JSONObject findAddress(JSONObject user, String id) throws JSONException {
        JSONArray list = addresses.get(user.getString("userid"));
        for (int i = 0; list != null && i < list.length(); i++) {
            if (list.getJSONObject(i).getString("id").equals(id)) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject address(String type, JSONObject request, JSONObject user) throws JSONException {
        if (user == null) {
            return failure(TOKEN_REFUSED);
        }
        // A user's list is created on first use, so ReceiveAddress answers [] for a user without
        // addresses.
        JSONArray list = addresses.computeIfAbsent(user.getString("userid"), id -> new JSONArray());
        if (type.equals("ReceiveAddress")) {
            return success(list);
        }
        JSONObject address = null;
        if (type.equals("AddNewAddress")) {
            // A new address is appended first, not flagged as default, and then filled by the
            // shared code below.
            address = new JSONObject().put("id", String.valueOf(++lastAddressId)).put("isdefault", false);
            list.put(address);
        }
        // The search is skipped when AddNewAddress already set address, so a new address is never
        // matched against an old id.
        for (int i = 0; address == null && i < list.length(); i++) {
            if (list.getJSONObject(i).getString("id").equals(request.optString("addressid"))) {
                address = list.getJSONObject(i);
                if (type.equals("DeleteAddress")) {
                    // Delete answers right after removing the entry, before the field updates
                    // below.
                    list.remove(i);
                    return success("");
                }
            }
        }
        if (address == null) {
            return failure("地址不存在");
        }
        // Every field is set from the request, and a missing one becomes "", so a ModifyAddress
        // must send all four.
        for (String key : new String[] {"receiver", "tel", "district", "address"}) {
            address.put(key, request.optString(key));
        }
        if (type.equals("ModifyAddress")) {
            // isdefault 1 clears the flag on all of this user's addresses and then sets it here;
            // any other value only clears it here.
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
        // each new user gets the red packets the data file lists
        JSONArray redbags = new JSONArray();
        // Each new user gets its own copy of every packet in the data file, with a fresh
        // server-wide id.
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
        // Success always carries "1" with result and an empty resultmessage; failure carries "0"
        // and a message but no result.
        return new JSONObject().put("resultstutas", "1").put("result", result).put("resultmessage", "");
    }

    private static JSONObject failure(String message) throws JSONException {
        return new JSONObject().put("resultstutas", "0").put("resultmessage", message);
    }

    private static String decrypt(String body) throws Exception {
        Cipher cipher = Cipher.getInstance(AES_MODE);
        // The key string's UTF-8 bytes are used directly as the AES key.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
        // The body is trimmed first, since the basic Base64 decoder rejects a trailing newline.
        return new String(cipher.doFinal(Base64.getDecoder().decode(body.trim())), StandardCharsets.UTF_8);
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                // Each byte becomes two lowercase hex digits, so the hash is 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Reads until the end of the stream, so the whole body is kept before it is decoded as
        // UTF-8.
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
