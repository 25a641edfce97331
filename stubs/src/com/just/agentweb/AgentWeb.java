// Small working replacement of AgentWeb (4.x call shape) over android.webkit.WebView: builder, url loader, JS bridge,
// JS calls, life cycle and back key.
package com.just.agentweb;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import org.json.JSONObject;

public class AgentWeb {
    public interface IUrlLoader {
        void loadUrl(String url);
    }

    public interface JsInterfaceHolder {
        void addJavaObject(String name, Object object);
    }

    public interface JsAccessEntrace {
        void quickCallJs(String method, String... params);
    }

    public interface WebLifeCycle {
        void onResume();

        void onPause();

        void onDestroy();
    }

    private final FrameLayout frame;
    private final WebView webView;

    private AgentWeb(FrameLayout frame, WebView webView) {
        this.frame = frame;
        this.webView = webView;
    }

    public static AgentBuilder with(Activity activity) {
        return new AgentBuilder(activity);
    }

    public IUrlLoader getUrlLoader() {
        return webView::loadUrl;
    }

    public JsInterfaceHolder getJsInterfaceHolder() {
        // Objects go to addJavascriptInterface unchecked here; AgentWeb throws when the object has
        // no method marked @JavascriptInterface.
        return (name, object) -> webView.addJavascriptInterface(object, name);
    }

    public JsAccessEntrace getJsAccessEntrace() {
        return (method, params) -> {
            StringBuilder js = new StringBuilder(method).append('(');
            for (int i = 0; i < params.length; i++) {
                if (i > 0) js.append(',');
                js.append(JSONObject.quote(params[i]));
            }
            js.append(')');
            Runnable call = () -> webView.evaluateJavascript(js.toString(), null);
            if (Looper.myLooper() == Looper.getMainLooper()) call.run();
            else webView.post(call);
        };
    }

    public WebLifeCycle getWebLifeCycle() {
        return new WebLifeCycle() {
            @Override
            public void onResume() {
                webView.onResume();
            }

            @Override
            public void onPause() {
                // Only this WebView is paused here; AgentWeb also calls pauseTimers, which halts
                // JavaScript timers for every WebView in the process.
                webView.onPause();
            }

            @Override
            public void onDestroy() {
                if (frame.getParent() instanceof ViewGroup) ((ViewGroup) frame.getParent()).removeView(frame);
                webView.destroy();
            }
        };
    }

    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public static class AgentBuilder {
        private final Activity activity;
        private ViewGroup parent;
        private ViewGroup.LayoutParams layoutParams;
        private boolean indicator;
        private WebViewClient webViewClient;

        AgentBuilder(Activity activity) {
            this.activity = activity;
        }

        public AgentBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            this.parent = parent;
            this.layoutParams = layoutParams;
            return this;
        }

        public AgentBuilder useDefaultIndicator() {
            indicator = true;
            return this;
        }

        public AgentBuilder setWebViewClient(WebViewClient client) {
            webViewClient = client;
            return this;
        }

        public PreAgentWeb createAgentWeb() {
            FrameLayout frame = new FrameLayout(activity);
            WebView webView = new WebView(activity);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.setWebViewClient(webViewClient != null ? webViewClient : new WebViewClient());
            frame.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (indicator) {
                ProgressBar bar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
                bar.setMax(100);
                int height = (int) (3 * activity.getResources().getDisplayMetrics().density);
                frame.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                webView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        bar.setProgress(newProgress);
                        bar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
                    }
                });
            }
            parent.addView(frame, layoutParams);
            return new PreAgentWeb(new AgentWeb(frame, webView));
        }
    }

    public static class PreAgentWeb {
        private final AgentWeb agentWeb;

        PreAgentWeb(AgentWeb agentWeb) {
            this.agentWeb = agentWeb;
        }

        /**
         * This does nothing here because createAgentWeb has already set everything up; in
         * AgentWeb, ready is the step that finishes the setup.
         */
        public PreAgentWeb ready() {
            return this;
        }

        public AgentWeb go(String url) {
            if (url != null) agentWeb.webView.loadUrl(url);
            return agentWeb;
        }
    }
}
