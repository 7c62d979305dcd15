/*
 * Sends in-app purchase requests to payment plugins through PluginWrapper and passes plugin
 * results back to one shared listener. The pluginId overload of payForProduct fills in missing
 * order fields, blocks repeat requests with the static _paying flag, and dispatches to the plugin.
 * _paying stays set until resetPayState is called. The overload without pluginId fills in fields
 * and then either asks a control server which plugin to use or opens RSDKIAPActivity. Custom
 * String functions store a listener under pluginId+method, and onCustomFunctionCallBack later
 * finds it by that same key. Every PluginWrapper call here passes 1 as its first argument.
 */
package com.peltetra.framework.java;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.cyroza.utils.PTLog;
import com.peltetra.Util.RSDKChecker;
import com.peltetra.Util.SdkHttpListener;
import com.peltetra.Util.SerializableMap;
import com.peltetra.framework.IAPWrapper;
import com.peltetra.framework.PluginWrapper;
import com.peltetra.framework.Wrapper;
import com.peltetra.framework.controller.RSDKStatus;
import com.peltetra.framework.controller.impl.RSDKPlatform;
import com.peltetra.ui.RSDKIAPActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RSDKIAP {
    private static RSDKIAP _instance;
    private static RSDKListener _listener;
    /**
     * Keys are pluginId concatenated with method, for example "p1" + "getToken" gives
     * "p1getToken". A new registration under the same key replaces the old listener, and no method
     * in this class removes entries.
     */
    private static Map<String, RSDKCustomFunctionListener> stringFunctionListenerContainer = new HashMap<>();

    /**
     * 是否正在进行支付.
     */
    private static boolean _paying;


    /**
     * A private constructor, so getInstance is the only way to obtain the object.
     */
    private RSDKIAP() {}

    /**
     * Double-checked creation. The lock is taken only while _instance is still null, and the
     * second check stops two threads from each creating an instance.
     */
    public static RSDKIAP getInstance() {
        if (null == _instance) {
            synchronized (RSDKIAP.class) {
                if (null == _instance) {
                    _instance = new RSDKIAP();
                }
            }
        }
        return _instance;
    }

    public void setListener(RSDKListener _listener) {
        this._listener = _listener;
    }

    /**
     * Returns whatever string the plugin's getOrderId gives back. The RSDKParam argument is null.
     */
    public String getOrderId(String pluginId) {
        return PluginWrapper.callReturnStringFunctionWithRSDKParam(1, pluginId, "getOrderId", null);
    }

    public void payForProduct(String pluginId, Map<String, String> info) {
        // A null map shows an error and returns before _paying is touched, so a later valid
        // request is not blocked.
        if (info == null) {
            RSDKChecker.showErrorMessage("支付失败，参数错误：orders不能为null");
            return;
        }
        // While a purchase is outstanding, new requests are only logged and then dropped. The flag
        // clears only through resetPayState, so each plugin result has to lead to that call or
        // every later purchase is refused.
        if (_paying) {
            PTLog.tag("IAP").d("Purchase is in progress,please try again later");
            return;
        }
        // Missing or empty fields are written into the caller's own map. For example,
        // {Product_Id=x} gains Product_Count=1, Product_Type=gold, Role_Name="", Coin_Num=0,
        // Role_Level=1, Role_Vip_Level=0 and Currency_Type=CNY.
        if (TextUtils.isEmpty(info.get("Product_Count"))) {
            info.put("Product_Count", "1");
        }
        if (TextUtils.isEmpty(info.get("Product_Type"))) {
            info.put("Product_Type", "gold");
        }
        // TextUtils.isEmpty is true for both null and "", so this only makes sure the key is
        // present, with an empty string value.
        if (TextUtils.isEmpty(info.get("Role_Name"))) {
            info.put("Role_Name", "");
        }

        if (TextUtils.isEmpty(info.get("Coin_Num"))){
            info.put("Coin_Num", "0");
        }
        if (TextUtils.isEmpty(info.get("Role_Level"))) {
            info.put("Role_Level", "1");
        }
        if (TextUtils.isEmpty(info.get("Role_Vip_Level"))) {
            info.put("Role_Vip_Level", "0");
        }
        if (TextUtils.isEmpty(info.get("Currency_Type"))) {
            info.put("Currency_Type", "CNY");
        }
        // The flag is set only after every check has passed and just before dispatch, so a
        // rejected request never leaves the flag stuck.
        _paying = true;
        PluginWrapper.callFunctionWithMapToHashtableParam(1, pluginId, "payForProduct", info);
    }




    /**
     * Fills in the same defaults as the pluginId overload. This overload does not
     * read or set _paying.
     */
    public void payForProduct(Map<String, String> info) {
        if (info == null) {
            RSDKChecker.showErrorMessage("支付失败，参数错误：orders不能为null");
            return;
        }

        if (TextUtils.isEmpty(info.get("Product_Count"))) {
            info.put("Product_Count", "1");
        }
        if (TextUtils.isEmpty(info.get("Product_Type"))) {
            info.put("Product_Type", "gold");
        }
        if (TextUtils.isEmpty(info.get("Role_Name"))) {
            info.put("Role_Name", "");
        }

        if (TextUtils.isEmpty(info.get("Coin_Num"))){
            info.put("Coin_Num", "0");
        }
        if (TextUtils.isEmpty(info.get("Role_Level"))) {
            info.put("Role_Level", "1");
        }
        if (TextUtils.isEmpty(info.get("Role_Vip_Level"))) {
            info.put("Role_Vip_Level", "0");
        }
        if (TextUtils.isEmpty(info.get("Currency_Type"))) {
            info.put("Currency_Type", "CNY");
        }

        // A payment_control_url entry in the custom parameters hands plugin choice to a server.
        // Without it, the built-in payment screen is shown.
        HashMap<String, String> customParams = splitCustomParams();
        if (customParams.containsKey("payment_control_url")) {
            String url = customParams.get("payment_control_url");
            paymentControl(info, url);
        }else {
            showPayUI(info);
        }

    }

    /**
     * The server's JSON reply chooses the plugin. If plugin_id is missing or empty, or the reply
     * does not parse, or the server can't be reached, the order is not dispatched and the listener
     * hears code 1, as for an order that was not paid.
     */
    private void paymentControl(final Map<String, String> orders, String controlUrl) {

            Hashtable<String, String> paramsTable = formatOrdersInfo(orders, controlUrl);
            System.out.println(paramsTable);
            IAPWrapper.sendPaymentToServer(PluginWrapper.getContext(), paramsTable, false, new SdkHttpListener() {
                @Override
                public void onResponse(String s) {
                    try {

                        PTLog.tag("IAP").d("ControlInfo : "+s);
                        JSONObject jsonObject = new JSONObject(s);
                        String pluginId = jsonObject.optString("plugin_id");
                        if (!TextUtils.isEmpty(pluginId)) {
                            // The chosen plugin is recorded on RSDKPlatform before the order is
                            // handed to that plugin's payForProduct.
                            RSDKPlatform.getInstance().setCurrentPayPluginId(pluginId);
                            PluginWrapper.callFunctionWithMapToHashtableParam(1, pluginId, "payForProduct", orders);
                        } else {
                            onCallBack(1, "paymentControl error");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        onCallBack(1, "paymentControl error");
                    }

                }

                @Override
                public void onError() {
                    System.out.println("error");
                    onCallBack(1, "paymentControl onError");
                }
            });

    }

    /**
     * Parses the custom parameter string as key=value pairs split by ';'. For example, "a=1;b=2"
     * gives {a=1, b=2}. Each pair splits at its first '=', so a value may hold more, and an entry
     * without one gets an empty value. A later duplicate key overwrites an earlier one, and an
     * empty string gives an empty map.
     */
    private HashMap<String, String> splitCustomParams() {

        HashMap<String, String> params = new HashMap<>();
        String customParamsStr = Wrapper.getCustomParam();
        if (!TextUtils.isEmpty(customParamsStr)) {
            String[] paramsArr = customParamsStr.split(";");
            for (String s : paramsArr) {
                String[] split = s.split("=", 2);
                params.put(split[0], split.length > 1 ? split[1] : "");
            }
        }
        return params;
    }

    /**
     * Builds the form sent to the control server. Product_Count and Product_Price must be numeric
     * text, because Integer.parseInt and Float.parseFloat throw on anything else.
     */
    private Hashtable<String, String> formatOrdersInfo(Map<String, String> orders, String controlUrl) {

        String productId = orders.get("Product_Id");
        String productName = orders.get("Product_Name");
        String productPrice = orders.get("Product_Price");
        String productCount = orders.get("Product_Count");
        String roleId = orders.get("Role_Id");
        String roleName = orders.get("Role_Name");
        String roleLevel = orders.get("Role_Level");
        String roleVipLevel = orders.get("Role_Vip_Level");
        String serverId = orders.get("Server_Id");
        String productType = orders.get("Product_Type");
        String coinNum = orders.get("Coin_Num");
        String extend = orders.get("EXT");
        // A missing EXT, product id or name, role id or server id is sent as an empty value.
        extend = extend == null ? "" : extend;
        productId = productId == null ? "" : productId;
        productName = productName == null ? "" : productName;
        roleId = roleId == null ? "" : roleId;
        serverId = serverId == null ? "" : serverId;
        // The count is raised to at least 1 and the price to at least 0.01. For example, price "6"
        // with count "3" gives money "18.00", and price "0" with count "0" becomes 0.01 × 1,
        // giving "0.01".
        int mProductCount = Integer.parseInt(productCount);
        if (mProductCount < 1) {
            mProductCount = 1;
        }
        float mProductPrice = Float.parseFloat(productPrice);
        if (mProductPrice < 0.01f) {
            mProductPrice = 0.01f;
        }
        float money = mProductPrice * mProductCount;
        // The pattern "0.00" always gives two decimal places, so 18.5 is written as "18.50".
        DecimalFormat df = new DecimalFormat("0.00");
        String mMoney = df.format(money);
        String mProductCountStr = String.valueOf(mProductCount);

        Hashtable<String, String> params = new Hashtable<>();
        params.put("money", mMoney);
        params.put("game_user_name", roleName);
        params.put("game_user_id", roleId);
        params.put("game_server_id", serverId);
        params.put("game_user_level", roleLevel);
        params.put("game_user_vip_level", roleVipLevel);
        params.put("product_id", productId);
        params.put("product_name", productName);
        params.put("coin_num", coinNum);
        params.put("product_type", productType);
        params.put("product_count", mProductCountStr);
        params.put("private_data", extend);
        params.put("os", "and");
        // server_url carries the control URL itself, and sub_app_id comes from RSDK.
        params.put("server_url", controlUrl);
        params.put("sub_app_id", RSDK.getSubAppId());

        return params;
    }

    /**
     * Does nothing while RSDKStatus.isPayUIShowing is true. The flag is set before the activity
     * starts, so a second request made while the screen is opening is dropped.
     */
    private void showPayUI(Map<String, String> info){
        if (RSDKStatus.isPayUIShowing) {
            return;
        }
        RSDKStatus.isPayUIShowing = true;
        Intent intent = new Intent(PluginWrapper.getContext(), RSDKIAPActivity.class);
        // The order map is wrapped in SerializableMap so it can travel in the Bundle under "map".
        // The current screen orientation is passed under "orientation".
        SerializableMap myMap = new SerializableMap();
        myMap.setMap(info);
        Bundle bundle = new Bundle();
        bundle.putSerializable("map", myMap);
        bundle.putInt("orientation", PluginWrapper.getContext().getResources().getConfiguration().orientation);
        intent.putExtras(bundle);
        PluginWrapper.getContext().startActivity(intent);
    }



    /**
     * 恢复支付状态.
     * <p>
     * 不管支付是成功，失败，消息都得回来，不然支付流水会卡住.
     */
    public void resetPayState() {
        // No other code in this class sets _paying back to false.
        _paying = false;
    }

    /**
     * 获取当前使用的插件的名字
     * @param pluginId - 插件ID
     * @return 插件名称
     */
    public String getPluginName(String pluginId) {
        // The plugin info getters are plain delegations to PluginWrapper for the given pluginId.
        return PluginWrapper.getPluginName(1, pluginId);
    }

    /**
     * 获取当前使用的插件的id
     * @return 插件id
     */
    public ArrayList<String> getPluginId() {
        return PluginWrapper.getPluginIdList(1);
    }

    /**
     * 获取当前使用的插件的版本
     * @return 插件版本
     */
    public String getPluginVersion(String pluginId) {
        return PluginWrapper.getPluginVersion(1, pluginId);
    }

    /**
     * 获取某个IAP插件的版本
     *
     * @return SDK版本。
     */
    public String getSDKVersion(String pluginId) {
        return PluginWrapper.getSDKVersion(1, pluginId);
    }

    /**
     *  调用某个IAP的函数，函数的返回值为void
     *
     * @param pluginId 插件名字
     * @param method 要调用的函数的名字
     */
    public void callFunction(String pluginId, String method) {
        PluginWrapper.callFunctionWithRSDKParam(1, pluginId, method, null);
    }

    /**
     *  调用某个IAP的函数，函数的返回值为void，并可传入参数。
     *
     * @param pluginId   插件名字
     * @param method 要调用的函数的名字
     * @param params 要传入的参数，必须从RSDKParamFactory中获取
     */
    public void callFunction(String pluginId, String method, RSDKParam... params) {
        // Parameters are forwarded only when exactly one is given. Passing none, null or two or
        // more logs an error and calls nothing.
        if (params != null && params.length == 1) {
            PluginWrapper.callFunctionWithRSDKParam(1, pluginId, method, params[0]);
        } else {
            PTLog.tag("IAP").e("----------------调用自定义带参数方法时参数不能为null，请检查您的参数----------------");
        }
    }

    /**
     *  调用某个IAP的函数，函数的返回值为String，
     *
     * @param pluginId 插件名字
     * @param method 要调用的函数的名字
     * @return 函数调用返回值，类型为String
     */
    public String callStringFunction(String pluginId, String method) {
        return PluginWrapper.callReturnStringFunctionWithRSDKParam(1, pluginId, method, null);
    }


    /**
     * 调用某个IAP的函数，函数的返回值为String，通过listener获取返回值
     * @param pluginId 插件名字
     * @param method 要调用的函数的名字
     * @param listener 监听器
     */
    public void callStringFunction(String pluginId,final String method,RSDKCustomFunctionListener listener) {
        // The listener is stored before the call so that a result coming back through
        // onCustomFunctionCallBack with key pluginId+method can find it. The call itself goes
        // through the void path.
        stringFunctionListenerContainer.put(pluginId+method,listener);
        PTLog.tag("IapFunctionListener").d(pluginId+method);
        PluginWrapper.callFunctionWithRSDKParam(1, pluginId, method, null);
    }
    /**
     * 调用某个IAP的函数，函数的返回值为String,可传入参数
     *
     * @param pluginId 插件名字
     * @param method 要调用的函数的名字
     * @param params 要传入的参数，必须从RSDKParamFactory中获取
     * @return 函数调用返回值，类型为String
     */
    public String callStringFunction(String pluginId, String method, RSDKParam... params) {
        if (params != null && params.length == 1) {
            // Returns the plugin's String result for exactly one parameter. Any other count logs
            // an error and returns an empty string.
            return PluginWrapper.callReturnStringFunctionWithRSDKParam(1, pluginId, method, params[0]);
        }
        PTLog.tag("IAP").e("----------------调用自定义带参数方法时参数不能为null，请检查您的参数----------------");
        return "";
    }

    /**
     * 调用某个IAP的函数，函数的返回值为String,通过listener获取返回值
     *
     * @param pluginId 插件名字
     * @param method 要调用的函数的名字
     * @param listener 回调
     * @param params 要传入的参数，必须从RSDKParamFactory中获取
     */
    public void callStringFunction(String pluginId,final  String method,RSDKCustomFunctionListener listener,RSDKParam... params) {
        // Parameters are checked before the listener is stored, so a rejected call leaves no
        // listener behind.
        if (params == null || params.length != 1) {
            PTLog.tag("IAP").e("----------------调用自定义带参数方法时参数不能为null，请检查您的参数----------------");
            return;
        }
        stringFunctionListenerContainer.put(pluginId+method,listener);
        PTLog.tag("IapFunctionListener").d(pluginId+method);
        PluginWrapper.callFunctionWithRSDKParam(1, pluginId, method, params[0]);
    }

    /**
     * Static forwarding to the shared listener. Events are dropped silently when no listener has
     * been set.
     */
    public static void onCallBack(int code, String msg) {

        if(_listener != null) {
            _listener.onCallBack(code, msg);
        }
    }

    /**
     * actionPluginIdentifier must equal the stored key, pluginId followed by method. Every entry
     * is printed first. An unknown key does nothing, and a found listener stays registered, so
     * repeated results reach it again.
     */
    public static void onCustomFunctionCallBack(String actionPluginIdentifier,String result){
        if (actionPluginIdentifier!=null){
            for (Map.Entry<String, RSDKCustomFunctionListener> entry : stringFunctionListenerContainer.entrySet()) {
                System.out.println("Key = " + entry.getKey() + ", Value = " + entry.getValue());
            }
            RSDKCustomFunctionListener listener = stringFunctionListenerContainer.get(actionPluginIdentifier);
            if (listener!=null){
                listener.onCallBack(result);
            }
        }else {
            System.out.println("RSDKCustomFunctionListener is null");
        }
    }

    /**
     * The deprecated typed call methods never reach a plugin. They return false or 0 whatever
     * their arguments.
     */
    @Deprecated
    public boolean callBoolFunction(String pluginId, String method) {
       return false;
    }

    @Deprecated
    public boolean callBoolFunction(String pluginId, String method, RSDKParam... params) {
        return false;
    }


    @Deprecated
    public int callIntFunction(String pluginId, String method) {
        return 0;
    }


    @Deprecated
    public int callIntFunction(String pluginId, String method, RSDKParam... params) {
       return 0;
    }


    @Deprecated
    public float callFloatFunction(String pluginId, String method) {
        return 0;
    }


    @Deprecated
    public float callFloatFunction(String pluginId, String method, RSDKParam... params) {
        return 0;
    }

    /**
     * 设置调试模式，在控制台打印更多信息。
     *
     * @param debug 是否开启调试模式
     *
     */
    @Deprecated
    public void setDebugMode(boolean debug) {

    }

}
