/*
 * Wraps the HMS game and in-app purchase services behind one shared instance that reports every
 * outcome to the host as a string under the key "back" on the host's Handler. The host calls init
 * once, then getPlayerId, which tries silent sign-in and falls back to the interactive sign-in
 * page. Once a player id is known, a GAMEBEGIN event opens a session whose id drives a 15-minute
 * heartbeat until gameEnd. pay builds a priced purchase intent, checks its signature and opens the
 * payment page; the host must pass onActivityResult through so results can be routed. Confirmed
 * purchase data is posted to the callback address, and the purchase is consumed only when the
 * server answers "ok" or "true".
 */
package com.ixlaren.sdk_hms;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.agconnect.config.LazyInputStream;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.api.HuaweiMobileServicesUtil;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.jos.AppUpdateClient;
import com.huawei.hms.jos.JosApps;
import com.huawei.hms.jos.JosAppsClient;
import com.huawei.hms.jos.games.AppPlayerInfo;
import com.huawei.hms.jos.games.BuoyClient;
import com.huawei.hms.jos.games.Games;
import com.huawei.hms.jos.games.PlayersClient;
import com.huawei.hms.jos.games.player.Player;
import com.huawei.hms.jos.games.player.PlayerExtraInfo;
import com.huawei.hms.jos.games.player.PlayersClientImpl;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.api.entity.game.GameUserData;
import com.huawei.hms.support.api.game.GameLoginHandler;
import com.huawei.hms.support.api.game.GameLoginResult;
import com.huawei.hms.support.api.game.HuaweiGame;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParamsHelper;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.result.HuaweiIdAuthResult;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;
import com.ixlaren.xumingyu.util.Util;
import com.ixlaren.xumingyu.util.id.RoleData;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SDK_hms {
    /**
     * Single shared instance, created lazily by get.
     */
    private static SDK_hms _this;
    /**
     * Static because the static nested UpdateCallBack writes it; checkUpdatePop reads it after the
     * callback signals handCheckUp.
     */
    private static ApkUpgradeInfo apkUpgradeInfo;
    /**
     * Host-supplied handler that receives every result string; set once by init, and while it is
     * null back drops results.
     */
    public Handler handler;
    public Activity activity;
    private Handler handTimer;
    private Timer timer;
    private Handler handCheckUp;
    /**
     * 60_000 * 15 = 900,000 ms, so the anti-addiction check runs every 15 minutes.
     */
    private static final int HEARTBEAT_TIME = 60_000 * 15;
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult to
     * route each returned page.
     */
    public static final int PAY_PROTOCOL_INTENT = 3001;
    public static final int PAY_INTENT = 3002;
    public static final int SIGN_IN_INTENT = 3000;
    /**
     * Arguments of the last pay call, kept so an accepted PAY_PROTOCOL_INTENT page can resend the
     * same request, and so the owned-purchase path posts to the same address.
     */
    private String 金额, 名称, 描述, 回调参数, 回调地址;
    /**
     * Purchase JSON waiting for the server's reply; handPay consumes it and then clears it.
     */
    private String inAppPurchaseData;
    private String playerId;
    /**
     * Set only by getPlayerId; loginBack reports and clears it, so each request gets at most one
     * login report.
     */
    private boolean needLogin = false;

    /**
     * Creates the instance on first call and returns that same one afterwards; because handPay is
     * built during construction, the first call must come from a thread that has a Looper.
     */
    public static SDK_hms get() {
        if (_this == null)
            _this = new SDK_hms();
        return _this;
    }

    /**
     * Wraps the string in a new Message with a Bundle under "back"; the host tells result kinds
     * apart by prefixes such as "pay=" or "防沉迷=".
     */
    private void back(String back) {
        if (handler != null) {
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("back", back);
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

    //界面调用，获取玩家id
    public void getPlayerId() {
        // A cached playerId answers at once through loginBack; otherwise signIn starts, and its
        // callbacks reach loginBack later.
        needLogin = true;
        //成功 ：登录成功=playerId
        //失败：登录失败
        if (playerId == null)
            signIn();
        else loginBack();
    }

    /**
     * Does nothing unless getPlayerId is pending, so sign-ins finished by other paths send no
     * login report to the host.
     */
    private void loginBack() {
        if (needLogin) {
            needLogin = false;
            if (playerId != null) {
                back("登录成功=" + playerId);
                showLog("登录成功！");
            } else {
                back("登录失败");
                showLog("登录失败！");
            }
        }
    }

    private static void showLog(String log) {
        Log.e("SDK_hms", log);
    }

    private void setApplication(Application application) {
        HuaweiMobileServicesUtil.setApplication(application);
    }

    /**
     * The first call wins: later calls return at once and keep the first activity and handler.
     * Metadata "initJson" is parsed with Boolean.parseBoolean, so only a case-insensitive "true"
     * enables the config overlay and the IAP readiness check.
     */
    public void init(Activity _activity, Handler _handler) {
        if (activity != null) return;
        activity = _activity;
        handler = _handler;
        String initJson = Util.getMetaData("initJson", activity);
        boolean initGameServices = Boolean.parseBoolean(initJson);
        if (initGameServices) {
            AGConnectServicesConfig config = AGConnectServicesConfig.fromContext(activity.getApplication());
            // Layers agconnect-services.json from the app's assets over the default config; if
            // opening it throws IOException, the stream supplier returns null.
            config.overlayWith(new LazyInputStream(activity.getApplication()) {
                @Override
                public InputStream get(Context context) {
                    try {
                        return context.getAssets().open("agconnect-services.json");
                    } catch (IOException e) {
                        return null;
                    }
                }
            });
            showLog("initJson :" + initGameServices);
            queryIsReady();
        }
        setApplication(activity.getApplication());
        // The Jos client gets whatever auth id SignInCenter holds now, which may come before any
        // sign-in has finished.
        AuthHuaweiId authHuaweiId = SignInCenter.get().getAuthHuaweiId();
        Context josAppContext = activity;
        JosAppsClient appsClient = JosApps.getJosAppsClient(josAppContext, authHuaweiId);
        appsClient.init();
        showLog("init success ");

        checkUpdata();
    }


    /**
     * The no-argument Handler binds to the calling thread's Looper, so the update dialog runs on
     * that thread no matter which thread the update callback arrives on. The field is cleared
     * after its one dialog.
     */
    private void checkUpdata() {
        handCheckUp = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                checkUpdatePop();
                handCheckUp = null;
            }
        };
        CheckUpdateCallBack updateCallBack = new UpdateCallBack(handCheckUp);
        AppUpdateClient appsClient = JosApps.getAppUpdateClient(activity);
        appsClient.checkAppUpdate(activity, updateCallBack);
    }

    private static class UpdateCallBack implements CheckUpdateCallBack {
        private Handler hand;

        private UpdateCallBack(Handler _hand) {
            hand = _hand;
        }

        @Override
        public void onUpdateInfo(Intent intent) {
            // The extras default to -1 when absent; the dialog is signalled only when the extra
            // holds an ApkUpgradeInfo, and every other case is only logged.
            if (intent != null) {
                int status = intent.getIntExtra("status", -1);
                int rtnCode = intent.getIntExtra("failcause", -1);
                String rtnMessage = intent.getStringExtra("failreason");
                Serializable info = intent.getSerializableExtra("updatesdk_update_info");
                if (info instanceof ApkUpgradeInfo) {
                    showLog("There is a new update");
                    ApkUpgradeInfo mUpdateInfo = (ApkUpgradeInfo) info;
                    // Stored before the message is sent, so checkUpdatePop finds the info when the
                    // handler runs.
                    apkUpgradeInfo = mUpdateInfo;
                    Message mesage = new Message();
                    hand.sendMessage(mesage);
                }
                showLog("onUpdateInfo status: " + status + ", rtnCode: " + rtnCode + ", rtnMessage: " + rtnMessage);
            }
        }

        @Override
        public void onMarketInstallInfo(Intent intent) {
            Log.w("AppUpdateManager", "info not instanceof ApkUpgradeInfo");
            showLog("check update failed");
        }

        @Override
        public void onMarketStoreError(int responseCode) {
            showLog("check update failed");
        }

        @Override
        public void onUpdateStoreError(int responseCode) {
            showLog("check update failed");
        }
    }

    /**
     * Shows the update dialog from the static apkUpgradeInfo captured by UpdateCallBack.
     */
    private void checkUpdatePop() {
        AppUpdateClient appsClient = JosApps.getAppUpdateClient(activity);
        appsClient.showUpdateDialog(activity, apkUpgradeInfo, false);
        showLog("checkUpdatePop success");
    }

    /**
     * Runs only when initJson is true; both outcomes are only logged.
     */
    private void queryIsReady() {
        Task<IsEnvReadyResult> task = Iap.getIapClient(activity).isEnvReady();
        task.addOnSuccessListener(new OnSuccessListener<IsEnvReadyResult>() {
            @Override
            public void onSuccess(IsEnvReadyResult result) {
                showLog("isEnvReady, success");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                showLog("isEnvReady, fail:" + e.getMessage());
            }
        });
    }

    //进行登录授权，即连接Core的服务，调用此接口时，将弹出游戏登录授权界面，用户选择授权后，登录成功
    private void login() {
        ConnectClientSupport.get().connect(activity, new ConnectClientSupport.IConnectCallBack() {
            @Override
            public void onResult(HuaweiApiClient client) {
                if (client != null) {
                    PendingResult<GameLoginResult> pendingResult = HuaweiGame.HuaweiGameApi.login(client, activity, 1,
                            new GameLoginHandler() {
                                @Override
                                public void onResult(int status, GameUserData userData) {
                                    showLog("login result:" + status);

                                    if ((status == 0) && (userData != null)) {
                                        showLog("displayName:" + userData.getDisplayName());
                                        showLog("playerId:" + userData.getPlayerId());
                                        playerId = userData.getPlayerId();
                                        loginBack();
                                        gameBegin();
                                    }
                                }

                                @Override
                                public void onChange() {
                                }
                            });
                    pendingResult.setResultCallback(new ResultCallback<GameLoginResult>() {

                        @Override
                        public void onResult(GameLoginResult result) {
                        }
                    });

                }
            }
        });
    }

    /**
     * Silent sign-in comes first; on an ApiException the interactive page opens with
     * SIGN_IN_INTENT, and its result returns through onActivityResult to handleSignInResult.
     */
    public void signIn() {
        HuaweiIdAuthParams params = getHuaweiIdParams();
        Task<AuthHuaweiId> task = HuaweiIdAuthManager.getService(activity, params).silentSignIn();
        task.addOnSuccessListener(new OnSuccessListener<AuthHuaweiId>() {
            @Override
            public void onSuccess(AuthHuaweiId _authHuaweiId) {
                showLog("signIn success");
                showLog("display:" + _authHuaweiId.getDisplayName());
                // The auth id must reach SignInCenter before getCurrentPlayer, which builds its
                // client from that stored id.
                SignInCenter.get().updateAuthHuaweiId(_authHuaweiId);
                getCurrentPlayer();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof ApiException) {
                    ApiException apiException = (ApiException) e;
                    showLog("signIn failed:" + apiException.getStatusCode());
                    showLog("start getSignInIntent");
                    //start sign in
                    signInNewWay();
                }
            }
        });
    }

    /**
     * Success sets playerId, reports through loginBack and starts a GAMEBEGIN session. On failure
     * loginBack reports "登录失败" unless an earlier playerId is still set.
     */
    private void getCurrentPlayer() {
        PlayersClient client = Games.getPlayersClient(activity, SignInCenter.get().getAuthHuaweiId());
        PlayersClientImpl client1 = (PlayersClientImpl) client;
        Task<Player> task = client1.getCurrentPlayer();
        task.addOnSuccessListener(new OnSuccessListener<Player>() {
            @Override
            public void onSuccess(Player player) {
                showLog("display:" + player.getDisplayName() + "\nplayerId:" + player.getPlayerId()
                        + "\nplayerLevel:" + player.getLevel() + "\ntimestamp:" + player.getSignTs()
                        + "\nplayerSign:" + player.getPlayerSign());
                //游戏登录成功后返回Player玩家账号信息类，主要包括玩家昵称和ID
                playerId = player.getPlayerId();
                loginBack();
                gameBegin();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof ApiException) {
                    ApiException apiException = (ApiException) e;
                    showLog("Failure Code:" + apiException.getStatusCode());
                }
                loginBack();
            }
        });
    }

    /**
     * Both silent and interactive sign-in use the same game-scope parameters built here.
     */
    private HuaweiIdAuthParams getHuaweiIdParams() {
        HuaweiIdAuthParamsHelper authParamsHelper = new HuaweiIdAuthParamsHelper(HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME);
        return authParamsHelper.createParams();
    }

    private void signInNewWay() {
        HuaweiIdAuthService mAuthManager;
        Intent intent;
        HuaweiIdAuthParams authParams = getHuaweiIdParams();
        mAuthManager = HuaweiIdAuthManager.getService(activity, authParams);
        intent = mAuthManager.getSignInIntent();
        activity.startActivityForResult(intent, SIGN_IN_INTENT);
    }

    /**
     * Data null or an empty "HUAWEIID_SIGNIN_RESULT" extra ends with a log only. Status code 0 is
     * success and continues as silent sign-in does; any other code, or JSON that does not parse,
     * reports through loginBack.
     */
    public void handleSignInResult(Intent data) {
        if (data == null) {
            showLog("signIn inetnt is null");
            return;
        }
        String jsonSignInResult = data.getStringExtra("HUAWEIID_SIGNIN_RESULT");
        if (TextUtils.isEmpty(jsonSignInResult)) {
            showLog("SignIn result is empty");
            return;
        }
        try {
            HuaweiIdAuthResult signInResult = new HuaweiIdAuthResult().fromJson(jsonSignInResult);
            if (0 == signInResult.getStatus().getStatusCode()) {
                showLog("Sign in success.");
                SignInCenter.get().updateAuthHuaweiId(signInResult.getHuaweiId());
                getCurrentPlayer();
            } else {
                showLog("Sign in failed: " + signInResult.getStatus().getStatusCode());
                loginBack();
            }
        } catch (JSONException json) {
            showLog("Failed to convert json from signInResult.");
            loginBack();
        }
    }

    //更新应用缓存的玩家对战数据和角色信息
    public void saveRole() {
        // Needs a known playerId; the four role fields come from RoleData, and the outcome is only
        // logged, not reported to the host.
        if (TextUtils.isEmpty(playerId)) {
            showLog("saveRole GetCurrentPlayer first.");
            return;
        }
        PlayersClient client = Games.getPlayersClient(activity, SignInCenter.get().getAuthHuaweiId());
        AppPlayerInfo appPlayerInfo = new AppPlayerInfo();
        appPlayerInfo.area = RoleData.get().getRoleData(RoleData.区服ID);
        appPlayerInfo.rank = RoleData.get().getRoleData(RoleData.角色等级);
        appPlayerInfo.role = RoleData.get().getRoleData(RoleData.角色名);
        appPlayerInfo.sociaty = RoleData.get().getRoleData(RoleData.工会);
        appPlayerInfo.playerId = playerId;
        Task<Void> task = client.savePlayerInfo(appPlayerInfo);
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void result) {
                showLog("save player info successfully ");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof ApiException) {
                    ApiException apiException = (ApiException) e;
                    showLog("savePlayerInfo Failure:" + apiException.getStatusCode());
                }
            }
        });
    }

    // 游戏上报接口调用
    // 开局调用
    private String sessionId;

    /**
     * Each call sends a fresh random UUID as the trace id; the heartbeat starts only after the
     * reply parses and sessionId is stored.
     */
    private void gameBegin() {
        if (TextUtils.isEmpty(playerId)) {
            showLog("GetCurrentPlayer first.");
            return;
        }
        String traceId = UUID.randomUUID().toString();
        PlayersClient client = Games.getPlayersClient(activity, SignInCenter.get().getAuthHuaweiId());
        Task<String> task = client.submitPlayerEvent(playerId, traceId, "GAMEBEGIN");
        task.addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String jsonRequest) {
                if (jsonRequest == null) {
                    showLog("jsonRequest is null");
                } else {
                    try {
                        // A reply without "transactionId" throws JSONException, so sessionId stays
                        // as it was and no timer starts.
                        JSONObject jsonObject = new JSONObject(jsonRequest);
                        sessionId = jsonObject.getString("transactionId");
                        startTimerSubmit();
                    } catch (JSONException ex) {
                        showLog("parse jsonArray meet json exception");
                        return;
                    }
                    showLog("submitPlayerEvent traceId: " + jsonRequest);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof ApiException) {
                    ApiException apiException = (ApiException) e;
                    showLog("gameBegin Failure:" + apiException.getStatusCode());
                }
            }
        });
    }


    //心跳定时器
    private void startTimerSubmit() {
        // TimerTask.run executes on the Timer's own thread, so it only posts a message;
        // gamePlayExtra then runs on the Looper of the thread that called startTimerSubmit.
        handTimer = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                gamePlayExtra();
            }
        };
        // Cancels any earlier timer, so only one heartbeat runs at a time.
        if (timer != null) timer.cancel();
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            public void run() {
                Message message = new Message();
                handTimer.sendMessage(message);
            }
        };
        // The first check fires after one full period, not right away. Each successful GAMEBEGIN
        // starts a new Timer in place of the last one; gameEnd cancels it.
        timer.schedule(timerTask, HEARTBEAT_TIME, HEARTBEAT_TIME);
    }

    //防沉迷
    private void gamePlayExtra() {
        // Skips the query until both a player id and a session id exist, for example before
        // GAMEBEGIN has answered.
        if (TextUtils.isEmpty(playerId)) {
            showLog("gamePlayExtra GetCurrentPlayer first.");
            return;
        }
        if (TextUtils.isEmpty(sessionId)) {
            showLog("gamePlayExtra SessionId is empty.");
            return;
        }
        PlayersClient client = Games.getPlayersClient(activity, SignInCenter.get().getAuthHuaweiId());
        Task<PlayerExtraInfo> task = client.getPlayerExtraInfo(sessionId);
        task.addOnSuccessListener(new OnSuccessListener<PlayerExtraInfo>() {
            @Override
            public void onSuccess(PlayerExtraInfo extraInfo) {
                if (extraInfo != null) {
                    long playerDuration = extraInfo.getPlayerDuration();
                    showLog("IsRealName: " + extraInfo.getIsRealName() + ", IsAdult: " + extraInfo.getIsAdult() +
                            ", PlayerId: " + extraInfo.getPlayerId() + ", PlayerDuration: " + extraInfo.getPlayerDuration());
                    // Adults are only logged; for a minor the host gets "防沉迷=" plus the duration,
                    // e.g. "防沉迷=3600" when getPlayerDuration returns 3600.
                    if (!extraInfo.getIsAdult()) back("防沉迷=" + playerDuration);
                } else showLog("Player extra info is empty.");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof ApiException) {
                    ApiException apiException = (ApiException) e;
                    showLog("gamePlayExtra Failure:" + apiException.getStatusCode());
                }
            }
        });
    }

    //闭幕
    public void gameEnd() {
        // The heartbeat stops before the playerId check, so it stops even when no GAMEEND is sent.
        if (timer != null) timer.cancel();
        if (TextUtils.isEmpty(playerId)) {
            showLog("gameEnd GetCurrentPlayer first.");
            return;
        }
        PlayersClient client = Games.getPlayersClient(activity, SignInCenter.get().getAuthHuaweiId());
        // GAMEEND sends sessionId, the transactionId from GAMEBEGIN, in the trace-id slot.
        Task<String> task = client.submitPlayerEvent(playerId, sessionId, "GAMEEND");
        task.addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String json) {
                showLog("gameEnd submitPlayerEvent traceId: " + json);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof ApiException) {
                    ApiException apiException = (ApiException) e;
                    showLog("gameEnd Failure:" + apiException.getStatusCode());
                }
            }
        });
    }

    /**
     * Stores the arguments before the request so a protocol retry can reuse them. The amount goes
     * through Util.keepDecimals, and metadata "serviceCatalog" goes into the priced request.
     */
    public void pay(String _金额, String _名称, String _描述, String _回调参数, String _回调地址) {
        金额 = _金额;
        名称 = _名称;
        描述 = _描述;
        回调参数 = _回调参数;
        回调地址 = _回调地址;
        String amount = Util.keepDecimals(金额);
        Task<PurchaseIntentResult> task = Iap.getIapClient(activity).createPurchaseIntentWithPrice(
                IAPSupport.createGetBuyIntentWithPriceReq(amount, 名称, 描述, 回调参数, Util.getMetaData("serviceCatalog", activity)));
        task.addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
            @Override
            public void onSuccess(PurchaseIntentResult result) {
                showLog("getBuyIntentWithPrice success");
                dealSuccess(result, activity);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Only IapApiException reaches dealIAPFailed; any other exception is dropped
                // without a report.
                if (e instanceof IapApiException) {
                    ApiException apiException = (ApiException) e;
                    int returnCode = apiException.getStatusCode();
                    IapApiException iapApiException = (IapApiException) e;
                    dealIAPFailed(returnCode, iapApiException.getStatus());
                }
            }
        });
    }

    /**
     * The payment page opens only when the result has a resolution, data and signature, and
     * IAPSupport.doCheck accepts the signature; a failed check reports "pay=check sign failed".
     */
    private void dealSuccess(PurchaseIntentResult purchaseIntentResult, Activity activity) {
        if (purchaseIntentResult == null) {
            showLog("dealSuccess, result is null");
            return;
        } else {
            Status status = purchaseIntentResult.getStatus();
            if (status.getResolution() == null) {
                showLog("intent is null");
                return;
            } else {
                showLog("paymentData" + purchaseIntentResult.getPaymentData());
                if (purchaseIntentResult.getPaymentSignature() != null && purchaseIntentResult.getPaymentData() != null) {
                    if (IAPSupport.doCheck(activity, purchaseIntentResult.getPaymentData(), purchaseIntentResult.getPaymentSignature())) {
                        startActivityForResult(activity, status, PAY_INTENT);
                    } else {
                        showLog("check sign failed");
                        back("pay=check sign failed");
                    }
                }
            }
        }
    }

    /**
     * 60051 and -1 go through the owned-purchase path and report "pay=check_exists". 60050 and
     * 60055 open the resolution page; its result comes back as PAY_PROTOCOL_INTENT and retries
     * pay when the page was accepted, else reports "pay=false <resultCode>". Every other code
     * reports "pay=false <code>".
     */
    private void dealIAPFailed(int returnCode, Status status) {
        switch (returnCode) {
            case 60051: // 商品已拥有
            case -1:
                // Uses the 回调地址 stored by the failed pay call, so any recovered purchase posts to
                // the same server.
                queryPurchases(回调地址);
                back("pay=check_exists");
                break;
            case 60050: // 未登录
            case 60055: // 未同意协议
                startActivityForResult(activity, status, PAY_PROTOCOL_INTENT);
                break;
            default:
                showLog("getBuyIntentWithPrice failed statusCode:" + returnCode + "," + status.getErrorString());
                back("pay=false " + returnCode);
                break;
        }
    }

    /**
     * Stores the address that handPay's post will use, then fetches owned consumables; a non-null
     * list goes on to queryPurchaseRecord.
     */
    public void queryPurchases(String _回调地址) {
        回调地址 = _回调地址;
        OwnedPurchasesReq ownedPurchasesReq = new OwnedPurchasesReq();
        // priceType: 0：消耗型商品； 1：非消耗型商品； 2：订阅型商品
        ownedPurchasesReq.setPriceType(0);
        Task<OwnedPurchasesResult> task = Iap.getIapClient(activity).obtainOwnedPurchases(ownedPurchasesReq);
        task.addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult _result) {
                if (_result != null && _result.getInAppPurchaseDataList() != null)
                    queryPurchaseRecord(_result.getInAppPurchaseDataList());
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    Status status = apiException.getStatus();
                    showLog("queryPurchases fail:" + apiException.getStatusCode());
                } else {
                    showLog("queryPurchases fail");
                }
            }
        });
    }

    /**
     * Fetches the purchase record list and scans the owned list in order. It posts the first entry
     * with purchaseState 0 that is absent from the record list, then stops, so one query sends at
     * most one order. Example: owned [A, B], both state 0, record holds A: B is posted.
     */
    private void queryPurchaseRecord(final List<String> inAppPurchaseDataList) {
        OwnedPurchasesReq ownedPurchasesReq = new OwnedPurchasesReq();
        // priceType: 0：消耗型商品； 1：非消耗型商品； 2：订阅型商品
        ownedPurchasesReq.setPriceType(0);
        Task<OwnedPurchasesResult> task = Iap.getIapClient(activity).obtainOwnedPurchaseRecord(ownedPurchasesReq);
        task.addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult _result) {
                List<String> inAppPurchaseDataList2 = null;
                if (_result != null && _result.getInAppPurchaseDataList() != null)
                    inAppPurchaseDataList2 = _result.getInAppPurchaseDataList();
                            /*
                        purchaseState ：
                            0：购买成功；
                            1：已取消；
                    2：已退款
                    */
                for (int i = 0; i < inAppPurchaseDataList.size(); i++) {
                    String strInappPurchaseData = inAppPurchaseDataList.get(i);
                    InAppPurchaseData inAppPurchaseDataBean = null;
                    try {
                        inAppPurchaseDataBean = new InAppPurchaseData(strInappPurchaseData);
                        int purchaseState = inAppPurchaseDataBean.getPurchaseState();
                        showLog("检查订单:" + inAppPurchaseDataBean.getOrderID() + ",pId:" +
                                inAppPurchaseDataBean.getProductId() + ",订单状态:" + purchaseState);
                        // When the record list is null, any owned entry with state 0 qualifies.
                        // Entries that fail JSON parsing are skipped silently.
                        if (purchaseState == 0 &&
                                (inAppPurchaseDataList2 == null || inAppPurchaseDataList2.indexOf(strInappPurchaseData) <= -1)) {
                            inAppPurchaseData = strInappPurchaseData;
                            Util.http(回调地址, inAppPurchaseData, handPay);
                            break;
                        }

                    } catch (JSONException ignored) {
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    showLog("queryPurchaseRecord fail:" + apiException.getStatusCode());
                } else {
                    showLog("queryPurchaseRecord fail");
                }
            }
        });
    }

    /**
     * Reads the server reply under "http" and forwards it as "pay=<reply>". Only "ok" or "true"
     * consumes and clears the purchase; any other reply keeps inAppPurchaseData, so a later
     * queryPurchases can post it again. A missing reply makes result null, and equals then throws.
     */
    private Handler handPay = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String result = msg.getData().getString("http");
            back("pay=" + result);
            showLog("handPay结果:" + result + "  ,inAppPurchaseData:" + inAppPurchaseData);
            if (result.equals("ok") || result.equals("true")) {
                if (inAppPurchaseData != null)
                    IAPSupport.consumeOwnedPurchase(activity, inAppPurchaseData);
                inAppPurchaseData = null;
            }
        }
    };

    /**
     * Launches the resolution page under the given request code; with no resolution, or when
     * sending fails, it only logs, so the host gets no report.
     */
    private void startActivityForResult(Activity activity, Status status, int requestCode) {
        if (status.hasResolution()) {
            try {
                status.startResolutionForResult(activity, requestCode);
            } catch (IntentSender.SendIntentException exp) {
                showLog(exp.getMessage());
            }
        } else {
            showLog("intent is null");
        }
    }

    /**
     * Code 0 stores the purchase data and posts it to 回调地址, and handPay then reports; any other
     * code reports "pay=false <code>" at once.
     */
    public void handlePayResult(Intent data) {
        PurchaseResultInfo result1 = Iap.getIapClient(activity).parsePurchaseResultInfoFromIntent(data);
        if (result1 == null) {
            showLog("iap failed");
            back("pay=iap failed");
            return;
        }
        int returnCode = result1.getReturnCode();
        showLog("iap success Code：" + returnCode);
        if (returnCode == 0) {
            inAppPurchaseData = result1.getInAppPurchaseData();
            Util.http(回调地址, inAppPurchaseData, handPay);
        } else {
            back("pay=false " + returnCode);
        }
    }


    /**
     * Does nothing before init sets activity, but shows the window on the activity passed in.
     */
    public void showfloat(Activity _activity) {
        if (activity == null) return;
        BuoyClient buoyClient = Games.getBuoyClient(_activity);
        buoyClient.showFloatWindow();
    }

    public void hidefloat(Activity _activity) {
        BuoyClient buoyClient = Games.getBuoyClient(_activity);
        buoyClient.hideFloatWindow();
    }

    /**
     * The host must forward its onActivityResult here, or sign-in, protocol and payment pages
     * never report back. On the protocol page, RESULT_OK (-1) resends the stored pay call;
     * RESULT_CANCELED (0) reports "pay=false 0".
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (SIGN_IN_INTENT == requestCode) {
            //登录授权的处理结果
            handleSignInResult(data);
        } else if (PAY_PROTOCOL_INTENT == requestCode) {
            // 协议页面返回结果
            if (resultCode == Activity.RESULT_OK) pay(金额, 名称, 描述, 回调参数, 回调地址);
            else back("pay=false " + resultCode);
        } else if (PAY_INTENT == requestCode) {
            //支付页面返回结果
            handlePayResult(data);
        } else {
            showLog("unknown requestCode in onActivityResult");
        }
    }
}
