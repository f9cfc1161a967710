/*
 * Shows one web page in a pull-to-refresh WebView, taking the address and title from the starting
 * Intent. onCreate reads both, builds the views, puts the title in the nav bar and loads the page.
 * The activity itself receives the page callbacks, which drive a title progress bar and a loading
 * indicator shown once. Links that end in, or carry a parameter for, a native return marker close
 * the activity instead of loading.
 */
package cn.norlevel.wx110.act;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.norlevel.actbase.HttpMyActBase;
import com.norlevel.chrome.INetWebChromeClient;
import com.norlevel.chrome.INetWebViewClient;
import com.norlevel.chrome.MyWebView;
import com.norlevel.netbase.MyNetUtil;
import com.norlevel.protocolbase.HttpResultBeanBase;
import com.norlevel.pulltorefresh.PullToRefreshBase;
import com.norlevel.pulltorefresh.PullToRefreshMyWebView;
import com.norlevel.utils.ParamsCheckUtils;

public class WebViewRefreshAct extends HttpMyActBase implements
		INetWebViewClient, INetWebChromeClient, DownloadListener,PullToRefreshBase.OnRefreshListener<MyWebView> {


	/**
	 * Set true when a pull refresh reloads the page, and reset to false when the next page starts
	 * loading.
	 */
	private boolean bRefresh=false;
	//--------------------------------------
	protected  PullToRefreshMyWebView mRefWebView=null;
	protected MyWebView mWebView;
	protected ProgressBar mBar=null;
	protected String url=null;
	protected String title=null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		url=getIntentUrl();
		title=getIntentTitle();
		// init must come before onRefresh, because mWebView is created there and onRefresh loads
		// into it.
		init();		
		addTextNav(title);
		onRefresh(url);
	}
	
	
	@Override
    protected void onRefresh() {
	    onRefresh(url);
    }
	
	
	/**
     * 刷新 指定URL
     * @param url
     */
    protected void onRefresh(String url) {     	   
    	// Without a connection the not-connected state is shown and nothing loads; otherwise
    	// setSuccessed runs even when url is empty and no page is loaded.
    	if(!MyNetUtil.IsCanConnectNet(this)){
    		setNetNotOpen();
    		return;
    	}   	
    	if(!ParamsCheckUtils.isNull(url))
    		mWebView.loadUrl(url);
    	setSuccessed();
    }
	
	
	
	
	/**
	 * 获取地址
	 * @return
	 */
	protected String getIntentUrl(){
		String cu=getIntent().getStringExtra("URL");
		if(ParamsCheckUtils.isNull(cu)) return "";
		if(!cu.startsWith("http://")&&!cu.startsWith("https://")) return "http://"+cu;
		return cu;
	}
	
	/**
	 * 获取标题
	 * @return
	 */
	protected String getIntentTitle(){
		return getIntent().getStringExtra("TITLE");
	}

	
	
	
	@Override
	protected void onHttpResult(int flag, HttpResultBeanBase bean,
			Object params) {
		
	}

	@Override
	protected void onBroadcastReceiverListener(Context context, Intent intent) {
		super.onBroadcastReceiverListener(context, intent);
	}





	/**
	 * 初始化
	 */
	private void init() {
		addViewFillInRoot(R.layout.act_browser_context);
		ViewGroup v = (ViewGroup) findViewById(R.id.root);
		// Clears any foreground overlay on the root so the page starts undimmed.
		if (v.getForeground() != null) {
			v.getForeground().setAlpha(0);
		}
		mBar=(ProgressBar)findViewById(R.id.title_progress_bar);
		
		 // The activity is passed in every argument; it implements both client interfaces, whose
		 // callbacks follow below.
		 mRefWebView = new PullToRefreshMyWebView(this,this,this);						
			mRefWebView.setOnRefreshListener(this);
			mRefWebView.setMode(PullToRefreshBase.Mode.DISABLED);
		    // mWebView is the view inside the refresh wrapper, so both fields reach the same page.
		    mWebView = mRefWebView.getRefreshableView();
        ViewGroup g=(ViewGroup)findViewById(R.id.browser_center);
            g.addView(mRefWebView,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
	}

	
	 @Override  
	 public boolean onKeyDown(int keyCode, KeyEvent event) {  
	 return super.onKeyDown(keyCode, event);  
	 } 
	
	 /**
	  * True until the first page starts, so the full loading indicator appears only once; later
	  * navigations show just the progress bar.
	  */
	 private boolean bFirset=true;

	@Override
	public void onPageFinished(WebView view, String url) {
		mBar.setVisibility(View.GONE);
		hideLoading();
	}
	

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		mBar.setVisibility(View.VISIBLE);
		mBar.setProgress(0);
		if(bFirset){
		showLoading();
		bFirset=false;
		}
		bRefresh=false;
	}

	@Override
	public void onReceivedHttpAuthRequest(WebView view,
			HttpAuthHandler handler, String host, String realm) {

	}

	/**
	 * Errors also hide the loading indicator so it does not stay on screen after a failed load.
	 */
	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		hideLoading();
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler,
			SslError error) {
		hideLoading();
	}

	@Override
	public void onLoadResource(WebView view, String uri) {

	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		mBar.setProgress(0);
		// Returning true cancels the WebView's own load. A URL ending in android_goto_native, or
		// with a non-empty android_native_js parameter, closes the activity; any other URL returns
		// false and loads normally.
		if(url.endsWith("android_goto_native")){
			finish();
			return true;
		}
		if(!ParamsCheckUtils.isNull(getValueByName(url,"android_native_js"))){
			finish();
			return true;
		}
		return false;
	}
	private  String getValueByName(String url, String para) {  
	    String result = "";  
	    // Without a '?', indexOf gives -1 and the whole URL is split. The first pair whose text
	    // contains para is used with para= removed, so for a?x=1&android_native_js=go the result
	    // is go; no match gives an empty string.
	    int index = url.indexOf("?");  
	    String temp = url.substring(index + 1);  
	    String[] keyValue = temp.split("&");  
	    for (String str : keyValue) {  
	       if (str.contains(para)) {  
	          result = str.replace(para+"=", "");  
	          break;  
	        }  
	    }  
	    return result;  
	}  
	
	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// Mirrors WebView progress, reported from 0 to 100, onto the title bar.
		mBar.setProgress(newProgress);
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {

	}

	@Override
	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {

	}



@Override
protected void onDestroy() {
	if(mWebView!=null){
		// Hides the WebView before the base class tears the activity down.
		mWebView.setVisibility(View.GONE);
	}
	super.onDestroy();
}


    @Override
    public void onRefresh(PullToRefreshBase<MyWebView> refreshView) {
        // A pull refresh reloads the current page rather than the Intent URL, unlike onRefresh().
        mRefWebView.getRefreshableView().reload();
        bRefresh=true;
    }
}
