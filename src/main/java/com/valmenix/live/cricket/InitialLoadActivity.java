package com.valmenix.live.cricket;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InitialLoadActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, InterstitialAdListener {
    private List<String> nameStrs, linkStrs;
    private ProgressDialog progressDoalog;
    private RequestQueue requestQueue;
    private GridView gridView;
    private String facebookAdID, googleAdID;
    private InterstitialAd facebookIntersitialAd;
    private com.google.android.gms.ads.InterstitialAd googleIntersitialAd;
    private String countryCode = "unav";
    private int clickItemIdex = -1;
    private boolean googleAdOpen;
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navig);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        requestQueue = Volley.newRequestQueue(this);
        gridView = (GridView) findViewById(R.id.customGridView);
        nameStrs = new ArrayList<>();
        linkStrs = new ArrayList<>();

        if (isDateAfter(8, 6, 2018)) {
            progressDoalog = new ProgressDialog(InitialLoadActivity.this);
            progressDoalog.setMessage("Please wait for loading....");
            progressDoalog.setCancelable(false);
            progressDoalog.show();
            getCountryCode();
        }else{
            fetchDataFast();
        }
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareApp();
            }
        });
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
    }


    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
    private boolean isDateAfter(int day, int monthVal, int year) {
        boolean result = false;
        Calendar newCalendar = Calendar.getInstance();
        int dayNow = newCalendar.get(Calendar.DAY_OF_MONTH);
        int monthNow = newCalendar.get(Calendar.MONTH);
        int yearNow = newCalendar.get(Calendar.YEAR);

        if (yearNow > year) {
            result = true;
        } else if (yearNow == year && monthNow > monthVal - 1) {
            result = true;
        } else if (yearNow == year && monthNow == monthVal - 1 && dayNow > day) {
            result = true;
        }
        return result;
    }
    private void fetchDataFast() {
        try {
            InputStream is = getAssets().open("livefootballtv.txt");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String str  = new String(buffer, "UTF-8");
            JSONObject jsonObject = new JSONObject(str);
            JSONArray jsonArray = jsonObject.getJSONArray("datalinks");
            showGrid(jsonArray);
            if(progressDoalog != null && progressDoalog.isShowing()){
                progressDoalog.dismiss();
            }
        }catch (Exception ex){
            Toast.makeText(this,"Error.", Toast.LENGTH_SHORT).show();
        }
    }
    private void shareApp(){
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        String shareBody = "Enjoy Live Cricket Matches on Tv... @\nhttps://play.google.com/store/apps/details?id=" + getPackageName();
        intent.putExtra(Intent.EXTRA_SUBJECT, "Share");
        intent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(intent, "Share App Using..."));
    }
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.rate_app) {
            String appPackageName = getPackageName();
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } else if (id == R.id.nav_share) {
            shareApp();
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
    private void getCountryCode(){
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Request.Method.GET, "http://extreme-ip-lookup.com/json/", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    countryCode = response.getString("countryCode");
                }catch (Exception ex){

                }finally {
                    fetchDataFromSrce();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                fetchDataFromSrce();
            }
        });
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                42123,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsObjRequest);
    }
    private void fetchDataFromSrce(){
        String url = "https://content-host.example/livefootballtv.txt";
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try{
                    JSONObject adob = response.getJSONObject("adobjects");
                    facebookAdID = adob.getString("facebookadid");
                    if(adob.has("googleadid")){
                        googleAdID = adob.getString("googleadid");
                    }
                    loadFacebookIntersitialAd();
                    loadGoogleIntersitialAd();
                    boolean enabler = false;
                    String enabled = adob.getString("enable_all");
                    if(enabled.trim().contains("enable_all")){
                        showGrid(response.getJSONArray("datalinks"));
                    }else{
                        for(String val : enabled.trim().split(",")){
                            if(val.equalsIgnoreCase(countryCode) ){
                                enabler = true;
                            }
                        }
                        if(enabler ){
                            showGrid(response.getJSONArray("datalinks"));
                        }else{
                            fetchDataFast();
                        }
                    }
                }catch (JSONException ex){
                    ex.printStackTrace();
                    progressDoalog.dismiss();
                    Toast.makeText(InitialLoadActivity.this, "App not loaded due to an Error. Try again.!!!", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDoalog.dismiss();
                Toast.makeText(InitialLoadActivity.this, "Internet error! close the app and open again", Toast.LENGTH_LONG).show();
            }
        });
        requestQueue.add(jsObjRequest);
    }
    private void showGrid(JSONArray jsonArrayObj){
        JSONObject obj;
        try {
            for (int i=0;i < jsonArrayObj.length();i++){
                try {
                    obj = jsonArrayObj.getJSONObject(i);
                    nameStrs.add(obj.getString("name"));
                    linkStrs.add(obj.getString("linkdets"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            CustomAdpHandler mainAdapter = new CustomAdpHandler(this, nameStrs);
            gridView.setAdapter(mainAdapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    clickItemIdex = position;
                    onClickHandler();
                }
            });
            progressDoalog.dismiss();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            if(progressDoalog != null) {
                progressDoalog.dismiss();
            }
        }
    }
    private void onClickHandler(){
        if( googleIntersitialAd != null && googleIntersitialAd.isLoaded()){
            googleAdOpen = true;
            googleIntersitialAd.show();
            loadGoogleIntersitialAd();
        }else{
            loadGoogleIntersitialAd();
            openFullScreenActivity();
        }
    }
    private void openFullScreenActivity(){
        if(clickItemIdex < 0) {
            clickItemIdex = 0;
        }
        if(linkStrs.get(clickItemIdex).contains("OPEN_URL_WITH_APP")){
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(linkStrs.get(clickItemIdex))));
        }else{
            Intent intent = new Intent(this,FullWebView.class);
            intent.putExtra("url_param", linkStrs.get(clickItemIdex));
            startActivity(intent);
        }
    }
    private void loadGoogleIntersitialAd(){
        if(googleAdID != null && googleAdID.length() > 4){
            googleIntersitialAd = new com.google.android.gms.ads.InterstitialAd(InitialLoadActivity.this);
            googleIntersitialAd.setAdUnitId(googleAdID);
            AdRequest adRequest = new AdRequest.Builder().build();
            googleIntersitialAd.loadAd(adRequest);
            googleIntersitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    openFullScreenActivity();
                }
                @Override
                public void onAdFailedToLoad(int error) {
                    super.onAdFailedToLoad(error);
                    Log.d("InitialLoadActivity", "Error Code : "+error);
                }
            });
        }
    }
    @Override
    protected void onResume() {
        if(clickItemIdex != -1){
            if(googleAdOpen){
                googleAdOpen = false; // the ad's closed callback still opens the tapped channel
            }else{
                clickItemIdex = -1;
            }
            loadFacebookIntersitialAd();
        }
        super.onResume();
    }
    @Override
    protected void onDestroy() {
        if(facebookIntersitialAd != null){
            facebookIntersitialAd.destroy();
        }
        super.onDestroy();
    }
    private void loadFacebookIntersitialAd(){
        if(facebookAdID != null && facebookAdID.length() > 4){
            if(facebookIntersitialAd != null){
                facebookIntersitialAd.destroy();
                facebookIntersitialAd = null;
            }
            facebookIntersitialAd = new InterstitialAd(this, facebookAdID);
            facebookIntersitialAd.setAdListener(this);
            facebookIntersitialAd.loadAd();
        }
    }
    @Override
    public void onInterstitialDisplayed(Ad ad) {

    }

    @Override
    public void onInterstitialDismissed(Ad ad) {

    }

    @Override
    public void onError(Ad ad, AdError adError) {
        Log.d("InitialLoadActivity", adError.getErrorCode()+"===="+adError.getErrorMessage());
    }

    @Override
    public void onAdLoaded(Ad ad) {
        facebookIntersitialAd.show();
    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }
}
