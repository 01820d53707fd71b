package com.valmenix.live.cricket;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class FullWebView extends AppCompatActivity {
    private ProgressDialog dialog;
    private String channelPageUrl;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_fullscreen);
        String urlLoad = getIntent().getStringExtra("url_param");
        dialog = new ProgressDialog(FullWebView.this);
        dialog.setMessage("Loading..");
        dialog.show();
        dialog.setCancelable(true);
        if(urlLoad != null && urlLoad.contains("and/saso_channel")){
            channelPageUrl =urlLoad.split(",")[1];
            LookForConfigValue lookForConfigValue = new LookForConfigValue();
            lookForConfigValue.execute(urlLoad.split(",")[0]);
        }else{
            playHtml(urlLoad);
        }
    }
    private void playHtml(String url){
        final WebView webView = (WebView) findViewById(R.id.fullScreenWebview);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                webView.loadUrl(s);
                return true;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if(dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                }
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
    }
    // Reads the page body and puts it in place of "config_value" in the second URL
    private class LookForConfigValue extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... args) {
            try {
                Document doc = Jsoup.connect(args[0]).get();
                String value = doc.select("body").html();
                channelPageUrl = channelPageUrl.replace("config_value",value);
            } catch (Exception e) {
                channelPageUrl = "na";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            LookForUrlWithConfig lookForUrl = new LookForUrlWithConfig();
            lookForUrl.execute(channelPageUrl);
        }
    }
    private class LookForUrlWithConfig extends AsyncTask<String, Void, Void> {
        String ultimatePath;
        protected Void doInBackground(String... srceUrl) {
            try {
                Connection connection = Jsoup.connect(srceUrl[0]);
                connection.referrer("http://c247.tv/");
                Document doc = connection.get();
                Elements elements = doc.getElementsByTag("script");
                Element script = null;
                Element scriptLoad = null;
                for (int i = 0; i < elements.size(); i++ ){
                    Element element = elements.get(i);
                    if(script != null && scriptLoad != null){
                        break;
                    }
                    if (element.html().contains("function setupVideo")){
                        script = element;
                    }else if(element.html().contains("loadbalancer")){
                        scriptLoad = element;
                    }
                }
                if(script != null && scriptLoad != null){
                    Matcher m1 = Pattern.compile("\":8088[^\" ]+\"").matcher(script.toString());
                    if(m1.find()) {
                        ultimatePath = m1.group().replace("\"","");
                    }
                    String loadBalancerUrl = "";
                    Matcher m2 = Pattern.compile("\"http://[^\" ]+\"").matcher(scriptLoad.toString());
                    if(m2.find()) {
                        loadBalancerUrl = m2.group();
                    }
                    loadBalancerUrl = loadBalancerUrl.replace("\"","");
                    Document loadBalancerDoc = Jsoup.connect(loadBalancerUrl).get();
                    Element block = loadBalancerDoc.body();
                    String streamHost = block.html().split("=")[1];
                    if(ultimatePath != null){
                        ultimatePath = "http://"+streamHost+ultimatePath;
                    }
                }
            }
            catch (Exception ex){
                ex.printStackTrace();
                ultimatePath = null;
            }

            return null;
        }

        protected void onPostExecute(Void result) {
            if(ultimatePath == null){
                dialog.dismiss();
                Toast.makeText(FullWebView.this, "Channel not loaded due to an Error. Try again.!!!", Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            playHtml(ultimatePath);
        }
    }
}
