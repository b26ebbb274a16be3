/*
 * Animates a search screen: a looping pulse of rings, triangles and diagonal lines while waiting,
 * then a burst that scatters six result bubbles around the centre. The constructor injects the
 * annotated views and registers a layout listener that records the module size, centre, length
 * range and radius range, which initRectF and the bubble animations read later. startRingAnimatiom
 * runs the waiting loop. The first showFinded stops it, hides the waiting views and plays the
 * diffuse animation; later calls play the contraction animation, whose onAnimationEnd starts the
 * diffuse one again.
 */
package com.ralnelin.jimihua.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.been.Finded;
import com.ralnelin.jimihua.bitmap.BitmapDisplayConfig;
import com.ralnelin.jimihua.bitmap.FinalBitmap;
import com.ralnelin.jimihua.fastview.FinalActivity;
import com.ralnelin.jimihua.fastview.ViewInject;
import com.ralnelin.jimihua.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 动画控制 类
 */

public class FindControlView implements Animator.AnimatorListener {

	/**
	 * Durations are in milliseconds, as ValueAnimator.setDuration takes them.
	 */
	private final int ANIMATION_DURATION_RING = 2000;// 外环动画时间
	private final int ANIMATION_DURATION_LINE = 3000;// 线条动画时间
	private final int ANIMATION_DURATION_FIND = 400;// 发现界面动画时间
	private final float end = 1;// 缩放终值
	/**
	 * Added on top of 1 by the ring pulse: the inner ring peaks at 0.3 × 0.5 + 1 = 1.15 and the
	 * outer at 0.3 × 0.8 + 1 = 1.24.
	 */
	private final float scale = 0.3f;// 缩放比例

	private Activity activity;
	private View mainView;// 主view

	/**
	 * ViewInject fields are filled by FinalActivity.initInjectedView in the constructor, before
	 * init reads any of them.
	 */
	@ViewInject(id = R.id.rl_find)
	private FrameLayout findRl;// 发现列表

	@ViewInject(id = R.id.rl_before)
	private RelativeLayout beforeRl;// 等待搜索

	@ViewInject(id = R.id.tv_inspiration)
	private TextView inspirationTv;// 搜索灵感
	@ViewInject(id = R.id.tv_bomb)
	private TextView bombTv;
	@ViewInject(id = R.id.rl_inner_ring_shade)
	private RelativeLayout innerRingShadeRl;// 内环阴影 父布局
	@ViewInject(id = R.id.view_inner_ring)
	private View innerRingView;// 内环

	@ViewInject(id = R.id.view_outer_ring)
	private View outerRingView;// 外环

	@ViewInject(id = R.id.view_line_left)
	private View lineLeftView;
	@ViewInject(id = R.id.view_line_left_shape)
	private View lineLeftShadeView;

	@ViewInject(id = R.id.view_line_right)
	private View lineRightView;
	@ViewInject(id = R.id.view_line_right_shape)
	private View lineRightShadeView;

	private ValueAnimator ringValueAnimator;
	private ValueAnimator lineValueAnimator;

	private ValueAnimator diffuseValueAnimation;// 扩散动画
	private ValueAnimator contractionValueAnimation;// 收缩 动画

	/**
	 * Stays hidden until the first showFinded makes it visible.
	 */
	@ViewInject(id = R.id.ll_again, visibility = View.INVISIBLE)
	private LinearLayout againLl;// 再找一本

	@ViewInject(id = R.id.iv_triangle_left)
	private ImageView triangleLeftIv;// 左边三角

	@ViewInject(id = R.id.iv_triangle_right)
	private ImageView triangleRightIv;// 右边三角

	private int screenWidth;// 屏幕宽度
	private int screenHeight;// 屏幕高度

	private int moduleWidth;// 模块宽
	private int moduleHeight;// 模块高

	/**
	 * Full offsets each view reaches when the result burst is fully spread; set in
	 * initFindAnimation from measured layout positions.
	 */
	private PointF againDistance = new PointF();// 再找一本移动距离
	private PointF lineLeftDistance = new PointF();// 左边线条移动距离
	private PointF lineRightDistance = new PointF();// 右边线条移动距离
	private PointF triangleRightDistance = new PointF();// 右边三角移动距离
	private PointF triangleLeftDistance = new PointF();// 左边三角移动距离

	/**
	 * Bubbles may not touch this corner area, which holds the again row once it has moved;
	 * outOfScreen rejects any rectangle touching it.
	 */
	private RectF againRectF;// 再找一本区域范围

	/**
	 * Read from dimen resources in initBeforeAnimation.
	 */
	private float scaleLine;// 线条移动距离
	private float translation;// 三角 移动距离

	private List<Finded> list;

	/**
	 * 6 × 60 = 360, so each bubble index gets its own 60° sector of the circle.
	 */
	private final int count = 6;// 随机球个数
	private final int angleScope = 60;// 角度范围
	/**
	 * One entry per bubble index, rewritten on each initRectF.
	 */
	private int[] angle;// 角度
	private int[] lenght;// 长短
	private int[] radiuses;// 半径

	/**
	 * Set by the layout listener in init from the width of beforeRl.
	 */
	private int lenghtMax;// 长短 最大
	private int lenghtMin;// 长短 最小
	private int radius;// 半径

	private int radiusMax;// 半径 最大
	private int radiusMin;// 半径 最小

	private int centreX;// 中心 x
	private int centreY;// 中心 y

	private FinalBitmap fb;
	private BitmapDisplayConfig bitmapDisplayConfig;

	public FindControlView(Activity activity, View mainView) {
		this.activity = activity;
		this.mainView = mainView;
		FinalActivity.initInjectedView(this, mainView);
		init();
	}

	private void init() {
		// The listener is never removed, so these values are recomputed on every layout pass;
		// before the first pass they are all 0.
		beforeRl.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				moduleWidth = beforeRl.getWidth();
				moduleHeight = beforeRl.getHeight();
				centreX = moduleWidth / 2;
				centreY = moduleHeight / 2;

				// Example: a module 1080 wide gives bubble distances from the centre between 270
				// and 540.
				lenghtMax = moduleWidth / 2;
				lenghtMin = moduleWidth / 4;

				// Integer division runs first: width 1080 gives 108 × 2 = 216 as the maximum
				// radius and 108 as the minimum.
				radiusMax = moduleWidth / 10 * 2;
				radiusMin = moduleWidth / 10 * 1;

				// Half the inner ring width; bubbles start and end at this size so they seem to
				// come out of the ring.
				radius = innerRingView.getWidth() / 2;

			}
		});

		// Avatar loader; the loading and failure placeholders are both user_default.
		fb = FinalBitmap.create(activity);
		bitmapDisplayConfig = new BitmapDisplayConfig();
		bitmapDisplayConfig.setAnimation(null);
		bitmapDisplayConfig.setAnimationType(BitmapDisplayConfig.ANIMATION_TYPE_FADE_IN);
		bitmapDisplayConfig.setLoadingBitmap(BitmapFactory.decodeResource(activity.getResources(),
				R.drawable.user_default));
		bitmapDisplayConfig.setLoadfailBitmap(BitmapFactory.decodeResource(activity.getResources(),
				R.drawable.user_default));
	}

	/**
	 * 初始化 动画 所需数据-------------------------------------------
	 */
	private void initBeforeAnimation() {

		translation = activity.getResources().getDimension(R.dimen.dp_10);
		scaleLine = activity.getResources().getDimension(R.dimen.dp_50);

		// The lines are tilted 45°, so moving them by equal x and y slides them along their own
		// diagonal.
		lineLeftView.setRotation(45);
		lineLeftShadeView.setRotation(45);
		lineRightView.setRotation(45);
		lineRightShadeView.setRotation(45);

		LogUtils.info("FindView-->initAnimation");
		// Runs 0→1 over 2000 ms and repeats, driving the rings and triangles together.
		ringValueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
		ringValueAnimator.setDuration(ANIMATION_DURATION_RING);
		ringValueAnimator.setRepeatCount(Integer.MAX_VALUE);
		ringValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (float) animation.getAnimatedValue();
				LogUtils.info("value-->" + value);
				// The inner ring grows until the halfway point and shrinks back after it; at 0.75
				// the scale is 0.3 × 0.25 + 1 = 1.075.
				if (value <= 0.5f) {
					scaleView(innerRingView, scale * value + 1);
				} else {
					scaleView(innerRingView, scale * (1 - value) + 1);
				}

				float ratio = 0.8f;
				if (value <= ratio) {
					scaleView(outerRingView, scale * value + 1);
				} else {
					// 0.8--->1 时缩回原大小
					scaleView(outerRingView, scale * (1 - value) * 4 + 1);
				}

				// 0-->1
				if (value <= 0.5f) {
					// The triangles move apart along the diagonal by up to translation / 2 at
					// value 0.5, then come back: left toward the top-left, right toward the
					// bottom-right.
					translationView(triangleLeftIv, -translation * value);
				} else {
					translationView(triangleLeftIv, -translation * (1 - value));
				}
				// 0-->1
				if (value <= 0.5f) {
					translationView(triangleRightIv, translation * value);
				} else {
					translationView(triangleRightIv, translation * (1 - value));
				}

			}
		});

		// Repeats every 3000 ms, independent of the ring animator.
		lineValueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
		lineValueAnimator.setDuration(ANIMATION_DURATION_LINE);
		lineValueAnimator.setRepeatCount(Integer.MAX_VALUE);
		lineValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (float) animation.getAnimatedValue();

				// 0-->1
				translationView(lineLeftView, -scaleLine * value);
				// Each line slides from 0 to scaleLine over one cycle, widening from scaleX 0 to 1
				// in the first quarter and narrowing in the last; between 0.25 and 0.75 scaleX is
				// not set.
				if (value < 0.25f) {
					lineLeftView.setScaleX(value * 4);
				} else if (value > 0.75f) {
					// Example: at 0.9 the width is (1 − 0.9) × 4 = 0.4 of its size.
					lineLeftView.setScaleX((1 - value) * 4);
				}

				// 0-->1
				translationView(lineRightView, scaleLine * value);
				if (value < 0.25f) {
					lineRightView.setScaleX(value * 4);
				} else if (value > 0.75f) {
					lineRightView.setScaleX((1 - value) * 4);
				}

			}
		});

	}

	/**
	 * 初始化 动画 所需数据-------------------------------------------
	 */
	private void initFindAnimation() {
		// 再找范围
		againDistance.x = moduleWidth - triangleRightIv.getMeasuredWidth() * 2 - againLl.getMeasuredWidth()
				- againLl.getLeft();
		// Like x above, this is the shift that puts the again row's bottom edge two triangle
		// heights above the module's bottom edge.
		againDistance.y = moduleHeight - triangleRightIv.getMeasuredHeight() * 2 - againLl.getMeasuredHeight()
				- againLl.getTop();

		// Spans from the again row's final top-left corner to the module's bottom-right corner.
		againRectF = new RectF(againDistance.x + againLl.getLeft(), againDistance.y + againLl.getTop(), moduleWidth,
				moduleHeight);

		triangleLeftDistance.x = triangleLeftIv.getLeft() - triangleLeftIv.getMeasuredWidth();
		triangleLeftDistance.y = triangleLeftIv.getTop() - triangleLeftIv.getMeasuredHeight();

		triangleRightDistance.x = moduleWidth - triangleRightIv.getMeasuredWidth() * 2 - triangleRightIv.getLeft();
		triangleRightDistance.y = moduleHeight - triangleRightIv.getMeasuredHeight() * 2 - triangleRightIv.getTop();

		// 获取左边线条移动距离
		lineLeftDistance.x = lineLeftView.getLeft() - lineLeftView.getWidth();
		// Only the x part of each line distance is used; translationView then applies it to both
		// axes.
		lineLeftDistance.y = lineLeftView.getTop() - lineLeftView.getHeight();

		// 获取右边边线条移动距离
		lineRightDistance.x = moduleWidth - lineRightView.getWidth() - lineRightView.getLeft();
		lineRightDistance.y = moduleHeight - lineRightView.getHeight() - lineRightView.getTop();

		// One 400 ms pass from 0 to 1, not repeated.
		diffuseValueAnimation = ValueAnimator.ofFloat(0.0f, 1.0f);
		diffuseValueAnimation.setDuration(ANIMATION_DURATION_FIND);
		diffuseValueAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (float) animation.getAnimatedValue();
				LogUtils.info("diffuseValueAnimation value-->" + value);
				translationView(againLl, againDistance, value);// 再找一本

				// Lines and triangles finish their move at value 0.5, where value × 2 reaches 1,
				// and are not updated after that. The again row moves for the whole 400 ms.
				if (value <= 0.5f) {
					translationView(lineLeftView, -lineLeftDistance.x * value * 2);
					translationView(lineRightView, lineRightDistance.x * value * 2);

					translationView(triangleLeftIv, triangleRightDistance, -value * 2);
					translationView(triangleRightIv, triangleLeftDistance, value * 2);

				}

			}
		});

		// Runs from 1 to 0, so every view starts fully spread and returns to rest. Registering
		// this class as listener lets onAnimationEnd chain into the diffuse animation.
		contractionValueAnimation = ValueAnimator.ofFloat(1.0f, 0.0f);
		contractionValueAnimation.setDuration(ANIMATION_DURATION_FIND);
		contractionValueAnimation.addListener(this);
		contractionValueAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (float) animation.getAnimatedValue();
				LogUtils.info("contractionValueAnimation value-->" + value);
				translationView(againLl, againDistance, value);// 再找一本

				// Mirrors the diffuse timing: (value − 0.5) × 2 maps 1 to 1 and 0.5 to 0, so lines
				// and triangles are back at rest halfway through.
				if (value >= 0.5f) {
					translationView(lineLeftView, -lineLeftDistance.x * (value - 0.5f) * 2);
					translationView(lineRightView, lineRightDistance.x * (value - 0.5f) * 2);

					translationView(triangleLeftIv, triangleRightDistance, -(value - 0.5f) * 2);
					translationView(triangleRightIv, triangleLeftDistance, (value - 0.5f) * 2);

				}

			}
		});

	}

	/**
	 * 等比缩放 x 和 y
	 * 
	 * @param view
	 * @param scale
	 *            缩放值
	 */
	private void scaleView(View view, float scale) {
		view.setScaleX(scale);
		view.setScaleY(scale);
	}

	/**
	 * 缩放 x 和 y
	 * 
	 * @param view
	 * @param x
	 *            缩放 x
	 * @param y
	 *            缩放y
	 */
	private void scaleView(View view, float x, float y) {
		view.setScaleX(x);
		view.setScaleY(y);
	}

	/**
	 * 移动 x 和 y 相同距离
	 * 
	 * @param view
	 * @param translation
	 *            移动距离
	 */
	private void translationView(View view, float translation) {
		// Equal x and y offsets move the view along the 45° diagonal.
		view.setTranslationX(translation);
		view.setTranslationY(translation);
	}

	/**
	 * 移动 x 和 y
	 * 
	 * @param view
	 * @param x
	 *            移动 x
	 * @param y
	 *            移动y
	 */
	private void translationView(View view, float x, float y) {
		view.setTranslationX(x);
		view.setTranslationY(y);
	}

	/**
	 * 移动
	 * 
	 * @param view
	 * @param distance
	 *            总距离
	 * @param value
	 *            移动百分比
	 */
	private void translationView(View view, PointF distance, float value) {
		// Value is the fraction of the full offset: 0.5 moves the view half of distance on each
		// axis.
		view.setTranslationX(distance.x * value);
		view.setTranslationY(distance.y * value);

	}

	/**
	 * 搜索动画开始
	 */
	public void startRingAnimatiom() {

		// Acts only while the waiting screen's shade is visible; after showFinded hides it, this
		// call does nothing. The animators are built once, on first use.
		if (innerRingShadeRl.getVisibility() == View.VISIBLE) {
			if (ringValueAnimator == null || lineValueAnimator == null) {
				initBeforeAnimation();
			}

			ringValueAnimator.start();
			lineValueAnimator.start();
		}

	}

	/**
	 * 搜索动画结束
	 */
	public void stopRingAnimatiom() {
		// Either animator may still be null if the waiting loop never started.
		if (ringValueAnimator != null) {
			ringValueAnimator.cancel();
		}

		if (lineValueAnimator != null) {
			lineValueAnimator.cancel();
		}

		resetView();
	}

	private void resetView() {
		// The line animator may stop at a partial width, so widths go back to full. Translations
		// are not reset here.
		lineLeftView.setScaleX(1);
		lineRightView.setScaleX(1);
	}

	/**
	 * 显示 搜索结果
	 */
	public void showFinded(List<Finded> list) {
		// Kept for createView, which reads entries by the same index as rectFList.
		this.list = list;
		if (innerRingShadeRl.getVisibility() == View.VISIBLE) {
			stopRingAnimatiom();
			// 隐藏等待搜索界面，显示扩散界面
			againLl.setVisibility(View.VISIBLE);// 显示：再找一本
			innerRingShadeRl.setVisibility(View.INVISIBLE);// 隐藏阴影 父布局
			innerRingView.setVisibility(View.INVISIBLE);// 隐藏内环
			outerRingView.setVisibility(View.INVISIBLE);// 隐藏外环

			inspirationTv.setVisibility(View.INVISIBLE);
			bombTv.setVisibility(View.INVISIBLE);
			lineLeftShadeView.setVisibility(View.INVISIBLE);
			lineRightShadeView.setVisibility(View.INVISIBLE);

			startFindedDiffuseAnimation();// 开始 扩散 动画

		} else {// 从搜索结果 搜索
			// The shade is already hidden, so results are on screen: collapse them first; the
			// diffuse animation follows from onAnimationEnd.
			startFindedAnimation();// 开始 收缩 动画 加上扩散

		}

	}

	/**
	 * 
	 * 是否在执行动画
	 */
	public boolean animationIsRunning() {
		// False until initFindAnimation has created both animators.
		if (contractionValueAnimation != null && diffuseValueAnimation != null) {
			return contractionValueAnimation.isRunning() || diffuseValueAnimation.isRunning();
		}
		return false;
	}

	/**
	 * 初始化 view
	 */
	public boolean initRectF() {
		// Rebuilds rectFList from scratch and returns true only if all six bubbles were placed
		// within 1000 candidates.
		rectFList.clear();

		angle = new int[count];
		lenght = new int[count];
		radiuses = new int[count];

		// this.count stays the target of 6, and this counts candidates tried.
		int tries = 0;

		long millis = System.currentTimeMillis();
		boolean add;// 是否添加成功
		int addCount = 0;// 添加成功下标
		do {

			tries++;
			// 随机角度，每个下标占一段角度范围
			angle[addCount] = random.nextInt(angleScope) + addCount * angleScope;
			// 随机长短
			lenght[addCount] = random.nextInt(lenghtMax - lenghtMin) + lenghtMin;
			// 随机半径
			radiuses[addCount] = random.nextInt(radiusMax - radiusMin) + radiusMin;
			RectF rectF = new RectF();
			// 随机矩形位置范围
			float top = (float) (Math.sin(Math.toRadians(angle[addCount])) * lenght[addCount]) + centreY;
			float left = (float) (Math.cos(Math.toRadians(angle[addCount])) * lenght[addCount]) + centreX;

			// A square of side 2 × radius centred on that point.
			rectF.set(left - radiuses[addCount], top - radiuses[addCount], left + radiuses[addCount], top
					+ radiuses[addCount]);
			// 不在屏幕外 且 不和现有的相交 才添加
			if (!outOfScreen(rectF)) {// 在屏幕

				// A candidate is kept only if it overlaps no bubble already accepted.
				add = true;
				for (int i = 0; i < rectFList.size(); i++) {
					if (contains(rectF, rectFList.get(i))) {
						add = false;
						break;
					}
				}

				if (add) {
					rectFList.add(rectF);
					++addCount;
				}

			}
			// 添加够个数 或 循环次数达到上限 时结束
		} while (addCount < this.count && tries < 1000);

		LogUtils.info(" ", "count-->" + tries + "  millis-->" + (System.currentTimeMillis() - millis));
		// A shortfall means fewer than six were placed; startInAnimation then calls this again.
		return rectFList.size() == this.count;
	}

	/**
	 * 添加的 View 区域 如果在屏幕外 或 与再找一本区域相交 返回 true
	 * 
	 * @param r1
	 * @return
	 */
	public boolean outOfScreen(RectF r1) {
		// Touching an edge counts as outside, since the tests use <= and >=.
		if (r1.left <= 0 || r1.top <= 0 || r1.right >= moduleWidth || r1.bottom >= moduleHeight
				|| contains(r1, againRectF)) {
			return true;
		}
		return false;
	}

	/**
	 * 两个区域 如果 有一个的顶点在另一个范围中 返回 true
	 * 
	 * @param r1
	 * @param r2
	 * @return
	 */
	public boolean contains(RectF r1, RectF r2) {

		// True when any corner of either rectangle lies in the other; RectF.contains includes the
		// left and top edges but not the right and bottom.
		return r2.contains(r1.left, r1.top) || r2.contains(r1.right, r1.top) || r2.contains(r1.right, r1.bottom)
				|| r2.contains(r1.left, r1.bottom) || r1.contains(r2.left, r2.top) || r1.contains(r2.right, r2.top)
				|| r1.contains(r2.right, r2.bottom) || r1.contains(r2.left, r2.bottom);

	}

	/**
	 * 扩散前添加的View
	 */

	private List<RectF> rectFList = new ArrayList<RectF>();

	private Random random = new Random();

	/**
	 * Type "0" becomes a round avatar image. Any other type becomes a text bubble showing the
	 * inspiration for "1" and the novel name otherwise.
	 */
	public View createView(int i) {
		View view;
		Finded finded = list.get(i);
		if ("0".equals(finded.type)) {
			ImageView imageView = new ImageView(activity);
			fb.displayRound(imageView, finded.avatar, bitmapDisplayConfig, true);
			view = imageView;
		} else {
			TextView textView = new TextView(activity);
			textView.setPadding(20, 20, 20, 20);
			textView.setBackgroundResource(R.drawable.shape_find_view_bg);
			// Text size grows with bubble radius from 14 at radiusMin to 20 at radiusMax; a radius
			// halfway between gives 17.
			float range = (rectFList.get(i).width() / 2 - radiusMin) * 6 / (radiusMax - radiusMin) + 14;
			textView.setTextSize(range);
			textView.setText("1".equals(finded.type) ? finded.inspiration : finded.novelName);
			// 设置显示2行
			textView.setLines(2);
			// 设置超出部分用省略号
			textView.setEllipsize(TextUtils.TruncateAt.END);
			// The activity has to implement View.OnClickListener or this cast throws.
			textView.setOnClickListener((View.OnClickListener) activity);

			textView.setGravity(Gravity.CENTER);
			view = textView;
		}
		return view;
	}

	public void addView() {
		// Each child is placed by its margins at its rectangle and sized to it, in rectFList
		// order.
		findRl.removeAllViews();

		FrameLayout.LayoutParams lp;
		for (int i = 0; i < rectFList.size(); i++) {

			lp = new FrameLayout.LayoutParams((int) rectFList.get(i).width(), (int) rectFList.get(i).height());
			lp.leftMargin = (int) rectFList.get(i).left;
			lp.topMargin = (int) rectFList.get(i).top;

			findRl.addView(createView(i), lp);
		}
	}

	public void startInAnimation() {
		// 初始化 view
		while (true) {
			// Retries the whole layout until all six bubbles fit.
			if (initRectF()) {
				break;
			}
		}
		// 添加view
		addView();

		int childCount = findRl.getChildCount();// View 的个数
		RectF rectF;// 矩形
		Animation translationAnimation;// 移动效果
		ScaleAnimation scaleAnimation;// 缩小效果
		AnimationSet animationSet;
		for (int i = 0; i < childCount; i++) {
			rectF = rectFList.get(i);// 矩形
			// Each bubble starts at the ring centre and lands on its rectangle; the overshoot of 4
			// makes it pass the target and settle back.
			translationAnimation = new TranslateAnimation(centreX - rectF.centerX(), 0, centreY - rectF.centerY(), 0);
			translationAnimation.setInterpolator(new OvershootInterpolator(4));
			// Starts at radius / width of full size. Example: radius 100 and width 300 start at
			// one third, scaled about the bubble's own centre.
			scaleAnimation = new ScaleAnimation((float) radius / rectF.width(), 1, (float) radius / rectF.height(), 1,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

			// false keeps each child animation's own interpolator, so only the move overshoots.
			animationSet = new AnimationSet(false);
			animationSet.addAnimation(translationAnimation);
			animationSet.addAnimation(scaleAnimation);
			animationSet.setDuration(ANIMATION_DURATION_FIND);
			findRl.getChildAt(i).startAnimation(animationSet);

		}
	}

	public void startOutAnimation() {
		int childCount = findRl.getChildCount();// View 的个数
		RectF rectF;// 矩形
		Animation translationAnimation;// 移动效果
		ScaleAnimation scaleAnimation;// 缩小效果
		AnimationSet animationSet;
		for (int i = 0; i < childCount; i++) {
			rectF = rectFList.get(i);// 矩形
			// 移动动画 ， 内环 中心 与 view 中心 做移动 输入有移动值
			translationAnimation = new TranslateAnimation(0, centreX - rectF.centerX(), 0, centreY - rectF.centerY());
			scaleAnimation = new ScaleAnimation(1, (float) radius / rectF.width(), 1, (float) radius / rectF.height(),
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			animationSet = new AnimationSet(false);
			animationSet.addAnimation(translationAnimation);
			animationSet.addAnimation(scaleAnimation);
			animationSet.setDuration(ANIMATION_DURATION_FIND);
			// Keeps the bubbles collapsed at the centre after the animation, until the next
			// addView removes them.
			animationSet.setFillAfter(true);
			findRl.getChildAt(i).startAnimation(animationSet);
		}
	}

	private void startFindedAnimation() {
		startFindedContractionAnimation();
	}

	/**
	 * 扩散 show
	 */
	private void startFindedDiffuseAnimation() {
		// initFindAnimation builds both find animators and reads measured positions, so it needs a
		// finished layout.
		if (diffuseValueAnimation == null) {
			initFindAnimation();
		}

		// Places new bubbles before the view animators start, so both run together.
		startInAnimation();

		diffuseValueAnimation.start();

	}

	/**
	 * 收缩 hide
	 */
	private void startFindedContractionAnimation() {
		if (contractionValueAnimation == null) {
			initFindAnimation();
		}

		startOutAnimation();

		contractionValueAnimation.start();

	}

	@Override
	public void onAnimationStart(Animator animation) {
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		// Only the end of the contraction animation starts a new diffuse pass. Android also calls
		// onAnimationEnd after cancel, so a cancelled contraction still leads to a diffuse.
		if (animation == contractionValueAnimation) {
			startFindedDiffuseAnimation();
		}
	}

	@Override
	public void onAnimationCancel(Animator animation) {
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}

}
