/*
 * Hosts a help page in a WebView embedded as a FrameLayout, with a back button and a JavaScript
 * bridge. Building it with an Activity inflates the layout and sets up the web view through
 * initView, after which loadUrl shows content. When the page asks for a file, onShowFileChooser
 * stores the web callback and takePhoto opens a chooser offering a gallery pick or a camera
 * capture into a prepared file. The host activity must pass the chooser's result to
 * fagViewChooseFileResult. That method hands the page the returned URI, the camera file, or null
 * for a cancel, then clears the stored callback.
 */
package com.brinotec.sdk.lib.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.brinotec.sdk.lib.R;
import com.brinotec.sdk.lib.YYSDKManager;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

/**
 * 打开H5网页
 */
public class FaqView extends FrameLayout implements View.OnClickListener{
    private final static String TAG = "FaqView";
    private WebView webView;
    private ProgressBar progressBar;

    /**
     * Set only by the Activity constructors. The three-argument constructor leaves it null and
     * skips initView, so webView stays null and loadUrl does nothing.
     */
    private Activity activity;

    public FaqView(Activity activity) {
        this(activity, null);

    }

    public FaqView(Activity activity, AttributeSet attrs) {
        super(activity, attrs);
        this.activity = activity;
        initView();
    }

    public FaqView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Empty subclass, so page loading keeps the default WebViewClient behavior.
     */
    private WebViewClient webViewClient = new WebViewClient() {
    };

    private WebChromeClient webChromeClient = new WebChromeClient() {
        //覆写该方法  支持js弹窗信息
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setMessage(message).setPositiveButton("确定", null);
            builder.setCancelable(false);
            builder.create().show();
            result.confirm();
            return true;
        }


        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            Log.i("ansen", "网页标题:" + title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The bar is created and added over the page on the first progress event. A value of
            // 100 hides it, and any lower value updates and shows it.
            if (progressBar == null) {
                progressBar = new ProgressBar(activity.getApplicationContext());
                addView(progressBar);
            }
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(VISIBLE);
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            Log.e(TAG, "运行方法 onShowFileChooser");
            // Kept until the chooser result arrives. Returning true tells WebView that the app
            // will deliver the value later.
            mUploadCallbackAboveL = filePathCallback;
            takePhoto();
            return true;
        }
    };


    protected void initView() {
        // Inflated into this view itself, so the findViewById calls below search the inflated
        // layout.
        LayoutInflater.from(getContext()).inflate(R.layout.yy_activity_faq,this);


        Button backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(this);
        Button emailButton = findViewById(R.id.email_button);
        emailButton.setOnClickListener(this);

        webView = findViewById(R.id.faq_webview);
        // Exposes the @JavascriptInterface methods of this object, currently getClient, to page
        // scripts under the name android.
        webView.addJavascriptInterface(this, "android");

        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true); //设置可以访问文件
        // With no cache, every load fetches fresh content.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }


    /**
     * 加载链接
     *
     * @param url
     */
    public void loadUrl(String url) {
        if (webView != null) {
            Log.e("FQA>>", "loadUrl:   " + url);
            webView.loadUrl(url);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_button) {
            YYSDKManager.get().exitFagView(activity);
        }else if (v.getId() == R.id.email_button){
            YYSDKManager.get().sendEmail(YYSDKManager.get().getString("yy_faq_email"), "", "");
        }
    }


    private ValueCallback<Uri> valueCallback;
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    /**
     * Request code of the chooser started by takePhoto. fagViewChooseFileResult does not check it,
     * so YYSDKManager.onActivityResult matches it before calling.
     */
    public final static int FILE_CHOOSER_REQUEST_CODE = 1081;
    /**
     * Camera output file chosen in takePhoto. It is returned when the chooser comes back OK with no
     * intent, and it is the target of the media scan.
     */
    private Uri imageUri;

    /**
     * valueCallback is checked first, then mUploadCallbackAboveL, and with neither set a toast
     * appears. A result without an intent is the camera file when resultCode is RESULT_OK, and a
     * cancel otherwise.
     */
    public void fagViewChooseFileResult(int resultCode, Intent data) {
        Log.e(TAG, "返回调用方法--fagViewChooseFileResult   ----- " + resultCode);
        if (null != valueCallback) {
            chooseBelow(resultCode, data);
        } else if (null != mUploadCallbackAboveL) {
            chooseAbove(resultCode, data);
        } else {
            Toast.makeText(activity, "发生错误", Toast.LENGTH_SHORT).show();
        }
    }


    private void takePhoto() {
        String imageDir = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator;
        String imageName = "IMG_" + DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
        imageUri = Uri.fromFile(new File(imageDir + imageName));
        // The camera intent writes its picture to imageUri instead of returning it in the result
        // data.
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

        Intent pickIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Intent chooser = Intent.createChooser(pickIntent, "Image Chooser");
        // The chooser lists apps for the gallery pick and adds the camera intent as an extra
        // initial choice.
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{cameraIntent});
        activity.startActivityForResult(chooser, FILE_CHOOSER_REQUEST_CODE);
    }

    private void chooseBelow(int resultCode, Intent data) {
        Log.e(TAG, "返回调用方法--chooseBelow   ----- " + resultCode);
        updatePhotos();

        if (data != null) {
            //0.在相机界面点击确认按钮返回的intent为null
            //1.在相机界面点击返回按钮，有的机型返回的intent不为null，uri为null
            // 以上两种情况都是返回的自定义路径的uri
            Uri result = data.getData();
            if (result != null) {
                Log.e(TAG, "系统返回URI：" + result.toString());
                valueCallback.onReceiveValue(result);
            } else {
                // An intent without data sends null to the page.
                valueCallback.onReceiveValue(null);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            Log.e(TAG, "自定义结果：" + imageUri.toString());
            valueCallback.onReceiveValue(imageUri);
        } else {
            // A cancelled chooser sends null to the page.
            valueCallback.onReceiveValue(null);
        }
        valueCallback = null;
    }

    private void chooseAbove(int resultCode, Intent data) {
        Log.e(TAG, "返回调用方法--chooseAbove--- " + resultCode);
        updatePhotos();

        if (data != null) {
            Uri result = data.getData();
            if (result != null) {
                Uri[] uris = {result};
                Log.e(TAG, "系统返回URI：" + uris[0].toString());
                mUploadCallbackAboveL.onReceiveValue(uris);
            } else {
                // A null array here tells the page that no file was selected.
                mUploadCallbackAboveL.onReceiveValue(null);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            Log.e(TAG, "自定义结果：" + imageUri.toString());
            Uri[] uris = {imageUri};
            mUploadCallbackAboveL.onReceiveValue(uris);
        } else {
            // A cancelled chooser tells the page that no file was selected.
            mUploadCallbackAboveL.onReceiveValue(null);
        }
        // Cleared so the next onShowFileChooser stores a fresh callback; fagViewChooseFileResult
        // relies on both callbacks being null when idle.
        mUploadCallbackAboveL = null;
    }

    private void updatePhotos() {
        // 该广播即使多发（即选取照片成功时也发送）有没有影响
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // Asks the media scanner to index the camera file. It is sent for every result, including
        // gallery picks.
        intent.setData(imageUri);
        activity.sendBroadcast(intent);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //表示按返回键时的操作
        if ((webView.canGoBack())&&(keyCode==KeyEvent.KEYCODE_BACK)) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 调用客户端带参数的公共方法
     *
     * @param msg
     */
    @JavascriptInterface
    public void getClient(String msg) {
        // Only logs the message; page scripts call it as android.getClient.
        Log.i("ansen", "html调用客户端:" + msg);
    }

}
