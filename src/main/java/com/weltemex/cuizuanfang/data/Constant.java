/*
 * Collects app-wide constants: the WeChat payment app ID, intent action names, the server
 * endpoint, JSON request templates and two request codes. Every template is a JSON object whose
 * values are %s markers, the first one always being RequestType, so callers fill them
 * positionally; e.g. Login formatted with ("Login","u","p") gives
 * {"RequestType":"Login","username":"u","password":"p"}.
 */
package com.weltemex.cuizuanfang.data;

public class Constant {

    //微信支付APPID
    public static final String WXPAY_APP_ID = "YOUR_WXPAY_APP_ID";
    /**
     * Action names are compared as exact strings, so sender and receiver must both use these
     * constants.
     */
    public static final String WEIXINZHIFU_RESEIVER = "com.weltemex.cuizuanfang.weixinzhifu";
    // 全部订单
    public static final String ORDER_ALL = "com.weltemex.cuizuanfang.orderall";
    // 待收货订单
    public static final String ORDER_RECEIVE = "com.weltemex.cuizuanfang.orderreceive";
    // 待发货订单
    public static final String ORDER_SEND = "com.weltemex.cuizuanfang.ordersend";
    /**
     * Read once at class load from the system property cuizuanfang.url, falling back to the
     * built-in endpoint; every CartFragment request posts here.
     */
    public static final String url = System.getProperty("cuizuanfang.url", "https://www.shop.example/jadite.ashx");
    /**
     * When filled with String.format, fewer arguments than %s markers throws
     * MissingFormatArgumentException, and extra arguments are silently ignored.
     */
    public static final String Homepage = "{\"RequestType\":\"%s\"}";
    public static final String Register = "{\"RequestType\":\"%s\",\"username\":\"%s\",\"password\":\"%s\",\"code\":\"%s\"}";
    public static final String VerificationCode = "{\"RequestType\":\"%s\",\"tel\":\"%s\",\"type\":\"%s\"}";
    public static final String Login = "{\"RequestType\":\"%s\",\"username\":\"%s\",\"password\":\"%s\"}";
    public static final String FindPassword = "{\"RequestType\":\"%s\",\"tel\":\"%s\",\"code\":\"%s\",\"newpassword\":\"%s\"}";
    public static final String Products = "{\"RequestType\":\"%s\",\"currentpage\":\"%s\"}";
    public static final String ProductDetail = "{\"RequestType\":\"%s\",\"id\":\"%s\"}";
    /**
     * Comment and Reply have the same layout, so they differ only in the values the caller
     * supplies, such as RequestType.
     */
    public static final String Comment = "{\"RequestType\":\"%s\",\"userid\":\"%s\",\"id\":\"%s\",\"commentinfo\":\"%s\"}";
    public static final String Reply= "{\"RequestType\":\"%s\",\"userid\":\"%s\",\"id\":\"%s\",\"commentinfo\":\"%s\"}";
    public static final String MyInfo= "{\"RequestType\":\"%s\",\"token\":\"%s\",\"userid\":\"%s\"}";
    public static final String ModifyMyInfo= "{\"RequestType\":\"%s\",\"token\":\"%s\",\"userid\":\"%s\",\"name\":\"%s\",\"avatar\":\"%s\",\"gender\":\"%s\"}";
    public static final String ModifyPassword="{\"RequestType\":\"%s\",\"userid\":\"%s\",\"oldpassword\":\"%s\",\"newpassword\":\"%s\"}";
    public static final String ReceiveAddress="{\"RequestType\":\"%s\",\"userid\":\"%s\"}";
    public static final String AddNewAddress="{\"RequestType\":\"%s\",\"userid\":\"%s\",\"receiver\":\"%s\",\"tel\":\"%s\",\"district\":\"%s\",\"address\":\"%s\"}";
    /**
     * Unlike AddNewAddress, this template targets an existing record by addressid rather than
     * userid, and adds a default field.
     */
    public static final String ModifyAddress="{\"RequestType\":\"%s\",\"addressid\":\"%s\",\"receiver\":\"%s\",\"tel\":\"%s\",\"district\":\"%s\",\"address\":\"%s\",\"default\":\"%s\"}";
    public static final String DeleteAddress="{\"RequestType\":\"%s\",\"addressid\":\"%s\"}";
    public static final String Cart="{\"RequestType\":\"%s\",\"userid\":\"%s\"}";
    public static final String JoinCart="{\"RequestType\":\"%s\",\"userid\":\"%s\",\"id\":\"%s\",\"count\":\"%s\"}";
    /**
     * The user key here is spelled uesrid, as in Pledge, Loan and ConsignmentSale; changing the
     * spelling changes the JSON key the server receives.
     */
    public static final String MyOrder="{\"RequestType\":\"%s\",\"uesrid\":\"%s\",\"type\":\"%s\",\"currentpage\":\"%s\",\"pagesize\":\"%s\"}";
    public static final String Pledge="{\"RequestType\":\"%s\",\"uesrid\":\"%s\",\"name\":\"%s\",\"tel\":\"%s\",\"title\":\"%s\",\"img\":\"%s\"}";
    public static final String Loan="{\"RequestType\":\"%s\",\"uesrid\":\"%s\",\"name\":\"%s\",\"tel\":\"%s\",\"money\":\"%s\",\"period\":\"%s\",\"remark\":\"%s\"}";
    public static final String MyComments="{\"RequestType\":\"%s\",\"userid\":\"%s\"}";
    public static final String ConsignmentSale="{\"RequestType\":\"%s\",\"uesrid\":\"%s\",\"type\":\"%s\",\"title\":\"%s\",\"content\":\"%s\",\"price\":\"%s\",\"name\":\"%s\",\"tel\":\"%s\",\"img\":\"%s\"}";
    /**
     * Boutiques pages with the key page, while Products and Papers use currentpage.
     */
    public static final String Boutiques="{\"RequestType\":\"%s\",\"page\":\"%s\"}";
    public static final String Papers="{\"RequestType\":\"%s\",\"currentpage\":\"%s\"}";
    public static final String PaperDetail="{\"RequestType\":\"%s\",\"id\":\"%s\"}";
    /**
     * The two request codes, 1001 and 1002, are distinct so a result handler can tell the two
     * outcomes apart.
     */
    public static final int SELECT_CAMER = 1001;
    public static final int SELECT_PICTURE = 1002;
}
