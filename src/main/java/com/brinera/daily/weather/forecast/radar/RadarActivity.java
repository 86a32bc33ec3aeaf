/*
 * Shows a weather radar map in a WebView for an address named in the launching intent, with a
 * title bar, a drop menu of overlay types, a progress overlay and an optional banner ad. onCreate
 * binds the views, creates a RadarPresenter for the address, sizes the map and asks the presenter
 * to load. The presenter answers through showAddress, showSettings and showRadarPage.
 * updateRadarLayout writes the map size into static RadarUrls fields and reloads the page when the
 * banner or navigation-bar height changes. The webReady flag decides whether a newly picked type
 * is applied by script or by a full reload.
 */
package com.brinera.daily.weather.forecast.radar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brinera.daily.weather.forecast.AppConfig;
import com.brinera.daily.weather.forecast.R;
import com.brinera.daily.weather.forecast.database.PreferenceHelper;
import com.brinera.daily.weather.forecast.models.AppSettings;
import com.brinera.daily.weather.forecast.models.Location.Address;
import com.brinera.daily.weather.forecast.models.radar.RadarType;
import com.brinera.daily.weather.forecast.radar.menu.DropMenuView;
import com.brinera.daily.weather.forecast.ui.BaseActivity;
import com.brinera.daily.weather.forecast.util.AdHelper;
import com.brinera.daily.weather.forecast.util.DisplayUtils;
import com.brinera.daily.weather.forecast.util.KeyboardVisibilityDetector;
import com.brinera.daily.weather.forecast.util.radar.RadarHtmlBuilder;
import com.brinera.daily.weather.forecast.util.radar.RadarUrls;
import com.brinera.daily.weather.forecast.weather.AppConstants;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.utility.DebugLog;
import com.utility.UtilsLib;

public class RadarActivity extends BaseActivity implements RadarView {
    @BindView(R.id.btn_back_radar)
    LinearLayout btnBackRadar;
    @BindView(R.id.tv_address_radar)
    TextView tvAddressRadar;
    @BindView(R.id.tv_type_radar)
    TextView tvTypeRadar;
    @BindView(R.id.iv_drop_menu)
    ImageView ivDropMenu;
    @BindView(R.id.iv_close_radar)
    ImageView ivCloseRadar;
    @BindView(R.id.btn_drop_menu_radar)
    LinearLayout btnDropMenuRadar;
    @BindView(R.id.view_title_radar)
    LinearLayout viewTitleRadar;
    @BindView(R.id.web_view_radar)
    WebView webViewRadar;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.tv_progress)
    TextView tvProgress;
    @BindView(R.id.rl_progress)
    RelativeLayout rlProgress;
    @BindView(R.id.btn_radar_reload)
    ImageView btnRadarReload;
    @BindView(R.id.btn_radar_gift)
    ImageView btnRadarGift;
    @BindView(R.id.fr_drop_menu_radar)
    FrameLayout frDropMenuRadar;
    @BindView(R.id.rl_content_radar)
    RelativeLayout rlContentRadar;
    @BindView(R.id.ll_ads_radar)
    LinearLayout llAdsRadar;
    /**
     * Holds the address coordinates and builds the page. It is created in onCreate and detached in
     * onDestroy.
     */
    private RadarPresenter presenter;
    /**
     * True while the drop menu is shown. toggleDropMenu flips it and onRadarTypeSelected clears
     * it; closeDropMenu itself leaves it unchanged.
     */
    private boolean dropMenuOpen = false;
    private String addressName;
    private Context context;
    /**
     * Created on first use by schedulePageTimeout or onPageFinished. Only this handler posts and
     * cancels the page timeout.
     */
    private Handler timeoutHandler;
    private DropMenuView dropMenuView;
    /**
     * Tracks the last visibility reported on tablets, so repeated reports of the same state do not
     * lay out the map again.
     */
    private boolean navBarShown = false;
    
    private boolean webReady = false;
    /**
     * Last banner height passed to updateRadarLayout, in dp (0 or 50). updateRadarLayout compares
     * it with the new value to decide on a reload.
     */
    private int adsHeight = 0;
    /**
     * Last navigation-bar height applied. updateRadarLayout adds it to the subtracted dp on
     * tablets.
     */
    private int navBarHeight = 0;
    private int bottomPadding = 0;
    private InterstitialAd interstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radar);
        ButterKnife.bind(this);
        context = this;
        // Reads the address before the presenter is built, because the presenter is created with
        // that name.
        readAddressExtra();
        presenter = new RadarPresenter(context, addressName);
        // The view is attached before load() so the presenter's callbacks reach this activity.
        presenter.setView(this);
        // The presenter must already exist here, because updateRadarLayout may call it. Both
        // heights equal their initial field values of 0, so this call only sets the map size and
        // does not reload.
        updateRadarLayout(0, 0);
        // load() shows settings and the address, then loads the page only if the address is found.
        presenter.load();
        setupNavBarListener();
        loadBannerAd();
    }

    /**
     * Leaves addressName null when there are no extras or no ADDRESS_NAME key. The presenter then
     * receives null.
     */
    private void readAddressExtra() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("ADDRESS_NAME")) {
                addressName = getIntent().getStringExtra("ADDRESS_NAME");
            }
        }
    }

    /**
     * Opening the menu needs a network connection: when offline it only shows a toast and the flag
     * stays false. Closing is always allowed.
     */
    private void toggleDropMenu() {
        if(!dropMenuOpen && !UtilsLib.isNetworkConnect(context)) {
            UtilsLib.showToast(context, context.getString(R.string.network_not_found));
        }else {
            dropMenuOpen = !dropMenuOpen;
            if (dropMenuOpen) {
                openDropMenu();
            } else {
                closeDropMenu();
            }
        }

    }

    /**
     * Each open builds a new DropMenuView with this activity as its RadarPage, so a choice comes
     * back through onRadarTypeSelected. closeDropMenu removes all children, so the frame never
     * holds more than one menu.
     */
    private void openDropMenu() {
        frDropMenuRadar.setVisibility(View.VISIBLE);
        ivCloseRadar.setVisibility(View.VISIBLE);
        ivDropMenu.setVisibility(View.GONE);
        if (frDropMenuRadar != null) {
            dropMenuView = new DropMenuView(getContext(), this);
            frDropMenuRadar.addView(dropMenuView);
        }
    }

    /**
     * Hides the menu and swaps the close icon back to the menu icon. Callers must reset
     * dropMenuOpen themselves.
     */
    private void closeDropMenu() {
        frDropMenuRadar.removeAllViews();
        frDropMenuRadar.setVisibility(View.GONE);
        ivCloseRadar.setVisibility(View.GONE);
        ivDropMenu.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.btn_back_radar) void onBack() {
        onBackPressed();
    }

    @OnClick(R.id.btn_radar_reload) void onReload() {
        presenter.loadRadarPage();
    }
    /**
     * The tap does nothing unless an interstitial exists and has finished loading.
     */
    @OnClick(R.id.btn_radar_gift) void onShowGift() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Both icons call the same toggle; which icon is visible shows the current state.
     */
    @OnClick({R.id.iv_drop_menu, R.id.iv_close_radar})
    void onShowMenuRadarOverlayType() {
        toggleDropMenu();
    }

    @Override
    public void onRadarTypeSelected(RadarType radarType) {
        // Reset before closeDropMenu, which does not touch the flag. Without this, the next tap
        // would try to close a menu that is already gone.
        dropMenuOpen = false;
        tvTypeRadar.setText(radarType.title);
        closeDropMenu();
        if(webReady) {
            // Page is already loaded: switch the overlay through JavaScript instead of reloading
            String staticMap = RadarUrls.getStaticMap(getContext(), radarType.type);
            String script = RadarUrls.buildScript(RadarUrls.getLayer(radarType.type), staticMap);
            // A javascript: URL runs the script inside the page that is already loaded.
            webViewRadar.loadUrl("javascript:" + script);
        }else{
            // If the page is not ready, the presenter rebuilds it from the radar type stored in
            // PreferenceHelper.
            presenter.loadRadarPage();
        }

    }

    @Override
    public void showAddress(Address address) {
        tvAddressRadar.setText(address.getFormatted_address());
        // The type title comes from the stored preference, not from the address.
        tvTypeRadar.setText(RadarUrls.getRadarTitle(context, PreferenceHelper.getRadarType(context)));
    }

    /**
     * Settings from the presenter are accepted, but this screen shows nothing for them.
     */
    @Override
    public void showSettings(AppSettings settings) {

    }


    @Override
    public void showRadarPage(String html) {
        // The flag is set once the page has finished, so a type switch during loading reloads the
        // page instead of scripting one that is not ready yet.
        webReady = false;
        webViewRadar.getSettings().setJavaScriptEnabled(true);
        webViewRadar.setBackgroundColor(Color.TRANSPARENT);

        // RadarHtmlBuilder.useHtml decides whether the string is a whole HTML document, loaded
        // with an empty base URL, or a URL to open.
        if(RadarHtmlBuilder.useHtml) {
            webViewRadar.loadDataWithBaseURL("", html, "text/html", "UTF-8",null);
            webViewRadar.getSettings().setAppCacheEnabled(true);
        }else {
            webViewRadar.loadUrl(html);
            webViewRadar.getSettings().setBuiltInZoomControls(true); //show zoom controls
            webViewRadar.getSettings().setSupportZoom(true);
            webViewRadar.getSettings().setAllowContentAccess(true);

        }


        // Writes the load percentage into the progress overlay. Any exception from the text view
        // is ignored.
        webViewRadar.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                try{
                    tvProgress.setText(progress + "%");
                }catch (Exception e){ }
            }

        });

        webViewRadar.setWebViewClient(new WebViewClient(){

            // Every page start hides the WebView, shows the progress overlay and restarts the
            // timeout.
            @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                DebugLog.loge("url: " +url);
                webViewRadar.setVisibility(View.GONE);
                rlProgress.setVisibility(View.VISIBLE);
                schedulePageTimeout();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                try{
                    webReady = true;
                    rlProgress.setVisibility(View.GONE);
                    webViewRadar.setVisibility(View.VISIBLE);
                    if(timeoutHandler==null) {
                        timeoutHandler = new Handler();
                    }
                    timeoutHandler.removeCallbacks(pageTimeout);
                }catch (Exception e){ }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        });
    }

    /**
     * Removing the callback first keeps at most one timeout pending. It fires 90000 ms (90 s)
     * after the latest page start.
     */
    private void schedulePageTimeout() {
        if(timeoutHandler==null) {
            timeoutHandler = new Handler();
        }
        timeoutHandler.removeCallbacks(pageTimeout);
        timeoutHandler.postDelayed(pageTimeout, 90000);
    }

    /**
     * Runs only when onPageFinished has not cancelled it within 90 s of the latest start.
     */
    Runnable pageTimeout = new Runnable() {
        @Override
        public void run() {
            // The timeout hides the progress overlay and shows whatever the WebView has loaded.
            if(webViewRadar!=null) {
                webViewRadar.stopLoading();
                rlProgress.setVisibility(View.GONE);
                webViewRadar.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * The gift button is always hidden here. A banner is requested only when ads are enabled and
     * the network is up; otherwise the map keeps its size without a banner.
     */
    public void loadBannerAd(){
        btnRadarGift.setVisibility(View.GONE);
        if ((AppConfig.adsEnabled && UtilsLib.isNetworkConnect(context))) {
            // The banner is kept in the static AppConstants.radarBanner and cleared in onDestroy.
            AppConstants.radarBanner = AdHelper.createSmartBanner(getContext(), new AdListener(){
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    // A failed ad gives up the banner space. If a banner had loaded before,
                    // adsHeight was 50, so this change also reloads the page.
                    updateRadarLayout(0, navBarHeight);
                    adsHeight = 0;
                    if (AppConstants.radarBanner!=null) AppConstants.radarBanner.setVisibility(View.GONE);

                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // A loaded banner reserves 50 dp. adsHeight is updated after the layout
                    // call, so the change is detected and the page reloads once.
                    updateRadarLayout(50, navBarHeight);
                    adsHeight = 50;
                    if (AppConstants.radarBanner!=null) AppConstants.radarBanner.setVisibility(View.VISIBLE);

                }
            });
            // Puts the banner view into the ad container below the map.
            AdHelper.attachBanner(llAdsRadar, AppConstants.radarBanner);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // Stops loading and detaches the presenter before the super call; errors are ignored
            // so the activity is always destroyed. The shared banner, the pending timeout and the
            // WebView are released with the activity.
            webViewRadar.stopLoading();
            presenter.detachView();
            AppConstants.radarBanner = null;
            if (timeoutHandler != null) timeoutHandler.removeCallbacks(pageTimeout);
            webViewRadar.destroy();
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    /**
     * Applies only to tablets: the navigation bar is hidden, and a visibility listener resizes the
     * map when the bar shows or hides. One manufacturer and model pair returns early, so no
     * listener is registered there.
     */
    private void setupNavBarListener() {
        if(DisplayUtils.isTablet(getResources())) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            if(Build.MANUFACTURER.equalsIgnoreCase("LGE") && Build.MODEL.equalsIgnoreCase("Nexus 5"))
                return;
            KeyboardVisibilityDetector.register(this, new KeyboardVisibilityDetector.KeyboardVisibilityListener() {
                @Override
                public void onVisibilityChanged(boolean visible) {
                    if (visible && !navBarShown) {
                        navBarShown = true;
                        // Worked example: screen height 1280 and device height 1184 give 1280 −
                        // 1184 − 48 = 48. That value is passed on as the navigation-bar height.
                        int navHeight = DisplayUtils.getScreenHeight(getContext()) - DisplayUtils.getDeviceHeight(getContext()) - 48;
                        // The field is assigned only after this call, so updateRadarLayout sees
                        // the new height as a change and reloads.
                        updateRadarLayout(adsHeight, navHeight );
                        DebugLog.loge("navHeight: " + navHeight);
                        navBarHeight = navHeight;
                    } else if (!visible && navBarShown) {
                        navBarShown = false;
                        updateRadarLayout(adsHeight, 0);
                        navBarHeight = 0;
                    }
                }
            });
        }
    }


    /**
     * Width is the device width. Height is the device height minus the status bar and (adsHeight +
     * 56) dp, which is 106 dp with a banner and 56 dp without. On tablets the screen height is
     * used instead, and navBarHeight dp is also subtracted. The arguments are the new heights; the
     * fields still hold the previous ones.
     */
    private void updateRadarLayout(int adsHeight, int navBarHeight) {
        int w = DisplayUtils.getDeviceWidth(context);
        int h = DisplayUtils.getDeviceHeight(context) -  (UtilsLib.convertDPtoPixel(context, adsHeight + 56) + DisplayUtils.getStatusBarHeight(context));
        if(DisplayUtils.isTablet(getResources())){
            h = DisplayUtils.getScreenHeight(context) -  (UtilsLib.convertDPtoPixel(context, adsHeight + 56 + navBarHeight) + DisplayUtils.getStatusBarHeight(context));
        }

        // The results are stored in dp in static RadarUrls fields, where they are shared beyond
        // this activity.
        RadarUrls.widthDp = (int)UtilsLib.convertPixelsToDp(context, w);
        RadarUrls.heightDp = (int)UtilsLib.convertPixelsToDp(context, h);
        // A reload happens only when a height differs from the stored field. Callers update the
        // fields after this call, so each change reloads once.
        if(this.adsHeight!=adsHeight || this.navBarHeight!= navBarHeight)
            presenter.loadRadarPage();
    }


}
