/*
 * Shows the user's sign-in result: title, percent beaten, days signed, words read and up to three
 * ranked users. SignResultUtil posts results as messages on mUiHandler. A GET_SIGN_RESULT_MSG
 * result redraws with the nickname animation, and a GET_SIGN_RESULT_MSG_CACHE result redraws
 * without it. Sharing opens a share board and builds text from the stored signResult. For every
 * platform except Sina it also attaches a screenshot of the share view. Tapping the close icon or
 * the background closes the screen with a fade.
 */
package com.ralnelin.jimihua.activity;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.been.SignResult;
import com.ralnelin.jimihua.bitmap.BitmapDisplayConfig;
import com.ralnelin.jimihua.bitmap.FinalBitmap;
import com.ralnelin.jimihua.fastview.ViewInject;
import com.ralnelin.jimihua.logic.SignResultUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class SignActivity extends BaseActivity implements View.OnClickListener
{

	@ViewInject(click = "onClick", id = R.id.iv_close)
	private ImageView closeIv;// 返回

	@ViewInject(click = "onClick", id = R.id.rl_mainView)
	private RelativeLayout mainViewRl;

	@ViewInject(id = R.id.iv_user1)
	private ImageView user1Iv;

	@ViewInject(id = R.id.tv_user1, visibility = View.GONE)
	private TextView user1Tv;

	@ViewInject(id = R.id.iv_user2)
	private ImageView user2Iv;

	@ViewInject(id = R.id.tv_user2, visibility = View.GONE)
	private TextView user2Tv;

	@ViewInject(id = R.id.iv_user3)
	private ImageView user3Iv;

	@ViewInject(id = R.id.tv_user3, visibility = View.GONE)
	private TextView user3Tv;

	@ViewInject(id = R.id.tv_sign_ranking)
	private TextView signRankingTv;// 排名百分比

	@ViewInject(id = R.id.tv_day)
	private TextView dayTv;// 签到天数

	@ViewInject(id = R.id.tv_sign_nick)
	private TextView signNickTv;// 称号

	@ViewInject(id = R.id.tv_word_count)
	private TextView wordCountTv;// 阅读的字数

	@ViewInject(click = "onClick", id = R.id.rl_share)
	private RelativeLayout shareRl;// 分享

	@ViewInject(click = "onClick", id = R.id.rl_shareCache)
	private RelativeLayout shareCacheRl;// 其实是分享的视图
	@ViewInject(id = R.id.tv_sign_rank)
	private TextView signRankTv;// 击败百分比数字

	private FinalBitmap fb;

	private BitmapDisplayConfig bitmapDisplayConfig;

	private SignResultUtil signResultUtil;

	private SignResult signResult;

	private Animation user1Animation;

	private ImageView[] userIvs;
	private TextView[] userNickTvs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sign);
		init();
	}

	private void init() {
		// Scales x from 0 to 1 with y fixed at 1, pivoting on the left edge, so each nickname
		// grows from left to right over 600 ms. setFillAfter keeps the final, full-width state.
		user1Animation = new ScaleAnimation(0, 1, 1, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		user1Animation.setInterpolator(new LinearInterpolator());
		user1Animation.setFillAfter(true);
		user1Animation.setDuration(600);
		fb = FinalBitmap.create(this);
		bitmapDisplayConfig = new BitmapDisplayConfig();
		bitmapDisplayConfig.setAnimation(null);
		bitmapDisplayConfig.setAnimationType(1);
		// The default avatar is shown both while an image loads and when loading fails.
		bitmapDisplayConfig.setLoadingBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.user_default));
		bitmapDisplayConfig.setLoadfailBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.user_default));
		// Slot i of these arrays receives rank entry i in refreshUI.
		userIvs = new ImageView[] { user1Iv, user2Iv, user3Iv };
		userNickTvs = new TextView[] { user1Tv, user2Tv, user3Tv };
		requestData();
	}

	private void requestData() {
		signResultUtil = new SignResultUtil(mUiHandler);
		signResultUtil.execute();
	}

	private void refreshUI(boolean showAnimation) {
		if (signResult != null) {
			signNickTv.setText(signResult.title);// 称号
			signRankingTv.setText(String.format(getString(R.string.sign_ranking), signResult.percent));// 击败百分比
			dayTv.setText(signResult.signDay);// 签到天数
			wordCountTv.setText(signResult.wordCount);// 阅读的字数
			if (signResult.rank != null && !signResult.rank.isEmpty()) {
				// Rank entry i fills avatar slot i and nickname slot i, in list order.
				for (int i = 0; i < signResult.rank.size(); i++) {
					fb.displayRound(userIvs[i], signResult.rank.get(i).faceImg, bitmapDisplayConfig, true);
					userNickTvs[i].setText(signResult.rank.get(i).nickName);
				}
			}
			// The nickname labels start GONE and are only made visible here. A cached result fills
			// their text but leaves them hidden until a result with animation arrives.
			if (showAnimation) {
				for (int i = 0; i < userNickTvs.length; i++) {
					userNickTvs[i].setVisibility(View.VISIBLE);
					userNickTvs[i].startAnimation(user1Animation);
				}
			}
			numberAnimation();
		}
	}

	private Bitmap screenShot(View view) {
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		// The copy is taken while the drawing cache is still enabled, before it is switched off on
		// the next line.
		Bitmap bm = Bitmap.createBitmap(view.getDrawingCache());
		view.setDrawingCacheEnabled(false);
		return bm;
	}

	public void shareSigned() {
		// Without a loaded result the board does not open, since shareContent reads signResult's
		// fields.
		if (signResult != null) {
			new ShareAction(SignActivity.this).setDisplayList(SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
					.setShareboardclickCallback(shareBoardlistener).open();
		}
	}

	private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {
		@Override
		public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
			shareContent(share_media);
		}
	};

	public void shareContent(SHARE_MEDIA share_media) {
		String shareTitle = String.format(getString(R.string.sign_share_title), signResult.percent);
		String shareContent = String.format(getString(R.string.sign_share_content), signResult.signDay, signResult.wordCount, signResult.percent, signResult.title);
		ShareAction shareAction = new ShareAction(this).setPlatform(share_media).withTitle(shareTitle).withText(shareContent)
				.withTargetUrl(signResult.shareUrl);
		if (share_media != SHARE_MEDIA.SINA) {// 新浪分享不附带截图
			// The screenshot is of shareCacheRl, the view laid out for sharing.
			UMImage image = new UMImage(this, screenShot(shareCacheRl));
			shareAction.withMedia(image);
		}
		shareAction.share();
	}

	public void numberAnimation() {
		ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
		valueAnimator.setDuration(1000);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float ratio = (Float) animation.getAnimatedValue();
				// Counts the percent up from 0 over one second. With percent "85", ratio 0.5 gives
				// 42 and shows "42", and ratio 0.05 gives 4, padded to "04".
				signRankTv.setText(String.format("%02d", (int) (Integer.parseInt(signResult.percent) * ratio)));
			}
		});
		valueAnimator.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_close:
			this.onBackPressed();
			break;
		// Tapping the background closes the screen, just like the close icon.
		case R.id.rl_mainView:
			this.onBackPressed();
			break;
		case R.id.rl_share:// 分享
			shareSigned();
			break;
		default:
			break;
		}
	}

	@Override
	public void handleUiMessage(Message msg) {
		switch (msg.what) {
		case SignResultUtil.GET_SIGN_RESULT_MSG:
			// A null result is ignored and leaves the current display as it is.
			if (msg.obj != null) {
				signResult = (SignResult) msg.obj;
				refreshUI(true);
			}
			break;
		case SignResultUtil.GET_SIGN_RESULT_MSG_CACHE:
			if (msg.obj != null) {
				signResult = (SignResult) msg.obj;
				refreshUI(false);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.alpha_transparent_in, R.anim.alpha_transparent_out);
	}
}
