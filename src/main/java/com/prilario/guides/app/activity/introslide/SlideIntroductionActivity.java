/*
 * Runs the introduction screen: a three-page ViewPager of background images and welcome texts,
 * with buttons that advance the pages or go on to login. On creation, two preference flags choose
 * the route. A returning user without KEY_IS_LOGIN_PASS is sent straight to LoginActivity. A
 * returning user whose user data is already loaded goes to HomeActivity, carrying any
 * push-notification extra. login() checks connectivity and shows a retry dialog when offline. Once
 * a token exists, it clears the first-launch flag and opens the login window.
 */
package com.prilario.guides.app.activity.introslide;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.prilario.guides.app.R;
import com.prilario.guides.app.TipApplication;
import com.prilario.guides.app.activity.BaseActivity;
import com.prilario.guides.app.activity.home.HomeActivity;
import com.prilario.guides.app.activity.login.LoginActivity;
import com.prilario.guides.app.utils.FontUtils;
import com.prilario.guides.app.utils.MSharedPreferences;
import com.prilario.guides.app.utils.NetworkUtil;
import com.prilario.guides.app.utils.SVprogressHUD.SVProgressHUD;

import java.util.Arrays;

public class SlideIntroductionActivity extends BaseActivity {
    /**
     * Must match the length of the three parallel arrays below. The last page index,
     * MAX_PAGE_SLIDER - 1 = 2, is where the buttons change role.
     */
    public static int MAX_PAGE_SLIDER = 3;
    /**
     * Parallel arrays: index i gives page i its image, title and text, and all three are passed
     * together to SlidePagerAdapter.addAll.
     */
    public static final Integer[] IMAGES_SLIDER = {R.drawable.app_bg_1, R.drawable.app_bg_2, R.drawable.app_bg_3};
    public static final Integer[] STRING_SLIDER = {R.string.msg_welcome_1, R.string.msg_welcome_2, R.string.msg_welcome_3};
    public static final Integer[] STRING_TEXT_SLIDER = {R.string.msg_text_welcome_1, R.string.msg_text_welcome_2, R.string.msg_text_welcome_3};
    Button btnSkip, btnLogin, btnLoginFb,btnExploreCities, btnRegist;
    TextView tvAppName ,tvAppDes ;
    LinearLayout llBottom;
    Context mContext;
    String TAG = SlideIntroductionActivity.class.getSimpleName();
    private ViewPager     pager;
    private PageIndicator mPageIndicator;
    SVProgressHUD mSVProgressHUD;
    private Dialog dialogNetwork;
    MSharedPreferences mSharedPreferences ;
    public static Intent createIntent(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, SlideIntroductionActivity.class);
        return intent;
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        transparentStatusBar();
        setContentView(R.layout.activity_welcome);

        mContext = SlideIntroductionActivity.this;

        mSharedPreferences=MSharedPreferences.getInstance(this);

        // KEY_IS_FIRST_LAUNCH defaults to true, so a fresh install shows the slider. In this class
        // it is set to false only in login(), once a token exists.
        boolean isFirstLaunch=mSharedPreferences.getBoolean("KEY_IS_FIRST_LAUNCH" , true);
        boolean loginpass=mSharedPreferences.getBoolean("KEY_IS_LOGIN_PASS" , false);



        // A returning user who has not passed login skips the slider entirely; the return keeps
        // initView and initController from running.
        if(!isFirstLaunch && !loginpass){
            gotoLoginWindow(mContext);
            finish();
            return;
        }

        // A returning user whose data is not yet loaded falls through and sees the slider again.
        if(!isFirstLaunch){
            if(TipApplication.getTipApplication().userService.isLoaded) {
                Intent intent = HomeActivity.createIntent(mContext);
                    // Any push-notification payload is forwarded unchanged to HomeActivity.
                    if(getIntent().hasExtra("pushnotification")){
                        intent.putExtra("pushnotification",getIntent().getSerializableExtra("pushnotification"));
                    }

                startActivity(intent);
                // There is no return after finish() here, so initView and initController still run
                // before the activity closes.
                finish();

            }

        }
        initView();
        initController();

	}

    private void initView() {
        llBottom = findViewById(R.id.llBottom);

        btnSkip =  findViewById(R.id.btnSkip);
        btnLogin = findViewById(R.id.btnLogin);
        btnExploreCities = findViewById(R.id.btnExploreCities);
        pager = findViewById(R.id.pager);
        mPageIndicator =  findViewById(R.id.indicator);

        FontUtils.setFont(btnExploreCities,2);
        FontUtils.setFont(btnSkip,2);
        FontUtils.setFont(btnLogin,2);
    }


    /**
     * Retry dismisses the dialog and calls login() again, which opens a new dialog if the device
     * is still offline. Close only dismisses.
     */
    private void showNetworkDialog(){
        dialogNetwork = NetworkUtil.INSTANCE.networkDialog(mContext);
        // Submit button
        final View btnSubmit = dialogNetwork.findViewById(R.id.btRetry);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialogNetwork.dismiss();
                login();
            }
        });

        View btClose = dialogNetwork.findViewById(R.id.btClose);
        btClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogNetwork.dismiss();
            }
        });

        dialogNetwork.show();
    }

    private void login() {
        boolean connect= NetworkUtil.INSTANCE.isConnected(mContext);
        if(connect){
            String toket=TipApplication.getTipApplication().userService.getCurrentToken();
            // Without a token, login() calls setToken(false) and shows a short toast. This method
            // does not retry, so navigation happens only on a later tap that finds a token.
            if(toket!=null) {
                mSharedPreferences.putBoolean("KEY_IS_FIRST_LAUNCH",false);
                gotoLoginWindow(mContext);
                finish();
            }else{
                TipApplication.getTipApplication().userService.setToken(false);


                Toast.makeText(mContext,"در حال اتصال ...",Toast.LENGTH_SHORT).show();

            }

        }else{
            showNetworkDialog();
        }

    }


	@SuppressWarnings("unchecked")
	private void initController() {
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        btnExploreCities.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With three pages, index 2 is the last. There the button runs login(); on pages 0
                // and 1 it scrolls smoothly to the next page.
                if(pager.getCurrentItem()==(MAX_PAGE_SLIDER-1)){
                    login();
                }else{
                    pager.setCurrentItem(pager.getCurrentItem()+1,true);
                }
            }
        });

        SlidePagerAdapter slidePagerAdapter = new SlidePagerAdapter(getSupportFragmentManager());
        slidePagerAdapter.addAll(Arrays.asList(IMAGES_SLIDER),Arrays.asList(STRING_SLIDER),Arrays.asList(STRING_TEXT_SLIDER));

        pager.setAdapter(slidePagerAdapter);
		// Always starts on the first page, including when the activity is recreated.
		pager.setCurrentItem(0);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // On the last page, llBottom slides down 200 px and the indicator slides down 150
                // px, and btnExploreCities appears. Any other page restores both offsets to 0 and
                // hides the button with INVISIBLE, so it keeps its layout space.
                if ((i) == (MAX_PAGE_SLIDER - 1)) {
                    llBottom.animate().translationY(200);
                    mPageIndicator.animate().translationY(150);
                    btnExploreCities.setVisibility(View.VISIBLE);
                } else {
                    llBottom.animate().translationY(0);
                    mPageIndicator.animate().translationY(0);
                    btnExploreCities.setVisibility(View.INVISIBLE);
                }


            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });



        // The indicator is attached after the adapter is set, so it sees the full page count.
        mPageIndicator.setViewPager(pager);
		mPageIndicator.setIndicatorType(PageIndicator.IndicatorType.CIRCLE);

	}
	
	/**
	 * ctx is cast to Activity for the transition override, so it must be an Activity context. The
	 * intent carries WINDOW_TYPE=REGISTER and NEED_GO_HOME=true as extras.
	 */
	public static void gotoLoginWindow(Context ctx){        
    	Intent intent = new Intent(ctx, LoginActivity.class);
    	intent.putExtra("WINDOW_TYPE", "REGISTER");
		intent.putExtra("NEED_GO_HOME", true);
    	ctx.startActivity(intent);
    	((Activity)ctx).overridePendingTransition(R.anim.activity_enter_up, R.anim.activity_exit_up);   	
    }
	
	/**
	 * Like gotoLoginWindow, this needs an Activity context; it opens HomeActivity with the
	 * back-style enter and exit animations.
	 */
	public static void gotoHomeWindow(Context ctx){
    	Intent intent = new Intent(ctx, HomeActivity.class);
    	ctx.startActivity(intent);
    	((Activity)ctx).overridePendingTransition(R.anim.activity_enter_back, R.anim.activity_exit_back);
    }
}
