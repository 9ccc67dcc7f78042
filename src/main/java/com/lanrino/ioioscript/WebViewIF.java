/*
 * WebView that configures itself from a lowercase options string: JavaScript, storage, file
 * access, zoom, scrollbars, long-press and input mode are all set once in the constructor. Its
 * context is cast to IOIOScript, and the view registers itself with that script. Page and HTML
 * loading rewrite "/Sys/" and "/Assets/" in file URLs and place relative paths under the app
 * directory. sendSimKey builds key events from names, using the input connection last made by
 * onCreateInputConnection when basic input is on. The static accessors return private fields to
 * callers outside the class.
 */
package com.lanrino.ioioscript;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

import unnamed.DownloadHandler;
import unnamed.JavascriptTask;
import unnamed.JsResultCallback;
import unnamed.LoadUrlTask;
import unnamed.LongClickBlocker;
import unnamed.WebPageChromeClient;
import unnamed.WebPageClient;

public class WebViewIF extends WebView implements IBase{

    public IOIOScript script;
    private String options;
    public static String TAG="Nxt";
    public String eventId;
    private String currentEvent;
    private WebSettings settings;
    private WebPageChromeClient chromeClient;
    private String authUser;
    private String authPassword;
    /**
     * Chosen at construction by "usebasicinput"; switches onCreateInputConnection and sendSimKey
     * to a plain BaseInputConnection.
     */
    private boolean basicInput=false;
    /**
     * The last connection returned by onCreateInputConnection, null until the system asks for one.
     */
    private InputConnection inputConnection;
    private String hookPrefix = "";
    private String hookSuffix = "";
    private boolean showProgress = false;


    public static String getCurrentEvent(WebViewIF wvif)
    {
        return wvif.currentEvent;
    }

    public static String getOptions(WebViewIF wvif)
    {
        return wvif.options;
    }

    /**
     * Returns the value that setCallbackInfo stored as the user.
     */
    public static String getScriptName(WebViewIF wvif)
    {
        return wvif.authUser;
    }

    /**
     * Returns the value that setCallbackInfo stored as the password.
     */
    public static String getScriptArgs(WebViewIF wvif)
    {
        return wvif.authPassword;
    }

    public static String getHookPrefix(WebViewIF wvif)
    {
        return wvif.hookPrefix;
    }

    public static String getHookSuffix(WebViewIF wvif)
    {
        return wvif.hookSuffix;
    }

    public static boolean isProgressShown(WebViewIF wvif)
    {
        return wvif.showProgress;
    }

    @Override
	public void SetId(String id)
	{
		eventId=id;
		
	}

	public WebViewIF(Context context, String options, int initialScale) {
		super(context);
		script=(IOIOScript)context;
		// ENGLISH locale keeps keyword matching independent of the device language.
		this.options=options.toLowerCase(Locale.ENGLISH);
		IOIOScript.registerControl(this,this.options);

        settings = getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);

        settings.setBlockNetworkImage(false);
        settings.setLoadsImagesAutomatically(true);
        // File-URL access settings exist only from API 16.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(true);
            settings.setAllowUniversalAccessFromFileURLs(true);
        }

        // Lets media start without a user gesture, from API 17.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }
        // Mixed-content mode exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        if (this.options.indexOf("allowzoom")>=0)
        {
            settings.setSupportZoom(true);
            settings.setBuiltInZoomControls(true);
            settings.setDisplayZoomControls(false);
        }

        if (this.options.indexOf("autozoom")>=0)
            settings.setLoadWithOverviewMode(true);

        if (this.options.indexOf("wide")>=0)
            settings.setUseWideViewPort(true);


        // "overview" turns on both settings that "autozoom" and "wide" enable separately.
        if (this.options.indexOf("overview")>=0)
        {
            settings.setLoadWithOverviewMode(true);
            settings.setUseWideViewPort(true);
        }


        if (this.options.indexOf("fast")>=0)
            settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        if (this.options.indexOf("usebasicinput")>=0)
            basicInput=true;

        if (this.options.indexOf("progress")>=0)
            showProgress=true;

        // A scale of 0 leaves the WebView's default scaling.
        setInitialScale(initialScale);

        // Fading is turned off explicitly unless "scrollfade" is given.
        if (this.options.indexOf("scrollfade")>=0)
            setScrollbarFadingEnabled(true);
        else
            setScrollbarFadingEnabled(false);

        if (this.options.indexOf("noscrollbar")>=0) {
            setVerticalScrollBarEnabled(false);
            setHorizontalScrollBarEnabled(false);
        }

        // Each new view starts with no history, form data or cache, including cached files on
        // disk.
        clearHistory();
		clearFormData();
		clearCache(true);

		// Kept in a field because setFileChooserTarget writes to it later.
		chromeClient =new WebPageChromeClient(this);
		setWebChromeClient(chromeClient);
		setWebViewClient(new WebPageClient(this));

	    setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);

        
        // Both disables long clicks and installs a listener to block them.
        if (this.options.indexOf("nolongtouch")>=0)
        {
            setLongClickable(false);
            setOnLongClickListener(new LongClickBlocker(this));
        }

		setDownloadListener(new DownloadHandler(this));
        CookieManager.getInstance().setAcceptCookie(true);

	}



    public final void setFileChooserTarget(String eventName)
    {
       // Stores the name in the chrome client's progressEvent field.
       chromeClient.progressEvent = eventName;
    }

    public final void setHooks(String hookPrefix, String hookSuffix)
    {
        this.hookPrefix = hookPrefix;
        this.hookSuffix = hookSuffix;
    }
    
    
    /**
     * Each meta name is matched as an uppercase substring, so any separator works:
     * "shift_on|ctrl_left_on" gives META_SHIFT_ON | META_CTRL_LEFT_ON. A null metaKeys throws
     * NullPointerException.
     */
    public final void sendSimKey(String key, String metaKeys, int holdDuration) throws InterruptedException
    {
        Log.d(TAG,"SimKey: keyName=" + key );

        int metaBit= 0;

        metaKeys = metaKeys.toUpperCase(Locale.ENGLISH);

        if (metaKeys.contains("SHIFT_ON"))
            metaBit |= KeyEvent.META_SHIFT_ON;

        if (metaKeys.contains("SHIFT_LEFT_ON"))
            metaBit |= KeyEvent.META_SHIFT_LEFT_ON;


        if (metaKeys.contains("SHIFT_RIGHT_ON"))
            metaBit |= KeyEvent.META_SHIFT_RIGHT_ON;


        if (metaKeys.contains("CTRL_ON"))
            metaBit |= KeyEvent.META_CTRL_ON;

        if (metaKeys.contains("CTRL_LEFT_ON"))
            metaBit |= KeyEvent.META_CTRL_LEFT_ON;

        if (metaKeys.contains("CTRL_RIGHT_ON"))
            metaBit |= KeyEvent.META_CTRL_RIGHT_ON;


        if (metaKeys.contains("ALT_ON"))
            metaBit |= KeyEvent.META_ALT_ON;

        if (metaKeys.contains("ALT_LEFT_ON"))
            metaBit |= KeyEvent.META_ALT_LEFT_ON;


        if (metaKeys.contains("ALT_RIGHT_ON"))
            metaBit |= KeyEvent.META_ALT_RIGHT_ON;

        if (metaKeys.contains("FUNCTION_ON"))
            metaBit |= KeyEvent.META_FUNCTION_ON;
 
        if (metaKeys.contains("CAPS_LOCK_ON"))
            metaBit |= KeyEvent.META_CAPS_LOCK_ON;

        if (metaKeys.contains("NUM_LOCK_ON"))
            metaBit |= KeyEvent.META_NUM_LOCK_ON;

        if (metaKeys.contains("SCROLL_LOCK_ON"))
            metaBit |= KeyEvent.META_SCROLL_LOCK_ON;

        if (metaKeys.contains("SYM_ON"))
            metaBit |= KeyEvent.META_SYM_ON;



        // The name becomes a KeyEvent constant name, e.g. "enter" turns into "KEYCODE_ENTER".
        key = "KEYCODE_"+key.toUpperCase(Locale.ENGLISH);

        // A negative hold becomes 100 ms; zero sends down and up back to back.
        if (holdDuration < 0) holdDuration=100;

        int keyCode=KeyEvent.keyCodeFromString(key);

        // The basic path needs a connection from onCreateInputConnection; otherwise a fresh
        // full-editor connection targets this view. Either way the calling thread sleeps between
        // down and up.
        if (basicInput && inputConnection != null)
        {
            inputConnection.sendKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, 0, metaBit));
            Thread.sleep(holdDuration);
            inputConnection.sendKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, keyCode, 0, metaBit));

        }
        else
        {
            BaseInputConnection ic = new BaseInputConnection(this, true);

            ic.sendKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, 0, metaBit));
            Thread.sleep(holdDuration);
            ic.sendKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, keyCode, 0, metaBit));
        }


     
      
    }
	
	
	public final void forgetHistory()
	{
		clearHistory();
	}


    @TargetApi(Build.VERSION_CODES.KITKAT)

    public final void printPage()
            throws ClassNotFoundException,
            IllegalAccessException,
            InstantiationException,
            NoSuchFieldException,
            NoSuchMethodException,
            InvocationTargetException
    {

        // Every step goes through reflection: the print service name, this view's no-argument
        // createPrintDocumentAdapter, default PrintAttributes, then print with the fixed job name
        // "My Document". Reflection failures propagate to the caller.
        String printService = (String) Context.class.getDeclaredField("PRINT_SERVICE").get(null);

        Object printManager = script.getSystemService(printService);

        Class<?> adapterClass = Class.forName("android.print.PrintDocumentAdapter");
        Method createPrintDocumentAdapter = getClass().getMethod("createPrintDocumentAdapter");

        Object adapter =  createPrintDocumentAdapter.invoke(this);

        Class<?> printAttributesBuilderClass = Class.forName("android.print.PrintAttributes$Builder");
        Object printAttributesBuilder = printAttributesBuilderClass.getConstructor().newInstance();

        Method build = printAttributesBuilder.getClass().getMethod("build");
        Object printAttributes = build.invoke(printAttributesBuilder);

        // getMethod needs an exact parameter type match, so the built attributes' runtime class is
        // used.
        Method print = printManager.getClass().getMethod("print", String.class, adapterClass, printAttributes.getClass());
        print.invoke(printManager, "My Document", adapter, printAttributes);
    }



    public final void loadPage(String url)
	{

        String processedUrl = url;

		if (url.startsWith("file:"))
        {
            processedUrl= url.replace("/Sys/", "/android_asset/");
            processedUrl= processedUrl.replace("/Assets/", IOIOScript.appDir);

        }

        boolean addPrefix = ((processedUrl.indexOf("file:") == -1) && (processedUrl.indexOf("http:") == -1) && (processedUrl.indexOf("https:") == -1));

        String uri = addPrefix ? "file://" + IOIOScript.appDir + processedUrl : processedUrl;

        // Loading is posted to the view's queue, so it runs later on the UI thread.
        post( new  LoadUrlTask(this,this,uri));

	}
	
	public final void loadHtml(String html, String url )
	{


        // The base URL gets the same rewriting as loadPage, but the HTML loads at once rather than
        // through a posted task.
        if (url.startsWith("file:"))
        {
            url = url.replace("/Sys/", "/android_asset/");
            url = url.replace("/Assets/", IOIOScript.appDir);
        }

        boolean addPrefix = ((url.indexOf("file:") == -1) && (url.indexOf("http:") == -1) && (url.indexOf("https:") == -1));

        String uri = addPrefix ? "file://" + IOIOScript.appDir + url : url;

        loadDataWithBaseURL(uri, html, "text/html", "UTF-8", null);

	}	
	
	public final void executeScript(String code, String tag )
	{
		try
        {
			// With a jsEngine the result goes to JsResultCallback with the tag; otherwise the code
			// is posted as a task and the tag is not used.
			if (this.script.jsEngine!=null)
            {
                evaluateJavascript(code, new JsResultCallback(this,tag));
			}
            else
            {
                post(new JavascriptTask(this,this,code));
			}
		}
        catch (Exception e)
        {
			// Failures are logged and swallowed, so callers get no error.
			Log.e(TAG,"Execute failed!",e);
		}
			
	}
	
	public final boolean hasForwardHistory()
	{
		return canGoForward();
	}
	
	public final boolean hasBackHistory()
	{
		return canGoBack();
	}
	
	public final void navigateForward()
	{
		goForward();
	}

	public final void setUserAgentValue (String value)
	{
		settings.setUserAgentString(value);
	}
	
	
	public final void setCurrentEvent(String value)
	{
		currentEvent=value;
	}

	public final String currentUrl()
	{
		return getUrl();
	}

	public final void navigateBack()
	{
		goBack();
	}
	
	public final void reloadPage()
	{
		reload();
	}
	
	
	public final void setCallbackInfo(String user, String password)
	{
		// Read back through getScriptName and getScriptArgs.
		authUser=user;
		authPassword=password;
	}

	
	public final void saveJpeg(String path) throws IOException 
	{
		Log.d(TAG,"Saving jpeg: " + path);
	    // Captures the view at its current size; before layout the width or height is 0 and
	    // createBitmap throws.
	    Bitmap b = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
	    android.graphics.Canvas drawCanvas = new android.graphics.Canvas(b);
	    draw(drawCanvas);
        FileOutputStream fos = new FileOutputStream(path);
        try {
            // JPEG at quality 95; the stream is closed in the finally block even if compression
            // fails.
            b.compress(Bitmap.CompressFormat.JPEG, 95, fos);
        } finally {
            fos.close();
        }
	}

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs)
   {
       // outAttrs is left unset on this path; either connection is kept for sendSimKey.
       if (basicInput) {
           inputConnection = new BaseInputConnection(this, false);
       } else
       {
           inputConnection =  super.onCreateInputConnection(outAttrs);

       }
       return inputConnection;
   }
	
}
