/*
 * Bridges the framework's login flow to RGoogleApi and a game login server. initSDK starts the API
 * once on the main thread and installs activity lifecycle forwarding. The login, Facebook,
 * switch-account and new-user flows each store the returned id and token in the r_ fields and then
 * call getAccessToken. getAccessToken sends those fields through UserWrapper to the server and, on
 * a usable reply, fills the state the getters read. One shared instance from getInstance holds all
 * of this state, and getAccessToken needs a login flow to have run first because r_pid and r_token
 * start empty.
 */
package com.peltetra.framework;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.garneza.android.core.ApiCenter;
import com.garneza.android.core.ApiUser;
import com.garneza.android.core.RGoogleApi;
import com.peltetra.Util.SdkHttpListener;
import com.peltetra.framework.java.RSDKUser;

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RgoogleWrapper {

	private static final String LOG_TAG = "RgoogleWrapper";
	/**
	 * Single shared instance returned by getInstance; all login state below lives on it.
	 */
	private static RgoogleWrapper mInstance = null;
	private final String SDK_VERSION  = "1.0.0";
	/**
	 * Plain concatenation, so the value is 1.0.01.0.0.
	 */
	private final String PLUGIN_VERSION = "1.0.0"+SDK_VERSION;
	private final String PLUGIN_ID = "700304";
	private final String SDK_SERVER_NAME = "rgoogle";
	/**
	 * Set by getAccessToken from the server reply; empty until a server login succeeds.
	 */
	public String userIDPrefix = "";
	private Context mContext = null;
	/**
	 * This flag and the two strings below are set from the server reply in getAccessToken, not
	 * from the RGoogleApi login itself.
	 */
	private boolean isLogined = false;
	/**
	 * Set as soon as init is started and cleared again only by the init failure callback or
	 * setInited.
	 */
	private boolean isInited = false;
	private String sUid = "";
	private String userType = "";

	/**
	 * create and get singleton object
 	 */
	public static RgoogleWrapper getInstance() {
		if (mInstance == null)
			mInstance = new RgoogleWrapper();
		return mInstance;
	}

	/**
	 * sdk init
	 * @param mContext : main activity context
	 * @param cpInfo : setting info
	 * @param extra : custom params
	 * @param listener : sdk callback
	 * @return : init is success or not
	 */
	public boolean initSDK(Context mContext, final Hashtable<String, String> cpInfo, Object extra, final ILoginCallback listener) {
		// The context is stored before the null check, so a call with null also clears any earlier
		// context.
		this.mContext = mContext;
		if (this.mContext == null) {
			LogD("mContext == null");
			return false;
		}
		// A repeat call returns true at once and never reaches the listener, including while the
		// first init is still pending.
		if (isInited)
			return isInited;
		// Marked before the asynchronous init so a second call made meanwhile is turned away;
		// onFail undoes it to allow a retry.
		isInited = true;
		// Lifecycle forwarding is installed on each call that gets past the guard.
		setActivityCallback();
		PluginWrapper.postOnMainThread(new Runnable() {
			@Override public void run() {
				//cpInfo
				String r_appid = cpInfo.get("rgoogle_appid");
				String r_appkey = cpInfo.get("rgoogle_appkey");
				String r_domain = cpInfo.get("rgoogle_hostname");


				RGoogleApi.getInstance().init(RgoogleWrapper.this.mContext, r_appid, r_appkey, r_domain, new ApiCenter.ApiInitListener() {
					@Override
					public void onSuccess(String s) {
						Log.i(LOG_TAG, s);
						listener.onSuccessed(0, "SDK Init SUCCESS");
					}

					@Override
					public void onFail(String s) {
						Log.e(LOG_TAG, s);
						isInited = false;
						listener.onFailed(1, s);
					}
				});
			}
		});
		// Always true here: it only reports that init was started, and the real outcome arrives
		// through listener.onSuccessed with 0 or onFailed with 1.
		return isInited;
	}

	/**
	 * user login by sdk function
	 * @param loginCallback the callback of login state
	 */
	public void userLogin(final ILoginCallback loginCallback) {
		Log.d(LOG_TAG, "userLogin invoke!");
		RGoogleApi.getInstance().login(new ApiCenter.LoginListener() {
			@Override
			public void onSuccess(ApiUser apiUser) {
				// The id and token are kept so getAccessToken can send them; this success path
				// calls getAccessToken on the listener's thread, while the other flows go through
				// PluginWrapper.runOnMainThread.
				r_pid = apiUser.id;
				r_token = apiUser.token;
				UserWrapper.setCustomData(apiUser.bindList);
				getAccessToken(loginCallback);
			}

			@Override
			public void onCancel(String s) {
				// Cancel reports code 6 and failure code 5 through the login callback.
				loginCallback.onFailed(6, s);
			}

			@Override
			public void onFail(String s) {
				loginCallback.onFailed(5, s);
			}
		});
	}

	/**
     * switch user by sdk function
	 * @param s_pid target user account ID
 	 * @param loginCallback the callback of login state
     */
    public void switchSocialAccount(String s_pid, final ILoginCallback loginCallback) {
        // Cancel and failure do not use loginCallback; both go to
        // RSDKUser.onCustomFunctionCallBack under the key plugin id plus switchSocialAccount, with
        // the SDK's own result as the code.
        RGoogleApi.getInstance().switchSocialAccount(s_pid, new ApiCenter.SwitchListener() {
            @Override
            public void onSuccess(final ApiUser apiUser) {
                PluginWrapper.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        r_pid = apiUser.id;
                        r_token = apiUser.token;
                        UserWrapper.setCustomData(apiUser.bindList);
                        getAccessToken(loginCallback);
                    }
                });
            }

            @Override
            public void onCancel(final String result, final String message) {
                PluginWrapper.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject holder = new JSONObject();
                        try {
                            holder.put("code", result);
                            holder.put("params", message);
                            RSDKUser.onCustomFunctionCallBack(getPluginId() + "switchSocialAccount",
                                    holder.toString());
                        } catch (JSONException e2) {
                            e2.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onFail(final String result, final String message) {
                PluginWrapper.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject holder = new JSONObject();

                        try {
                            holder.put("code", result);
                            holder.put("params", message);
                            RSDKUser.onCustomFunctionCallBack(getPluginId() + "switchSocialAccount",
                                    holder.toString());
                        } catch (JSONException e2) {
                            e2.printStackTrace();
                        }
                    }
                });
            }
        });
    }

	/**
	 * user login FB
	 * @param loginCallback the callback of login state
     */
	public void loginFB(final ILoginCallback loginCallback) {
		// Only success reaches loginCallback, via getAccessToken; cancel reports code 1 and
		// failure code 0 through RSDKUser.onCustomFunctionCallBack under the key plugin id plus
		// loginFB.
		RGoogleApi.getInstance().loginFB(new ApiCenter.LoginListener() {
			@Override
			public void onSuccess(final ApiUser apiUser) {
				PluginWrapper.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						r_pid = apiUser.id;
						r_token = apiUser.token;
						UserWrapper.setCustomData(apiUser.bindList);
						getAccessToken(loginCallback);
					}
				});
			}

			@Override
			public void onCancel(final String result) {
				PluginWrapper.runOnMainThread(new Runnable() {
					@Override public void run() {
						JSONObject holder = new JSONObject();
						try {
							holder.put("code", "1");
							holder.put("params", result);
							RSDKUser.onCustomFunctionCallBack(getPluginId()+"loginFB", holder.toString());
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
				});
			}

			@Override
			public void onFail(final String result) {
				PluginWrapper.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						JSONObject holder = new JSONObject();
						try {
							holder.put("code", "0");
							holder.put("params", result);
							RSDKUser.onCustomFunctionCallBack(getPluginId()+"loginFB", holder.toString());
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
				});
			}
		});
	}

	/**
	 * change user id by sdk  function
	 * @param loginCallback the callback of login state
	 */
    public void switchNewUser(final ILoginCallback loginCallback) {
        // Same shape as loginFB, but cancel gives code 1 and failure -1 under the key plugin id
        // plus switchNewUser.
        RGoogleApi.getInstance().createNewUser(new ApiCenter.LoginListener() {

            @Override
            public void onSuccess(final ApiUser apiUser) {
                PluginWrapper.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        r_pid = apiUser.id;
                        r_token = apiUser.token;
                        UserWrapper.setCustomData(apiUser.bindList);
                        getAccessToken(loginCallback);
                    }
                });
            }

            @Override
            public void onCancel(final String result) {
                PluginWrapper.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject holder = new JSONObject();
                            holder.put("code", "1");
                            holder.put("params", result);
                            RSDKUser.onCustomFunctionCallBack(getPluginId()+"switchNewUser", holder.toString());
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onFail(final String result) {
                PluginWrapper.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject holder = new JSONObject();
                            holder.put("code", "-1");
                            holder.put("params", result);
                            RSDKUser.onCustomFunctionCallBack(getPluginId()+"switchNewUser", holder.toString());
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                });
            }
        });
    }


	/**
	 * Server login authentication
	 * @param listener the callback of Server login state
     */
	public void getAccessToken(final ILoginCallback listener) {
		// Built from the r_ fields as they are now, so r_pid and r_token must already come from a
		// login flow; r_ext1 is empty on the first call and holds the sub app id on later ones.
		Hashtable<String, String> params = UserWrapper.getAccessTokenInfo(
				r_sdkserver_name, r_token, r_refresh_token, r_pid, r_nickname,
				r_userType, r_customData, r_login_time, r_sign,
				r_platform_sdk_data, r_ext1, r_ext2, r_ext3);
		// only the keys are logged, the values hold the login token
		LogD("getAccessTokenParams:" + params.keySet().toString());
		UserWrapper.getAccessToken(mContext, params, new SdkHttpListener() {

			public void onResponse(String response) {
				LogD("getAccessToken response:" + response);
				LoginCallbackDataInfo data = UserWrapper.handlerLoginDataFromServer(response);
				// A null result from handlerLoginDataFromServer means the reply was not usable,
				// and it is reported as code 5.
				if (data != null) {
					isLogined = true;
					userIDPrefix = data.pid_prefix;
					userType = data.user_type;
					sUid = data.pid;
                    // Takes effect only for the next getAccessToken call, since the params for
                    // this one are already built.
                    r_ext1 = Wrapper.getChannelParm_r_sub_app_id(r_sdkserver_name);
                    try {
                        JSONObject apiLoginObj = new JSONObject(data.toString());
						// bind_list arrives as text holding a JSON array; it is parsed and put
						// back as a real array, so the callback gets nested JSON instead of a
						// quoted string. If the text does not parse, the login fails with code 5.
						JSONArray jsonArray = new JSONArray(apiLoginObj.optString("bind_list"));
						apiLoginObj.remove("bind_list");
						apiLoginObj.put("bind_list", jsonArray);
						LogD(apiLoginObj.toString());
						// Code 2 marks a completed server login.
						listener.onSuccessed(2, apiLoginObj.toString());
					} catch (JSONException e) {
						e.printStackTrace();
						isLogined = false;
						listener.onFailed(5, "getAccessToken error");
					}


				} else {
					isLogined = false;
					listener.onFailed(5, "getAccessToken error");
				}
			}

			@Override
			public void onError() {
				// A transport failure also resets the login flag and uses code 5, with its own
				// message.
				isLogined = false;
				listener.onFailed(5, "getAccessToken onError");
			}
		});
	}

	/**
	 * get user id
	 * @return user id
     */
	public String getUserID() {
		return sUid;
	}

	/**
	 * judge login status
	 * @return logged in or not
     */
	public boolean isLogined() {
		return isLogined;
	}

	/**
	 * judge init status
	 * @return initialized or not
     */
	public boolean isInited(){
		return isInited;
	}
	/**
	 * judge initialized
	 * @param  bool initialized or not
     */
	public void setInited(boolean bool){
		// Clearing the flag lets a later initSDK call run init again.
		isInited = bool;
	}

	/**
	 * get user id with prefix
	 * @return user id with prefix
     */
	public String getUserIDWithPrefix() {
		LogD("getUserIDWithPrefix() invoked! return: " + getUserIDPrefix() +getUserID());
		// Plain concatenation: prefix rg_ and id 42 give rg_42; before any server login both parts
		// are empty and so is the result.
		return getUserIDPrefix() + getUserID();
	}

	/**
	 * get user id prefix
	 * @return user id prefix
     */
	public String getUserIDPrefix() {
		LogD("getUserIDPrefix() invoked! return: " + userIDPrefix);
		return userIDPrefix;
	}

	/**
	 * get user type
	 * @return user type
     */
	public String getLoginUserType() {
		LogD("getLoginUserType() invoked! return: " + userType);
		return userType;
	}

	/**
	 * sdk callback
     */
	protected void setActivityCallback() {
		// Each activity event is passed to RGoogleApi; onStop ignores a RuntimeException from the
		// API, onBackPressed only logs, and onRequestPermissionsResult drops its arguments.
		PluginWrapper.setActivityCallback(new IActivityCallback() {
			@Override public void onPause() {
				LogD("onPause()");
				RGoogleApi.getInstance().onPause();
			}
			@Override public void onResume() {
				LogD("onResume()");
				RGoogleApi.getInstance().onResume();
			}
			@Override
			public void onCreate(Bundle saveInstanceState) {
				RGoogleApi.getInstance().onCreate(saveInstanceState);
			}

			@Override
			public void onStart() {
				RGoogleApi.getInstance().onStart();
			}


			@Override public void onStop() {
				LogD("onStop()");
				try {
					RGoogleApi.getInstance().onStop();
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
			@Override public void onRestart() {
				LogD("onRestart()");
				RGoogleApi.getInstance().onRestart();
			}
			@Override public void onNewIntent(Intent intent) {
				LogD("onNewIntent()");
				RGoogleApi.getInstance().onNewIntent(intent);
			}
			@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
				LogD("onActivityResult()");
				RGoogleApi.getInstance().onActivityResult(requestCode, resultCode, data);
			}
			@Override public void onBackPressed() {
				LogD("onBackPressed()");
			}
			@Override public void onConfigurationChanged(Configuration newConfig) {
				LogD("onConfigurationChanged()");
				RGoogleApi.getInstance().onConfigurationChanged(newConfig);
			}
			@Override public void onDestroy() {
				LogD("onDestroy()");
				RGoogleApi.getInstance().onDestroy();
			}
			@Override
			public void onWindowFocusChanged(boolean hasFocus) {
				LogD("onWindowFocusChanged()");
				RGoogleApi.getInstance().onWindowFocusChanged(hasFocus);
			}
			@Override
			public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
				RGoogleApi.getInstance().onRequestPermissionsResult();
			}
			@Override
			public void onSaveInstanceState(Bundle outState) {
				LogD("onSaveInstanceState");
				RGoogleApi.getInstance().onSaveInstanceState(outState);
			}
		});
	}

	/**
	 * judge network is ready or not
	 * @param context the activity context
	 * @return network is connected or not
     */
	public boolean networkReachable(Context context) {
		boolean bisConnFlag = false;
		try {
			ConnectivityManager conManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo network = conManager.getActiveNetworkInfo();
			// No active network gives false without calling isAvailable.
			if (network == null) {
				return false;
			}
			bisConnFlag = network.isAvailable();
		} catch (Exception e) {
			Log.e("getActiveNetworkInfo", e.getMessage());
			e.printStackTrace();
			return false;
		}
		return bisConnFlag;
	}

	protected void LogE(String msg, Exception e) {
		// A null exception logs the message alone.
		if (e == null)
			Log.e(LOG_TAG, msg);
		else 
			Log.e(LOG_TAG, msg, e);
	}

	protected void LogD(String msg) {
		// A failure while logging is passed to LogE with the exception attached.
		try {
			Log.d(LOG_TAG, msg);
		} catch (Exception e) {
			LogE(msg, e);
		}
	}

	public String getPluginId() {
		return PLUGIN_ID;
	}

	public String getPluginVersion() {
		return PLUGIN_VERSION;
	}

	public String getSDKServerName() {
		return SDK_SERVER_NAME;
	}
	public String getSDKVersion() {
		return SDK_VERSION;
	}
	
	
	
	/**
	 * State sent to UserWrapper.getAccessTokenInfo. Login flows fill r_pid and r_token and
	 * getAccessToken fills r_ext1; the remaining fields keep the defaults set here, with
	 * r_userType at 1.
	 */
	private String r_sdkserver_name = SDK_SERVER_NAME;
	private String r_token = "";
	private String r_refresh_token = "";
	private String r_pid = "";
	private String r_nickname = "";
	private String r_userType = "1";
	private String r_customData = "";
	private String r_login_time = "";
	private String r_sign = "";
	private String r_platform_sdk_data = "";
	private String r_ext1 = "";
	private String r_ext2 = "";
	private String r_ext3 = "";
	

}
