package com.velnovia.app;

/**
 * Endpoint names and settings. base_URL points the app at its backend; the postcode address
 * lookup has a host setting of its own. Both name the stub server on this machine (stubs/).
 */
public class AppConstant {

    public static String base_URL = "http://127.0.0.1:8089/api/";
    public static String postcodeLookupURL = "http://127.0.0.1:8089/";

    public static String restaurantID = "1";

    public static String getUserInfo = "get_restaurant_info/";
    public static String category = "get_categories/";
    public static String menu = "get_menu/";
    public static String book_table = "book_table/";
    public static String checkPostalCode = "check_postal_code/";
    public static String book_order = "book_order";
    public static String book_stripe_order = "book_stripe_order";

    public static String login = "login";
    public static String register = "register";
    public static String orderDetails = "order_details";
    public static String OrderHistory = "order_history";
    public static String changePassword = "change_password";

    public static String ADDR1TAG = "address_line_1";
    public static String ADDR2TAG = "address_line_2";
    public static String ADDR3TAG = "address_city";
    public static String ADDR4TAG = "address_postcode";

    public static String PUBLISHABLE_KEY = "pk_test_local";
    public static String STRIPE_ACCOUNT_ID = "acct_local";
}
