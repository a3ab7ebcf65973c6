/*
 * Base activity that wires Umeng analytics, push, social sharing and swipe-back into every
 * subclass. onCreate starts push and the swipe-back helper, and onResume and onPause report page
 * start and end under the subclass's getPageName. onDestroy saves the shared image cache. share
 * registers the platform handlers once per process, then sets content for each platform and opens
 * the share panel. onActivityResult forwards SSO results back to the controller's handlers.
 */
package com.lordelor.lordelor.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import cn.trinea.android.common.service.impl.ImageSDCardCache;
import cn.trinea.android.common.util.CacheManager;

import com.lordelor.lordelor.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.Utils;
import me.imid.swipebacklayout.lib.app.SwipeBackActivityBase;
import me.imid.swipebacklayout.lib.app.SwipeBackActivityHelper;

public abstract class UmengBaseActivity extends ActionBarActivity
        implements SwipeBackActivityBase {

    /**
     * Static, so the platform handlers are registered only on the first share call in the process,
     * using that activity as their context.
     */
    private static boolean isInitilized = false;
    protected static final ImageSDCardCache IMAGE_SD_CACHE = CacheManager
            .getImageSDCardCache();
	protected final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
    /**
     * Created in onCreate. findViewById, getSwipeBackLayout and onPostCreate depend on it, so they
     * must not run before onCreate.
     */
    SwipeBackActivityHelper swipeBackHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushAgent.getInstance(this).onAppStart();

        swipeBackHelper = new SwipeBackActivityHelper(this);
        swipeBackHelper.onActivityCreate();
        // Only a swipe from the left edge closes the activity.
        getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same page name, so getPageName must return
        // the same value both times.
        MobclickAgent.onPageStart ( getPageName() ); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    protected void onDestroy() {
        // The image cache is static across activities and is saved to the database under
        // "LORDELOR" each time any subclass is destroyed.
        IMAGE_SD_CACHE.saveDataToDb(this, "LORDELOR");
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Passing 0 gives no enter animation, while the closing activity slides out to the right.
        finish();
        overridePendingTransition(0, android.R.anim.slide_out_right);
    }



    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getPageName());
        MobclickAgent.onPause(this);
    }

    public abstract String getPageName();

    /**
     * Same fade as GeneralFragment's version, applied to this activity's own loading layout.
     */
    protected void fadeoutLoadingLayout() {
        if (findViewById(R.id.layout_general_loading).getVisibility() != View.GONE) {
            Animation animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setDuration(1000);
            findViewById(R.id.layout_general_loading).setAnimation(
                    animation);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    findViewById(R.id.layout_general_loading)
                            .setVisibility(View.GONE);
                }
            });
        }
    }

    protected boolean checkShare( String setShareTitle, String setShareLinkURL){
        // Rejects an empty title or link. Either argument being null throws NullPointerException.
        if(setShareTitle.equals("")||setShareLinkURL.equals(""))
            return false;
        return true;
    }

    protected void share(final Activity setActivity, final String setShareTitle, final String setShareContenet,
                         final String setShareImageURL, final String setShareLinkURL) {
        if(!isInitilized){
            isInitilized = true;
            //微信
            UMWXHandler wxHandler = new UMWXHandler(setActivity,"WX_APP_ID_PLACEHOLDER");
            wxHandler.addToSocialSDK();
            // 支持微信朋友圈
            UMWXHandler wxCircleHandler = new UMWXHandler(setActivity,"WX_APP_ID_PLACEHOLDER");
            wxCircleHandler.setToCircle(true);
            wxCircleHandler.addToSocialSDK();

            //QQ
            UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(setActivity,"QQ_APP_ID_PLACEHOLDER",
                    "QQ_APP_KEY_PLACEHOLDER");
            qqSsoHandler.addToSocialSDK();
            //QQ空间
            QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(setActivity,"QQ_APP_ID_PLACEHOLDER",
                    "QQ_APP_KEY_PLACEHOLDER");
            qZoneSsoHandler.addToSocialSDK();
            // Sina is handled by SSO through the controller's config, which onActivityResult later
            // queries by request code.
            mController.getConfig().setSsoHandler(new SinaSsoHandler());
        }
        // The plain share text is the title and the link joined by a space.
        String shareContent = setShareTitle + " " + setShareLinkURL;
        UMImage thumbImage = new UMImage(setActivity, setShareImageURL);
        mController.setShareContent(shareContent);
        mController.setShareMedia(thumbImage);
        WeiXinShareContent weixinContent = new WeiXinShareContent();
        weixinContent.setShareContent(shareContent);
        weixinContent.setTitle(setShareTitle);
        weixinContent.setTargetUrl(setShareLinkURL);
        weixinContent.setShareImage(thumbImage);
        // Each platform gets its own content object with the same text, image and link, and each
        // object is passed to setShareMedia in turn.
        mController.setShareMedia(weixinContent);
        CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.setShareContent(shareContent);
        circleMedia.setTitle(setShareTitle);
        circleMedia.setShareImage(thumbImage);
        circleMedia.setTargetUrl(setShareLinkURL);
        mController.setShareMedia(circleMedia);

        QQShareContent qqShareContent = new QQShareContent();
        qqShareContent.setShareContent(shareContent);
        qqShareContent.setTitle(setShareTitle);
        qqShareContent.setShareImage(thumbImage);
        qqShareContent.setTargetUrl(setShareLinkURL);
        mController.setShareMedia(qqShareContent);

        QZoneShareContent qzone = new QZoneShareContent();
        qzone.setShareContent(shareContent);
        qzone.setTargetUrl(setShareLinkURL);
        qzone.setTitle(setShareTitle);
        qzone.setShareImage(thumbImage);
        mController.setShareMedia(qzone);

        mController.openShare(setActivity, false);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
		/**使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ;
		if(ssoHandler != null){
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        swipeBackHelper.onPostCreate();
    }

    @Override
    public View findViewById(int id) {
        // Falls back to the helper's lookup for views that super.findViewById does not find.
        View v = super.findViewById(id);
        if (v == null) {
            return swipeBackHelper.findViewById(id);
        }
        return v;
    }

    @Override
    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackHelper.getSwipeBackLayout();
    }

    @Override
    public void setSwipeBackEnable(boolean enable) {
        getSwipeBackLayout().setEnableGesture(enable);
    }

    /**
     * Scroll out contentView and finish the activity
     */
    @Override
    public void scrollToFinishActivity() {
        // Making the window translucent lets the previous activity show while this one slides
        // away.
        Utils.convertActivityToTranslucent(this);
        getSwipeBackLayout().scrollToFinishActivity();
    }
}
