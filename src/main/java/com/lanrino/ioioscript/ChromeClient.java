/*
 * Runs script apps on Android in two modes: as a WebView chrome client it turns script console
 * output, alerts, confirms and prompts into native dialogs, broadcasts and Java calls, and in
 * headless mode it runs the same scripts in a V8 engine whose prompt, alert, timer and console
 * functions are bound to Java. initialize must run before anything else: it records the context,
 * builds the ScriptBridge and then the WebBridge, reads version and platform flags, and may create
 * the V8 engine that loadScripts then fills. Prompts whose message starts with "#" form a command
 * channel: runCommand finds the method by reflection on the ScriptBridge or on a registered
 * object, parseArg converts the text arguments, and each returned program object is registered
 * under a new "#n" id. Script errors go through onConsoleMessage, and releaseAll releases the
 * locks, the views and every registered object.
 */
package com.lanrino.ioioscript;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8ScriptException;
import com.lanrino.androidscriptfree.R;
import com.lanrino.droidscript.ScriptService;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import unnamed.CommandWidget;
import unnamed.EventDispatcher;
import unnamed.IconResolver;
import unnamed.JsAlertConfirmListener;
import unnamed.JsPromptCallback;
import unnamed.AlertCallback;
import unnamed.SetTimeoutCallback;
import unnamed.ClearTimeoutCallback;
import unnamed.SetIntervalCallback;
import unnamed.ClearIntervalCallback;
import unnamed.FireEventRunnable;
import unnamed.JsConfirmOkListener;
import unnamed.JsConfirmCancelListener;
import unnamed.JsResultConfirmListener;
import unnamed.JsPromptCancelListener;
import unnamed.JsPromptCancelClickListener;
import unnamed.JsPromptInputListener;
import unnamed.ProcessKiller;
import unnamed.DialogStyler;
import unnamed.ScriptBridge;
import unnamed.DialogWidget;
import unnamed.PausableTask;
import unnamed.ObjectEntry;
import unnamed.ChromeHost;
import unnamed.DefaultWidget;
import unnamed.FileWidget;
import unnamed.ClosableTask;
import unnamed.Theme;
import unnamed.DialogPadding;
import unnamed.ExtensionUtil;
import unnamed.JsEngine;
import unnamed.NetworkChangeReceiver;
import unnamed.WebBridge;

/**
 * Much of the state is static and shared by every instance: the platform flags, the object
 * registry, its id counter and the timers map. The field instance points at whichever client last
 * ran initialize.
 */
public final class ChromeClient extends WebChromeClient
{
    // 로깅을 위한 태그. 예: Log.d(logTag, "My message");
    public static String logTag = "Nxt";

    // 앱이 스탠드얼론 모드로 실행되고 있는지 여부.
    // (패키지 이름에 com.lanrino.androidscript 가 없을 때 true)
    public static boolean isStandalone = false;

    // 명령 출력 로그를 브로드캐스트 대신 엔진(ScriptBridge) 쪽으로 보낼지 여부.
    private static boolean useEngineLog = false;

    // 이 앱 인스턴스가 서비스 호스트 역할을 할 때 true.
    public static boolean isServiceHost = false;

    // Remix OS 환경에서 실행 중인지 여부.
    public static boolean isRemixOs = false;

    // Chromebook 환경에서 실행 중인지 여부.
    private static boolean isChromebook = false;

    public static boolean isDebugMode = false;

    // 헤드리스 모드일 때 true. 이 경우 WebView 대신 V8 엔진을 사용.
    public static boolean isHeadless = false;

    // 구독 확인 없이 프리미엄 기능을 활성화할 때 true.
    public static boolean premiumOverride = false;

    // 현재 애플리케이션의 버전.
    public static float version = 0.0f;

    public static boolean isEnabled = false;

    private static float defaultScale = 1.53f;
    /**
     * Prefix for every broadcast action this client sends, read in initialize. broadcastMessage
     * appends "_SWA", "_IdeCmd" or "_AppCmd" to it, so it must be set before any broadcast is
     * sent.
     */
    private String appPrefix;

    // 프리미엄 구독이 있으면 true가 됨.
    public static boolean isPremium = false;

    public static boolean isKeepAlive = false;

    // 다이얼로그에 적용하는 기본 테마.
    public static Theme dialogStyle = new Theme("");

    // 가장 최근에 초기화된 인스턴스를 전역적으로 참조하기 위한 정적 변수.
    public static ChromeClient instance = null;

    public static HashMap timers = new HashMap();

    // 네이티브 코드에서 생성된 객체를 고유 ID와 함께 저장하는 레지스트리.
    public static HashMap objectRegistry = new HashMap();

    // 객체 생성 시 할당될 고유 ID를 생성하기 위한 카운터.
    private static int objectCounter = 0;

    public String pendingScript;
    /**
     * Set once the default broadcast path has reported an error; while it is true,
     * onConsoleMessage ignores every later error-level message.
     */
    private boolean hasReportedError;
    /**
     * When true, onConsoleMessage drops error-level messages before any other handling; the
     * constructor starts it false.
     */
    private boolean suppressErrors;
    /**
     * Starts at 0 in the constructor; outside code reaches it only through the static
     * getLastTimerId and setLastTimerId accessors.
     */
    private Integer lastTimerId;
    /**
     * Created in the constructor with the no-argument Handler, so it posts to the looper of the
     * thread that built this client; runDelayed queues its work here.
     */
    private Handler handler;
    private ScriptService scriptService;
    public Context context;
    public IOIOScript script;
    public WebView webView;
    public WebView mainWebView;
    public WebBridge webBridge;
    /**
     * Holds the answer of the latest bridge command from onJsPrompt; it is set even when the
     * command failed, and is then null.
     */
    public String promptAnswer;
    public String currentApp;
    public V8 v8Engine;
    /**
     * Chooses how onConsoleMessage handles errors. "Broadcast" (the constructor default) and null
     * both take the broadcast path, and any other text is the name of a script function to call
     * with the message, line and source. SetOnError sets it and turns "undefined" or "null" into
     * null.
     */
    private String errorCallback;
    public String pendingEvent;
    /**
     * Script function name given by SetOnWifiChange; it is null when the script passed "undefined"
     * or "null".
     */
    private String wifiChangeCallback;
    /**
     * Set true just before the network receiver is registered; clearSkipWifiEvent puts it back to
     * false.
     */
    private boolean skipWifiEvent;
    /**
     * Registered at most once, on the first SetOnWifiChange; later calls only replace
     * wifiChangeCallback.
     */
    private NetworkChangeReceiver wifiReceiver;
    /**
     * These flags are volatile, so a change made on one thread is seen by other threads that read
     * them.
     */
    public volatile boolean isPaused;
    public volatile boolean isStopping;

    // 실제 기능 로직을 처리하는 ScriptBridge 객체.
    public ScriptBridge scriptBridge;
    /**
     * When true, onJsAlert builds a plain dialog on the script context; when false, it builds a
     * styled dialog on the client context.
     */
    private boolean useCustomDialog;
    /**
     * releaseAll sets this true before the main view is paused and destroyed.
     */
    private volatile boolean isReleasing;
    /**
     * At most one progress dialog exists at a time, because showProgress dismisses any current one
     * through hideProgress before it creates the next.
     */
    private ProgressDialog progress;

    /**
     * ChromeClient의 생성자. 필드들을 초기화합니다.
     */
    public ChromeClient() {
        suppressErrors = false;
        wifiChangeCallback = null;
        skipWifiEvent = false;
        useCustomDialog = false;
        lastTimerId = 0;
        handler = new Handler();
        isPaused = false;
        isStopping = false;
        isReleasing = false;
        script = null;
        scriptService = null;
        context = null;
        webView = null;
        // webView is still null at this point, so mainWebView also starts null; initialize assigns
        // webView but not mainWebView.
        mainWebView = webView;
        hasReportedError = false;
        // The literal "Broadcast" selects the default error path in onConsoleMessage.
        errorCallback = "Broadcast";
        pendingEvent = null;
    }

    /**
     * These static accessors take the client as an argument so that code outside the class can
     * reach its private fields. Each one reads or writes its field directly, with no check.
     */
    public static Integer getLastTimerId(ChromeClient client) {
        return client.lastTimerId;
    }

    public static Integer setLastTimerId(ChromeClient client, Integer id) {
        client.lastTimerId = id;
        return id;
    }

    public static Handler getHandler(ChromeClient client) {
        return client.handler;
    }

    public static String getWifiChangeCallback(ChromeClient client) {
        return client.wifiChangeCallback;
    }

    public static boolean isSkipWifiEvent(ChromeClient client) {
        return client.skipWifiEvent;
    }

    // 전달된 값과 관계없이 Wi-Fi 이벤트 건너뛰기 상태를 해제함
    public static boolean clearSkipWifiEvent(ChromeClient client, boolean value) {
        // Example: clearSkipWifiEvent(c, true) still leaves c.skipWifiEvent false and returns
        // false.
        client.skipWifiEvent = false;
        return false;
    }

    // int 값을 부호 없는 long 으로 변환
    private static long toUnsignedLong(int value) {
        // Masks the value to its low 32 bits, so -1 becomes 4294967295 and 5 stays 5.
        return value & 0xffffffffL;
    }

    /**
     * None of these Parse helpers throws; on null or unparsable text each returns its default.
     * Parse2Int parses as a double and then rounds, so "3.6" gives 4, "-2.5" gives -2 and "abc"
     * gives 0.
     */
    private static int Parse2Int(String s)
    {
        int ret=0;
        try {ret = (int)Math.round(Double.parseDouble(s));}
        catch (Exception e){}

        return ret;
    }

    /**
     * Rounds the same way as Parse2Int but takes a default from the caller; for example,
     * ParseInt("x", 7) gives 7.
     */
    private static int ParseInt(String s, int defVal)
    {
        int ret=defVal;
        try {ret = (int)Math.round(Double.parseDouble(s));}
        catch (Exception e){}

        return ret;
    }

    /**
     * Rounds to a long, so a value beyond the int range such as "1e10" keeps its size; a failure
     * gives 0.
     */
    private static long ParseLong(String s)
    {
        long ret=0;
        try {ret = Math.round(Double.parseDouble(s));}
        catch (Exception e){}

        return ret;
    }

    /**
     * Float.parseFloat trims surrounding whitespace, so " 2.5 " gives 2.5; a failure gives defVal.
     */
    private static float ParseFloat(String s, float defVal)
    {
        float ret=defVal;
        try {ret = Float.parseFloat(s);}
        catch (Exception e){}

        return ret;
    }

    /**
     * A failure gives -1 rather than 0.
     */
    private static float ParseFloatNeg(String s)
    {
        float ret=-1;
        try {ret = Float.parseFloat(s);}
        catch (Exception e){}

        return ret;
    }

    /**
     * As with ParseFloatNeg, a failure gives -1.
     */
    private static double ParseDouble(String s)
    {
        double ret=-1;
        try {ret = Double.parseDouble(s);}
        catch (Exception e){}

        return ret;
    }

    /**
     * Color.parseColor takes "#RRGGBB", "#AARRGGBB" or a color name. For example, "#FF0000" gives
     * 0xFFFF0000, which is -65536, and unknown text gives defVal.
     */
    private static int ParseColor(String s, int defVal)
    {
        int ret=defVal;
        try {ret = Color.parseColor(s);}
        catch (Exception e){}

        return ret;
    }

    /**
     * Boolean.parseBoolean is true only for "true" in any letter case, so "TRUE" gives true, while
     * "1", "yes" and null give false.
     */
    private static boolean ParseBool(String s)
    {
        boolean ret=false;
        try {ret = Boolean.parseBoolean(s);}
        catch (Exception e){}

        return ret;
    }

    private static boolean ValidateBool(String s, boolean defVal)
    {
        boolean ret=defVal;

        try {ret = Boolean.parseBoolean(s);}
        catch (Exception e){}

        return ret;
    }

    /**
     * 네이티브 객체에 고유 ID를 부여한 뒤 객체 레지스트리에 등록합니다.
     * 이 ID는 JavaScript 쪽에서 해당 객체를 참조하는 데 사용됩니다.
     *
     * @param obj 등록할 네이티브 객체
     * @param view obj에 연관된 WebView
     * @return 생성된 객체의 고유 ID (예: "#0"), 객체가 null이면 null 반환
     */
    private static String registerObject(Object obj, WebView view) {
        // 객체가 null인 경우, null 반환
        if (obj == null) {
            return null;
        }

        // 고유 ID 생성 ("#" + 카운터 값)
        String id = ("#" + Integer.toString(objectCounter++));

        // 객체를 레지스트리에 추가
        objectRegistry.put(id, new ObjectEntry(obj, null, view));

        Log.d(logTag, "Object Count = " + Integer.toString(objectRegistry.size()));

        // 객체가 IBase 인터페이스를 구현하는 경우, 해당 객체에 ID를 설정
        try{
            ((IBase)obj).SetId(id);
        }
        catch(Exception e){
            Log.d(logTag, "IBase not implemented: " + obj.getClass().getName());
        }

        return id;
    }

    // 시스템 명령을 실행하고 출력(stdout, 선택적으로 stderr)을 최대 maxLine 줄까지 모아 반환함.
    // tmo > 0 이면 ProcessKiller 스레드를 함께 실행함.
    private String ExecSysCommand(String cmd, String opt, int maxLine, int tmo){
        try {

            String line;
            // Lower-casing with the English locale makes option matching case-insensitive, so
            // "NoRead" or "LOG" also match. A null opt throws here, and the catch then returns
            // null.
            opt = opt.toLowerCase(Locale.ENGLISH);

            // Runtime.exec splits cmd on whitespace into a program and its arguments; no shell
            // runs, so pipes and quotes are passed on as plain text.
            Process process = Runtime.getRuntime().exec(cmd); // 프로세스 실행

            // Only the sign of tmo matters here; the killer thread receives this client and the
            // process.
            if (tmo > 0) new Thread(new ProcessKiller(this, process)).start();

            // With "noread", null is returned at once while the process keeps running, and neither
            // of its streams is read.
            if (opt.contains("noread")) return null;

            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            BufferedReader es = new BufferedReader(new InputStreamReader(process.getErrorStream()));

            StringBuilder result = new StringBuilder();
            boolean isLog = opt.contains("log");

            int lineCount = 0;
            // A maxLine of zero means there is no line limit.
            if (maxLine == 0){
                maxLine = Integer.MAX_VALUE;
            }

            // Standard output is read to its end before standard error is read. Each line is read
            // before the count is tested, so once maxLine lines are kept, the next line is read
            // and dropped. Example: with maxLine 2 and output a, b, c the result is "a\nb\n".
            while (((line = in.readLine()) != null) && (lineCount++) < maxLine) {

                result.append(line + "\n");
                // With the "log" option each line is also sent as a Debug broadcast. When
                // useEngineLog is set (a non-IDE script), the line is appended to
                // scriptBridge.logText instead.
                if (isLog) {
                    if (!useEngineLog)
                        broadcastMessage("Debug", line + "\n", false);
                    else {
                        scriptBridge.logText.append(line + "\n");
                    }
                }
            }

            // Standard error shares lineCount with standard output, so it can use only the budget
            // that is left. With maxLine 2 and two stdout lines, no stderr line is kept.
            if(!opt.contains("noerrors")){ // noerrors 옵션이 없으면 남은 줄 수만큼 stderr도 읽음

                while (((line = es.readLine()) != null) && (lineCount++) < maxLine) {
                    result.append(line + "\n");
                    if (isLog) {
                        if (!useEngineLog)
                            broadcastMessage("Debug", line + "\n", false);
                        else {
                            scriptBridge.logText.append(line + "\n");
                        }
                    }
                }
            }

            // The streams are closed only on the normal path; any exception goes to the catch,
            // which returns null.
            in.close();
            es.close();
            return result.toString();

        } catch (Exception e) {
            Log.e(logTag, "Failed to run SysExec: "+e);
            return null;
        }
    }

    /**
     * Sends the error through onConsoleMessage at error level, so it follows the same suppression,
     * report-once and callback rules as script errors. A line of -1 still reaches the dialog path
     * there, because that path needs line >= -1.
     */
    private void reportScriptError(String errMsg, int line, String file) {
        onConsoleMessage(new ConsoleMessage(errMsg, file, line,
                        ConsoleMessage.MessageLevel.ERROR));
    }

    /**
     * Returning true tells the WebView the prompt is handled; the script waits until one of the
     * three listeners settles result.
     */
    private boolean showPromptDialog(final String message, final String defaultValue, final JsPromptResult result) {
        // The dialog is inflated and built on the script activity, so script must be set.
        View promptView = LayoutInflater.from(this.script).inflate(R.layout.javascript_prompt_dialog, null);
        ((TextView) promptView.findViewById(R.id.prompt_message_text)).setText(message);

        ((EditText) promptView.findViewById(R.id.prompt_input_field)).setText(defaultValue);
        new AlertDialog.Builder(this.script)
                .setView(promptView)
                .setPositiveButton(android.R.string.ok, new JsPromptInputListener(this, promptView, result))
                .setNegativeButton(android.R.string.cancel, new JsPromptCancelClickListener(this, result))
                .setOnCancelListener(new JsPromptCancelListener(this, result))
                .show();
        return true;
    }

    /**
     * These helpers compare without regard to case, so "Undefined" and "NULL" also match; a null
     * value throws NullPointerException. Example: ifStringUndefined("null", "x") gives "x".
     */
    private static String ifStringUndefined(String value, String defaultValue) {
        return (value.compareToIgnoreCase("undefined") == 0 || value.compareToIgnoreCase("null") == 0)
                ? defaultValue : value;
    }

    private static String ifStringUndefinedNull(String value) {
        return (value.compareToIgnoreCase("undefined") == 0 || value.compareToIgnoreCase("null") == 0) ? null : value;
    }

    /**
     * Uses the same test and result as ifStringUndefinedNull: "undefined" and "null" give null,
     * and an empty string is returned unchanged.
     */
    private static String ifStringEmptyNull(String value) {
        return (value.compareToIgnoreCase("undefined") == 0 || value.compareToIgnoreCase("null") == 0) ? null : value;
    }

    /**
     * 웹 다이얼로그를 닫습니다.
     */
    public final void shutdownEngine() {
        // Needs initialize to have run, because scriptBridge is created there.
        this.scriptBridge.dismissWebDialog();
    }

    /**
     * 스크립트를 실행하기 위해 엔진 인스턴스를 초기화합니다.
     * @param ctx 애플리케이션 컨텍스트
     * @param scriptInstance 스크립트를 실행할 IOIOScript 인스턴스
     * @param serviceInstance 스크립트와 상호작용할 서비스 객체
     * @param webViewInstance 이 엔진에 사용할 메인 WebView
     */
    public final void initialize(Context ctx, IOIOScript scriptInstance, Object serviceInstance, WebView webViewInstance) {
        // --- 기본 초기화 ---
        instance = this;
        this.context = ctx;
        this.script = scriptInstance;
        this.webView = webViewInstance;

        // ScriptBridge 생성 (스크립트 API 제공)
        this.scriptBridge = new ScriptBridge(ctx, scriptInstance, (Service)serviceInstance, this);

        // appPrefix is read here, before anything can broadcast with it.
        appPrefix = ExtensionUtil.getAppPrefix(ctx);

        // 서비스 호스트 여부 확인
        if (serviceInstance instanceof ScriptService) {
            // Only a ScriptService is kept in scriptService; a ChromeHost only sets the flag.
            // isServiceHost is static, and nothing here resets it to false.
            this.scriptService = (ScriptService)serviceInstance;
            isServiceHost = true;
        } else if (serviceInstance instanceof ChromeHost) {
            isServiceHost = true;
        }

        // 스탠드얼론 모드 확인
        if (ctx.getPackageName().indexOf("com.lanrino.androidscript") == -1) {
            // A package name without that text marks the app as standalone; the flag is static and
            // stays true.
            isStandalone = true;
        }

        // 스크립트 인스턴스가 없으면 현재 앱 이름 설정
        if (this.script == null) {
            // currentApp is set only when no script instance was given. A standalone app uses its
            // prefix; otherwise the stored "_CurApp" preference is used.
            if (isStandalone)
                this.currentApp = appPrefix;
            else
                this.currentApp = ExtensionUtil.loadPref(this.context, "_CurApp", "", "spremote");
        }

        // 엔진 로그 설정
        if (this.script != null && !this.script.isIde) useEngineLog = true;

        // --- 버전 정보 및 플랫폼 확인 ---
        try {
            // A failure here is only logged, and version keeps its earlier value, which is 0 at
            // first.
            final PackageInfo pInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
            // Commas are turned into dots first, so a version name such as "1,5" is parsed as
            // "1.5".
            version = ExtensionUtil.parseVersion(pInfo.versionName.replace(',', '.'));
        } catch (Exception e) {
            Log.e(logTag, "Failed to get package info " + e);
        }
        Log.d(logTag, "Version = " + version);

        // getprop ro.build.product -> remix_x86_64
        String res = ExecSysCommand("getprop ro.build.product", "", 0, 0);
        // Reads the build product property through ExecSysCommand; output that contains
        // "remix_x86" sets isRemixOs.
        if (res.contains("remix_x86")) {
            isRemixOs = true;
        }
        Log.d(logTag, "OS Brand:" + android.os.Build.BRAND);

        // Chromebook 환경 확인
        isChromebook = android.os.Build.MODEL.contains("Chromebook");

        // --- 구독 및 기능 활성화 ---
        String subs = ExtensionUtil.loadPref(ctx, "_Subscriptions", "", "spremote");
        // isPremium is set by premiumOverride or by a stored "_Subscriptions" preference that
        // contains "subs_premium"; it is never cleared here.
        if (premiumOverride || subs.contains("subs_premium")) {
            isPremium = true;
        }

        // 헤드리스 모드이거나 WebView와 서비스가 모두 없을 때 V8 엔진을 초기화
        if (isHeadless || (this.webView == null && serviceInstance == null)) {
            // The V8 engine is created when headless, or when neither a WebView nor a service was
            // given; loadScripts depends on it.
            initV8Engine();
        }

        // 헤드리스 모드가 아닐 때 WebBridge 및 쿠키 초기화
        if (!isHeadless) {
            // WebBridge takes the ScriptBridge, which is why that bridge is built earlier in this
            // method.
            this.webBridge = new WebBridge(ctx, webViewInstance, this.scriptBridge);

            // 쿠키 매니저 설정
            CookieSyncManager.createInstance(this.context);
            // createInstance has to come first, because getInstance needs an existing instance.
            CookieSyncManager.getInstance().startSync();
            CookieManager.getInstance().setAcceptCookie(true);
        }
    }

    /**
     * V8 JavaScript 엔진을 초기화하고 필요한 함수들을 등록합니다.
     */
    private void initV8Engine() {
        // 1. 네이티브 라이브러리 로드
        System.loadLibrary("j2v8_android_armv7l");
        // The native library is loaded before the engine is created, because creating the engine
        // calls into it.
        Log.d(logTag, "Creating V8 engine");

        // 2. V8 엔진 인스턴스 생성
        this.v8Engine = JsEngine.create();

        // 3. prompt(), alert() 함수 등록
        JsPromptCallback promptCallback = new JsPromptCallback(this);
        // Each callback receives this client, so the script's prompt, alert and timer calls land
        // here. They are all registered before loadScripts runs any script.
        this.v8Engine.registerJavaMethod(promptCallback, "prompt");

        AlertCallback alertCallback = new AlertCallback(this);
        this.v8Engine.registerJavaMethod(alertCallback, "alert");

        // 4. 타이머 함수 등록
        SetTimeoutCallback setTimeout = new SetTimeoutCallback(this);
        this.v8Engine.registerJavaMethod(setTimeout, "setTimeout");

        ClearTimeoutCallback clearTimeout = new ClearTimeoutCallback(this);
        this.v8Engine.registerJavaMethod(clearTimeout, "clearTimeout");

        SetIntervalCallback setInterval = new SetIntervalCallback(this);
        this.v8Engine.registerJavaMethod(setInterval, "setInterval");

        ClearIntervalCallback clearInterval = new ClearIntervalCallback(this);
        this.v8Engine.registerJavaMethod(clearInterval, "clearInterval");

        // 5. 콘솔 객체(console.log, console.error 등) 등록
        final Console console = new Console(this);
        final V8Object consoleObj = new V8Object(this.v8Engine);

        // 엔진에 'console' 객체 자체를 추가합니다.
        this.v8Engine.add("console", consoleObj);

        // console 객체에 log, error, err 함수를 등록합니다.
        consoleObj.registerJavaMethod(console, "log", "log", new Class<?>[]{Object.class});
        // Here the Java method name and the script name are the same. log accepts any Object,
        // while error and err bind to Java methods that take one String.
        consoleObj.registerJavaMethod(console, "error", "error", new Class<?>[]{String.class});
        consoleObj.registerJavaMethod(console, "err", "err", new Class<?>[]{String.class});

        // Only the Java handle is released here; the engine keeps the console object it received
        // through add, so its functions stay reachable.
        consoleObj.release();
    }

    /**
     * Shows msg as an HTML dialog with an empty title and the shared dialogStyle.
     */
    public final void sendDebugMessage(String msg) {
        this.scriptBridge.showHtmlDialog("", msg, dialogStyle);
    }

    /**
     * delay is in milliseconds; the FireEventRunnable runs the script text on the handler's
     * thread.
     */
    public final void runDelayed(String script, int delay) {
        FireEventRunnable f = new FireEventRunnable(this, script);
        this.handler.postDelayed(f, delay);
    }

    public final void broadcast(String type, String msg) {
        this.broadcastMessage(type, msg, true);
    }

    /**
     * log controls only the logcat line; the broadcast is sent in every case. Example: type
     * "Debug" from an IDE script goes out as appPrefix + "_IdeCmd" with Tag "".
     */
    public final void broadcastMessage(String type, String msg, boolean log) {
        Intent intent;
        if (log) {
            Log.d(logTag, "Broadcasting message:" + type + " " + msg);
        }

        // SmartWatch messages go to the "_SWA" action and carry no Tag extra.
        if (type.equals("SmartWatch")) {
            intent = new Intent(appPrefix + "_SWA");
            intent.putExtra("Type", type);
            intent.putExtra("Msg", msg);
            this.context.sendBroadcast(intent);
        } else {
            if (this.script != null) {
                intent = new Intent(appPrefix + (this.script.isIde ? "_IdeCmd" : "_AppCmd"));
                intent.putExtra("Tag", "");
            } else {
                intent = new Intent(appPrefix + "_IdeCmd");
                intent.putExtra("Tag", "svc: ");
            }

            intent.putExtra("Type", type);
            intent.putExtra("Msg", msg);
            this.context.sendBroadcast(intent);
        }
    }

    /**
     * V8 엔진에 기본 스크립트들을 로드하고, 앱 스크립트를 실행한 뒤 OnCreate()를 호출합니다.
     */
    public final void loadScripts(final String pathPrefix, final String appJs, final boolean firstRun, final boolean pluginsEnabled, final boolean developer) {
        // Needs initV8Engine to have run; otherwise v8Engine is null and the final catch only logs
        // the failure.
        try {
            // 기본 라이브러리 스크립트 로드
            String code = ExtensionUtil.readAsset(this.context.getAssets(), "/android_asset/app.js", null, IOIOScript.appDir);
            // The library scripts run in this order inside one engine, so each later file sees the
            // globals that earlier files defined. The first script error skips everything after
            // it.
            this.v8Engine.executeScript(code, "app.js", 0);

            code = ExtensionUtil.readAsset(this.context.getAssets(), "/android_asset/v8.js", null, IOIOScript.appDir);
            this.v8Engine.executeScript(code, "v8.js", 0);

            code = ExtensionUtil.readAsset(this.context.getAssets(), "/android_asset/util.js", null, IOIOScript.appDir);
            this.v8Engine.executeScript(code, "util.js", 0);

            code = ExtensionUtil.readAsset(this.context.getAssets(), "/android_asset/sql.js", null, IOIOScript.appDir);
            this.v8Engine.executeScript(code, "sql.js", 0);

            code = ExtensionUtil.readAsset(this.context.getAssets(), "/android_asset/tabs.js", null, IOIOScript.appDir);
            this.v8Engine.executeScript(code, "tabs.js", 0);

            code = ExtensionUtil.readAsset(this.context.getAssets(), "/android_asset/dlg.js", null, IOIOScript.appDir);
            this.v8Engine.executeScript(code, "dlg.js", 0);

            code = ExtensionUtil.readAsset(this.context.getAssets(), "/android_asset/nxt.js", null, IOIOScript.appDir);
            this.v8Engine.executeScript(code, "nxt.js", 0);

            code = ExtensionUtil.readAsset(this.context.getAssets(), "/android_asset/bws.js", null, IOIOScript.appDir);
            this.v8Engine.executeScript(code, "bws.js", 0);

            // 메인 스크립트 로드
            if (!pluginsEnabled) {
                // With plugins enabled, only the libraries are loaded; the app script and OnCreate
                // are skipped.
                code = ExtensionUtil.readAsset(this.context.getAssets(), pathPrefix + appJs, null, IOIOScript.appDir);
                this.v8Engine.executeScript(code, pathPrefix + appJs, 0);

                // 스크립트 내의 OnCreate 함수 호출
                code = "_Run('OnCreate(" + firstRun + "," + developer + ")')";
                // Example: firstRun true and developer false produce _Run('OnCreate(true,false)').
                this.v8Engine.executeScript(code);

            }
        } catch (final V8ScriptException v8ex) {
            Log.d(logTag, "Script error in " + v8ex.getFileName() + "->" + v8ex);
            reportScriptError(v8ex.getMessage(), v8ex.getLineNumber(), "file://" + v8ex.getFileName());
        } catch (final Exception e) {
            Log.e(logTag, "Error loading V8:", e);
        }
    }

    /**
     * 레지스트리에 등록된 모든 객체와 관련 리소스를 해제합니다.
     */
    public final void releaseAll() {
        try {
            Log.d(logTag, "Releasing all objects");

            // Views, preferences, locks, plugins and the web bridge are released only when a
            // script instance exists; the registry below is emptied in either case.
            if (this.script != null) {
                // 쿠키 동기화 및 WebView 해제
                if (!isHeadless) {
                    CookieSyncManager.getInstance().sync();
                }
                this.isReleasing = true;
                this.script.mainView.onPause();
                this.script.mainView.destroy();

                // 공유 파일 정보 초기화
                ExtensionUtil.savePref(this.context, "_SharedFiles", null, "spremote");
                ExtensionUtil.savePref(this.context, "_SharedText", null, "spremote");

                // 락 및 관련 리소스 해제
                if (this.scriptBridge.wakeLock != null) {
                    this.scriptBridge.wakeLock.release();
                }
                if (this.scriptBridge.wifiLock != null) {
                    this.scriptBridge.wifiLock.release();
                }
                if (this.script.plugins != null) {
                    this.script.plugins.stop();
                }
                if (this.webBridge != null) {
                    this.webBridge.cleanup();
                }
            }

            // 객체 레지스트리를 순회하면서 각 객체를 해제
            Iterator it = objectRegistry.keySet().iterator();
            // Entries are removed through it.remove, which is the way to delete from a HashMap
            // while iterating its key set without a ConcurrentModificationException.
            while (it.hasNext()) {
                String key = (String) it.next();
                // Objects are matched by exact class with getClass(), so an instance of a subclass
                // is removed without any close, stop or release call. A null object would throw
                // here and end the loop.
                Object obj = ((ObjectEntry)objectRegistry.get(key)).object;

                // 각 타입에 맞는 해제 메소드 호출
                if (obj.getClass()==CommandWidget.class){
                    ((CommandWidget) obj).close();
                }

                if (obj.getClass()==FileWidget.class){
                    ((FileWidget) obj).close();
                }

                if (obj.getClass()==ClosableTask.class){
                    ((ClosableTask) obj).cancel();
                }

                if (obj.getClass()==PausableTask.class){
                    PausableTask t = (PausableTask) obj;
                    // Tasks and dispatchers are stopped only while they are running.
                    if (t.isRunning()) t.stop();
                }

                if (obj.getClass()==EventDispatcher.class){
                    EventDispatcher d = (EventDispatcher) obj;
                    if (d.isRunning()) d.stop();
                }

                if (obj.getClass()==DialogWidget.class){
                    ((DialogWidget) obj).dismiss();
                }

                if (obj.getClass()==PluginIF.class){
                    ((PluginIF) obj).Release();
                }

                if (obj.getClass()==DefaultWidget.class){
                    ((DefaultWidget) obj).release();
                }

                // 레지스트리에서 객체 제거
                it.remove();
            }
        } catch (Exception e) {
            // Any exception ends the loop early, so entries after the failing one stay in the
            // registry.
            Log.e(logTag, "Failed to release objects!", e);
        }
    }

    /**
     * WebView에서 발생한 콘솔 메시지(console.log, console.error 등)를 받아처리합니다.
     */
    @Override
    public final boolean onConsoleMessage(ConsoleMessage msg) {
        String message = msg.message();
        int lineNumber = msg.lineNumber();
        String sourceId = msg.sourceId();

        // Suppressed errors return here, before the report-once check runs.
        if (msg.messageLevel() == ConsoleMessage.MessageLevel.ERROR && suppressErrors) {
            return true;
        }

        if (msg.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
            if (!hasReportedError) {
                // The -1 that reportScriptError uses still counts, so bridge failures can open the
                // dialog; lower line values skip it.
                boolean showDialog = (lineNumber >= -1);

                // 에러 메시지 형식 정리
                int colonIndex = message.indexOf(":");
                // Example: "Uncaught ReferenceError: x is not defined" keeps only the text after
                // the first colon, so the message becomes "Script Error:  x is not defined".
                if (colonIndex >= 0) {
                    message = message.substring(colonIndex + 1);
                }
                // 에러 메시지 재구성
                message = "Script Error: " + message.replace("#<Obj> ", "").replace("#<an Obj> ", "");

                // 1. 콜백 함수 처리 로직
                if (errorCallback == "Broadcast" || errorCallback == null) {
                    // 기본 처리: 에러 브로드캐스트
                    broadcast("ScriptError", message + "|" + lineNumber + "|" + sourceId);
                    // The broadcast always goes out. The error dialog then needs both showDialog
                    // and a script, and its last argument says whether the line is real (0 or
                    // more); otherwise a ShowError broadcast is sent.
                    if (showDialog && this.script != null) {
                        this.script.reportError(message, lineNumber, sourceId, lineNumber >= 0);
                    } else {
                        broadcast("ShowError", message + "|" + lineNumber + "|" + sourceId);
                    }

                    // With no script instance, as in a service, the first error ends the app
                    // through exitApp(true).
                    if (this.script == null) {
                        this.scriptBridge.exitApp(true);
                    }
                    // Only this path sets hasReportedError, so later errors are dropped here,
                    // while the callback path below handles every error.
                    hasReportedError = true;

                } else {
                    // 사용자 정의 콜백 함수 호출
                    if (errorCallback != null && this.script != null) {
                        this.script.runJs(errorCallback + "(\\\"" + message + "\\\", " + lineNumber + ", \\\"" + sourceId + "\\\")");
                    } else if (showDialog && this.script != null) {
                        this.script.showDialog(message + "\n\nLine: " + lineNumber + "\nSource: " + sourceId, "Script Error");
                    }
                }
            }
        } else {
            // 2. 에러가 아닌 메시지는 로그로 전달
            this.scriptBridge.logMessagesDetailed(new String[]{message}, false, true, 0, true);
        }

        // Returning true keeps the WebView from also logging the message itself.
        return true;
    }

    @Override
    public final boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        if (this.useCustomDialog) {
            new AlertDialog.Builder(this.script)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new JsAlertConfirmListener(this, result))
                    .setCancelable(false)
                    .create()
                    .show();
        } else {
            // Otherwise the dialog is built on the client context with the AlertDialog style, and
            // dialogStyle is then applied to its parts.
            AlertDialog.Builder builder = new AlertDialog.Builder(this.context, R.style.AlertDialog);
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setPositiveButton(android.R.string.ok, new JsConfirmOkListener(this, result));
            AlertDialog dg = builder.create();
            // The dialog's views exist only once it is shown, so every panel lookup comes after
            // show.
            dg.show();
            // A custom font is applied to the content and button panels, which are found by their
            // platform ids; any failure there is ignored and leaves the default look.
            if (dialogStyle.customFont != null) {
                try {
                    LinearLayout panel = dg.findViewById(this.context.getResources().getIdentifier("contentPanel", "id", "android"));
                    DialogStyler.applyStyle(this.context, panel, dialogStyle.customFont, dialogStyle.prefix);
                    panel = dg.findViewById(this.context.getResources().getIdentifier("buttonPanel", "id", "android"));
                    DialogStyler.applyStyle(this.context, panel, dialogStyle.customFont, dialogStyle.prefix);
                } catch (Exception e) {
                }
            } else if (dialogStyle.textColor > -1) {

                // Without a custom font, a textColor above -1 is drawn as the background of both
                // panels.
                View panel = dg.findViewById(this.context.getResources().getIdentifier("contentPanel", "id", "android"));
                panel.setBackgroundDrawable(new ColorDrawable((int) dialogStyle.textColor));

                panel = dg.findViewById(this.context.getResources().getIdentifier("buttonPanel", "id", "android"));
                panel.setBackgroundDrawable(new ColorDrawable((int) dialogStyle.textColor));
            }
            //Message
            if (dialogStyle.highlightColor > -1) {
                ((TextView) dg.findViewById(android.R.id.message)).setTextColor((int) dialogStyle.highlightColor);
            }
            // Border and padding are applied to every styled alert, whether or not a font or color
            // was set.
            DialogStyler.applyBorder(dg, dialogStyle.borderColor, dialogStyle.accentColor);

            DialogPadding padding = dialogStyle.padding;
            if (padding != null)
                DialogStyler.applyPadding(dg, this.context, padding.left, padding.top, padding.right, padding.bottom);
        }
        // The dialog cannot be cancelled, so the OK listener alone settles result.
        return true;
    }

    @Override
    public final boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        // Built on the script activity; OK and Cancel each get a listener bound to result, which
        // the WebView waits on.
        new AlertDialog.Builder(this.script)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new JsResultConfirmListener(this, result))
                .setNegativeButton(android.R.string.cancel, new JsConfirmCancelListener(this, result))
                .create()
                .show();
        return true;
    }

    /**
     * The bridge. A message of "#" (the app) or an object id is a command: defaultValue holds the
     * method name, then each argument preceded by "\f". Its answer goes to the result and to
     * promptAnswer. Any other message is a plain prompt.
     */
    @Override
    public final boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        if (!message.startsWith("#")) {
            return showPromptDialog(message, defaultValue, result);
        }
        // split with -1 keeps trailing empty fields, so "Foo\fa\f" becomes "Foo", "a" and "", and
        // the empty last argument still counts toward the arity.
        String[] cmd = defaultValue.split("\f", -1);
        String answer = null;
        try {
            answer = runCommand(view, message, cmd);
        } catch (Exception e) {
            // Reflection wraps an exception from the called method in InvocationTargetException,
            // so the cause is unwrapped. The report uses line -1 and the object id as its source,
            // for example "Error: SetText failed: ...".
            Throwable cause = (e instanceof InvocationTargetException) ? e.getCause() : e;
            reportScriptError("Error: " + cmd[0] + " failed: " + cause, -1, message);
        }
        this.promptAnswer = answer;
        // result may be null; the answer is then only kept in promptAnswer.
        if (result != null) {
            result.confirm(answer);
        }
        return true;
    }

    private String runCommand(WebView view, String id, String[] cmd) throws Exception {
        String name = cmd[0];
        // These three app commands are checked before reflection because they use this client's
        // private state. Each reads fixed indexes, so too few arguments throw
        // ArrayIndexOutOfBoundsException, which onJsPrompt reports.
        if (id.equals("#")) {
            // App commands that need this client's own state.
            if (name.equalsIgnoreCase("SysExec")) {
                // Example: "SysExec\fls\flog\f10\f0" runs ls, logs each line, keeps at most 10
                // lines and starts no killer thread.
                return ExecSysCommand(cmd[1], cmd[2], Parse2Int(cmd[3]), Parse2Int(cmd[4]));
            }
            if (name.equalsIgnoreCase("SetOnError")) {
                // "undefined" or "null" give null, which onConsoleMessage handles the same way as
                // "Broadcast".
                errorCallback = ifStringUndefinedNull(cmd[1]);
                return null;
            }
            if (name.equalsIgnoreCase("SetOnWifiChange")) {
                // A null handler stops the events; one receiver serves the app.
                wifiChangeCallback = ifStringUndefinedNull(cmd[1]);
                if (wifiReceiver == null) {
                    // The sticky broadcast that registering delivers at once is skipped.
                    skipWifiEvent = true;
                    wifiReceiver = new NetworkChangeReceiver(this);
                    context.registerReceiver(wifiReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                }
                return null;
            }
        }
        ObjectEntry entry = (ObjectEntry) objectRegistry.get(id);
        // "#" targets the ScriptBridge itself; any other id must be in the registry, and an
        // unknown id throws.
        Object target = id.equals("#") ? scriptBridge : (entry == null ? null : entry.object);
        if (target == null) {
            throw new IllegalArgumentException("unknown object " + id);
        }
        // getMethods lists public methods, inherited ones included, in no specified order. Names
        // are matched ignoring case, so when two overloads share a name and arity, whichever is
        // listed first is called.
        for (Method m : target.getClass().getMethods()) {
            Class<?>[] types = m.getParameterTypes();
            // A lone String[] parameter takes the whole command: the name, then every argument.
            boolean whole = types.length == 1 && types[0] == String[].class;
            // Example: on "#3", the command "SetText\fhi" matches a one-parameter SetText or
            // settext, and "hi" is converted for that parameter.
            if (!m.getName().equalsIgnoreCase(name) || (types.length != cmd.length - 1 && !whole)) {
                continue;
            }
            // A method that takes the whole array receives all of cmd, name included, as its
            // single argument.
            Object[] args = whole ? new Object[] {cmd} : new Object[types.length];
            for (int i = 0; i < types.length && !whole; i++) {
                args[i] = parseArg(cmd[i + 1], types[i]);
            }
            Object ret = m.invoke(target, args);
            if (ret == null || ret instanceof String) {
                return (String) ret;
            }
            // A number or a boolean is sent as "\f" and its text; app.js gives the script its value.
            if (ret instanceof Number || ret instanceof Boolean) {
                // Example: a return of 42 becomes "\f42", and true becomes "\ftrue".
                return "\f" + ret;
            }
            // Only the program's own objects are handed to scripts, so no script reaches the
            // platform's classes, preferences or reflection through an answer.
            String type = ret.getClass().getName();
            if (!type.startsWith("com.lanrino.") && !type.startsWith("unnamed.")) {
                throw new IllegalAccessException("not a script object: " + type);
            }
            // Each returned object gets a new id, even if the same object was registered before.
            return registerObject(ret, view);
        }
        throw new NoSuchMethodException("unknown method " + name);
    }

    // Converts an argument by its parameter type; an object parameter takes an object id.
    private static Object parseArg(String s, Class<?> type) {
        // Example: for an int parameter, "#FF0000" gives -65536 and "2.5" gives 3.
        if (type == int.class) return s.startsWith("#") ? ParseColor(s, 0) : Parse2Int(s);
        // On failure a long gives 0, a float 0, a double -1 and a boolean false.
        if (type == long.class) return ParseLong(s);
        if (type == float.class) return ParseFloat(s, 0);
        if (type == double.class) return ParseDouble(s);
        if (type == boolean.class) return ParseBool(s);
        if (type == String.class) return ifStringUndefinedNull(s);
        // Any other parameter type takes an object id; an unknown id gives null, and invoke passes
        // that null on.
        ObjectEntry entry = (ObjectEntry) objectRegistry.get(s);
        return (entry == null) ? null : entry.object;
    }

    // A busy indicator; "nodim" shows it without dimming what is behind.
    public final void showProgress(String options) {
        // Any earlier dialog is dismissed first, so only one exists at a time.
        hideProgress();
        progress = new ProgressDialog(this.script);
        // A null options value throws here; "nodim" is matched with case.
        if (options.contains("nodim")) {
            // The dim flag is cleared before show, so the dialog appears undimmed from the start.
            progress.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        progress.show();
    }

    public final void hideProgress() {
        if (progress != null) {
            progress.dismiss();
        }
        // The field is cleared even when no dialog was showing, so a second call does nothing.
        progress = null;
    }

}
