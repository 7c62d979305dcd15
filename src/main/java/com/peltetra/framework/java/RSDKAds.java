/*
 * Gives callers an advertising interface as a shared instance, but almost every method is a
 * placeholder: each returns a fixed default (false, 0 or an empty string) or does nothing,
 * whatever its arguments. The only working path is event forwarding. A listener stored through
 * setListener is kept in a static field, and the static onCallBack passes each code and message to
 * it. Because that state is static, the listener is shared by every instance and by the static
 * calls.
 */
package com.peltetra.framework.java;

public class RSDKAds {
    private static final String TAG = "RSDKAds";
    /**
     * Static, so there is one listener for the whole process. setListener writes it and onCallBack
     * reads it.
     */
    private static RSDKListener _listener;
    /**
     * Stays null until the first getInstance call creates the object. After that, the same object
     * is returned.
     */
    private static RSDKAds _instance;

    /**
     * The instance is created on the first call and reused afterwards, without any locking around
     * the null check.
     */
    public static RSDKAds getInstance(){
        if(_instance == null){
            _instance = new RSDKAds();
        }
        return _instance;
    }

    /**
     * This assigns the static field through this, so calling it on any instance replaces the
     * single shared listener. Passing null turns forwarding off.
     */
    public void setListener(RSDKListener _listener) {
        this._listener = _listener;
    }

    /**
     * Passes code and msg through unchanged. When no listener is set, the event is dropped with no
     * log or error.
     */
    public static void onCallBack(int code, String msg) {
        if(_listener != null) {
            _listener.onCallBack(code, msg);
        }
   }

    /**
     *       * 判断广告种类是否被支持
     *
     *       * @param type 广告种类
     *
     *       * @return 为真，广告种类被支持；否则为假。
     *
     *      
     */
    public static boolean isAdTypeSupported( int type )
    {
        // Returns false for every type, so any caller that checks support before showing an ad
        // will treat every ad type as unsupported.
        return false;
    }

    /**
     *       * 获取广告插件名字
     *
     *       * @return 广告插件名字
     *
     *      
     */
    public String getPluginName()
    {
        // The name, plugin version and SDK version getters all return empty strings rather than
        // null, so callers can use the result without a null check.
        return "";
    }
                                                     

    /**
     *       * 获取广告插件版本
     *
     *       * @return 广告插件版本
     *
     *      
     */
    public String getPluginVersion()
    {
        return "";
    }

    /**
     *       * 获取广告SDK版本
     *
     *       * @return 广告SDK版本
     *
     *      
     */
    public String getSDKVersion()
    {
        return "";
    }
                                                                                                             
    /**
     *       * 显示特定种类广告
     *
     *       * @param type 广告种类
     *
     *      
     */
    public void showAds( int type )
    {
    }
                                                                               
    /**
     *       * 显示特定种类广告，固定区域
     *
     *       * @param type 广告种类
     *
     *       * @param position 广告显示的位置参考EnumAdsPosition
     *
     *      
     */
    public void showAds( int type, int position )
    {
    }
                                                                                                                                                                               
    /**
     *       * 隐藏特定种类广告
     *
     *       * @param type 广告种类
     *
     *      
     */

    public void hideAds( int type )
    {
    }
                                                                               
    /**
     *       * 隐藏特定种类广告，固定区域
     *
     *       * @param type 广告种类
     *
     *       * @param position 广告显示的位置参考EnumAdsPosition
     *
     *      
     */
    public void hideAds( int type, int position )
    {
    }

    /**
    * 预加载特定种类广告

    * @param type 广告种类

    */
    public void preloadAds(int type){

    }

    /**
     * 预加载特定种类广告，固定区域

     * @param type 广告种类

     * @param position 广告显示的位置参考EnumAdsPosition

     */

    public void preloadAds(int type,int position){

    }

    /**
     *       * 查询广告积分数，仅Appwall有效
     *
     *       * @return 广告种类的积分值。
     *
     *      
     */
    public float queryPoints()
    {
        // Always reports zero points. spendPoints below does nothing, so this value never changes.
        return 0;
    }
                                                    
    /**
     *       * 花费广告积分，仅Appwall有效
     *
     *       * @param points 花费的积分值
     *
     *      
     */
    public void spendPoints(int points) {

    }

    /**
     * 设置调试模式，在控制台打印更多信息。
     *
     * @param debug 是否开启调试模式
     *
     */

    public void setDebugMode(boolean debug) {

    }
                                                    
    /**
     *       * 调用广告特定种类插件的boolean类型返回值函数
     *
     *       * @param funcName 函数名称
     *
     *       * @return 函数调用返回值，类型为bool
     *
     *      
     */
    public boolean callBoolFunction(String funcName)
    {
        // Ignores funcName and reports false. The overload with parameters behaves the same way
        // whatever params holds, including null.
        return false;
    }
                                                    
    /**
     *       * 调用广告特定种类插件的boolean类型返回值函数
     *
     *       * @param funcName 函数名称
     *
     *       * @param params 函数参数
     *
     *       * @return 函数调用返回值，类型为bool
     *
     *      
     */
    public boolean callBoolFunction(String funcName,RSDKParam... params)
    {
            return false;
    }

    /**
     *       * 调用广告特定种类插件的int类型返回值函数
     *
     *       * @param funcName 函数名称
     *
     *       * @return 函数调用返回值，类型为int
     *
     *      
     */
    public int callIntFunction(String funcName)
    {
        // The int and float call methods return 0 for every function name and parameter set.
        return 0;
    }
                                                    
    /**
     *       * 调用广告种类插件的int类型返回值函数
     *
     *       * @param funcName 函数名称
     *
     *       * @param params 函数参数 
     *
     *       * @return 函数调用返回值，类型为int
     *
     *      
     */
    public int callIntFunction(String funcName,RSDKParam... params){
        return 0;
    }

    /**
     *       * 调用广告特定种类插件的string类型返回值函数
     *
     *       * @param funcName 函数名称
     *
     *       * @return 函数调用返回值，类型为String
     *
     *      
     */
    public String callStringFunction(String funcName)
    {
        // The String call methods return an empty string for every name and parameter set, never
        // null.
        return "";
    }
                                                    
    /**
     *       * 调用广告特定种类插件的string类型返回值函数
     *
     *       * @param funcName 函数名称
     *
     *       * @param params 函数参数
     *
     *       * @return 函数调用返回值，类型为String
     *
     *      
     */
    public String callStringFunction(String funcName,RSDKParam... params)
    {
        return "";
    }
                                                    
    /**
     *       * 调用广告特定种类插件的float类型返回值函数
     *
     *       * @param funcName 函数名称
     *
     *       * @return 函数调用返回值，类型为float
     *
     *      
     */
    public float callFloatFunction(String funcName)
    {
        return 0;
    }
                                                    
    /**
     *       * 调用广告特定种类插件的float类型返回值函数
     *
     *       * @param funcName 函数名称
     *
     *       * @param params 函数参数
     *
     *       * @return 函数调用返回值，类型为float
     *
     *      
     */
    public float callFloatFunction(String funcName,RSDKParam... params)
    {
        return 0;
    }

    /**
     *       * 调用广告特定种类插件的void类型返回值函数
     *
     *       * @param funcName 函数名称
     *
     *      
     */
    public void callFunction(String funcName)
    {
    }
                                                    
    /**
     *       * 调用广告特定种类插件的void类型返回值函数
     *
     *       * @param funcName 函数名称
     *
     *       * @param params 函数参数
     *
     *      
     */
    public void callFunction(String funcName,RSDKParam... params)
    {
    }

}
