/*
 * Runs a three-page intro pager, or goes straight to MainActivity when the "viewGuide" preference
 * reads "true" and the "reView" extra was not set. Each page is a RelativeLayout holding a cropped
 * intro image and an empty overlay ImageView, and the overlays are kept in overlayViews in page
 * order. Swipes arrive through onPageSelected and dot taps through onClick, and both end in
 * selectPage. selectPage moves the disabled dot, updates currentIndex, hides the hint, comp image
 * and begin button, and posts a delayed GuideStartRunnable. playIntroAnimation reads currentIndex
 * to pick the page's overlay bitmap, then positions and fades in the border and icon views.
 */
package com.calvovo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calvovo.R;
import com.calvovo.util.AppUtil;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener {
	
	private ViewPager viewPager;
	private ViewPagerAdapter pagerAdapter;
	private List pages;
	private static final int[] introImages = { R.drawable.intro0, R.drawable.intro1, R.drawable.intro2 };
	
	private Button backButton;
	Button beginButton;
	ImageView hintImage;
	ImageView borderImage;
	ImageView iconImage;
	ImageView compImage;
	
	/**
	 * Overlay ImageView of each page, in the same order as pages, so playIntroAnimation can reach
	 * the current page's overlay by currentIndex.
	 */
	private ArrayList overlayViews = new ArrayList();

	ImageView[] dots;
	
	int currentIndex;
	
	/**
	 * True when launched with the "reView" extra set, which forces the guide to show even after it
	 * has been seen and makes the back button visible.
	 */
	boolean reviewMode = false;
	
	protected Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		this.context = this;
		
		Intent intent = getIntent();
		if (intent.hasExtra("reView")) {
			this.reviewMode = intent.getBooleanExtra("reView", false);
		}
		// Skipping the guide calls openMain before initViews, so none of the views, pages or dots
		// are set up on that path.
		if (AppUtil.getPreference(this, "viewGuide").equals("true") && !this.reviewMode) {
			openMain();
		} else {
			initViews();
		}
	}
	
	private void initViews() {
		borderImage = (ImageView) this.findViewById(R.id.border);
		
		iconImage = (ImageView) this.findViewById(R.id.icon);
		
		compImage = (ImageView) this.findViewById(R.id.comp);
		
		backButton = (Button) this.findViewById(R.id.backBtn);
		backButton.setVisibility(this.reviewMode ? View.VISIBLE : View.GONE);
		backButton.setOnClickListener(new GuideSkipClickListener(this));
		
		beginButton = (Button) this.findViewById(R.id.beginBtn);
		beginButton.setOnClickListener(new GuideDoneClickListener(this));
		
		pages = new ArrayList();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		
		for (int i = 0; i < introImages.length; i++) {
			RelativeLayout layout = new RelativeLayout(this.context);
			layout.setLayoutParams(params);
			
			ImageView image = new ImageView(this);
			image.setLayoutParams(params);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setImageResource(introImages[i]);
			layout.addView(image);
			
			ImageView overlay = new ImageView(this);
			overlay.setLayoutParams(params);
			overlay.setScaleType(ImageView.ScaleType.CENTER_CROP);
			layout.addView(overlay);
			overlayViews.add(overlay);
			
			pages.add(layout);
		}
		
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		pagerAdapter = new ViewPagerAdapter(pages);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);

		initDots();
		
		postAdvance(1000);
	}
	
	final void openMain() {
		this.finish();
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
	}

	/**
	 * A new Handler is created on each call, bound to the calling thread's Looper (the main thread
	 * here), so the runnable runs on the UI thread after delay milliseconds.
	 */
	private void postAdvance(int delay) {
		Handler handler = new Handler();
		handler.postDelayed(new GuideStartRunnable(this), delay);
	}
	
	final void playIntroAnimation() {
		int[] bgImages = {
				R.drawable.intro0_b,
				R.drawable.intro1_b,
				R.drawable.intro2_b
			};
		
		Bitmap originBitmap = BitmapFactory.decodeResource(this.getResources(), bgImages[currentIndex]);
		hintImage = (ImageView) overlayViews.get(currentIndex);
		hintImage.setAlpha(0.f);
		hintImage.setImageBitmap(originBitmap);
		
		// highlight box per intro page, in coordinates of an 800px-high image
		int[][] displaySquare = new int[][] {{ 260, 177, 310, 185 }, { 276, 121, 300, 123 }, { 256, 130, 282, 132 }};
		
		// Example: an 800x1600 bitmap on a 1080x1920 screen gives scaleRate 2.0 and screenRate
		// 1.2, so page 0's box {260,177,310,185} becomes {520,354,620,370} in bitmap pixels.
		float scaleRate = originBitmap.getHeight() * 1.f / 800;
		float screenRate = AppUtil.getScreenHeight(context) * 1.f / originBitmap.getHeight();
		int[] baseSquare = new int[] {
				(int) (displaySquare[currentIndex][0] * scaleRate),
				(int) (displaySquare[currentIndex][1] * scaleRate),
				(int) (displaySquare[currentIndex][2] * scaleRate),
				(int) (displaySquare[currentIndex][3] * scaleRate)
			};

		// offsetX centres the height-fitted image: (1080 - 800 * 1.2) / 2 = 60. pupilDiameter is
		// the box width on screen, (620 - 520) * 1.2 = 120. posX is the box centre, 624 + 120 / 2
		// = 684. posY is the box's top edge, 424, and displaySquareSize is 300.
		int offsetX = (int) ((AppUtil.getScreenWidth(context) - originBitmap.getWidth() * screenRate) / 2);
		int pupilDiameter = (int) ((baseSquare[2] - baseSquare[0]) * screenRate),
				posX = (int) (baseSquare[0] * screenRate) + pupilDiameter / 2,
				posY = (int) (baseSquare[1] * screenRate),
				displaySquareSize = (int) (pupilDiameter * 2.5f);
		
		
		// The border is a square of side 2 * displaySquareSize, centred on posX (shifted by
		// offsetX) and on the box's top edge; in the example it is 600x600 at left 444, top 124.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(displaySquareSize * 2, displaySquareSize * 2);
		params.setMargins(posX - displaySquareSize + offsetX, posY - displaySquareSize, 0, 0);
		borderImage.setLayoutParams(params);
		borderImage.setAlpha(1.f);
		
		// The icon is centred the same way with side 2 * iconSize; in the example it is 480x480 at
		// left 504, top 184.
		int iconSize = pupilDiameter * 2;
		params = new RelativeLayout.LayoutParams(iconSize * 2, iconSize * 2);
		params.setMargins(offsetX + (posX - iconSize), posY - iconSize, 0, 0);
		iconImage.setLayoutParams(params);
		iconImage.setAlpha(1.f);
		
		compImage.setAlpha(0.f);

		// The animators start both views from alpha 0, so the border ends at half opacity and the
		// icon at full opacity after 500 ms.
		AnimatorSet animator = new AnimatorSet();	
		animator.playTogether(ObjectAnimator.ofFloat(borderImage, "alpha", 0.f, 0.5f), ObjectAnimator.ofFloat(iconImage, "alpha", 0.f, 1.f));
		animator.setDuration(500L).start();
		animator.addListener(new GuideAnimatorListener(this));
	}
	
    /**
     * Requires the R.id.ll layout to have at least introImages.length ImageView children; each
     * dot's tag holds its page index for onClick.
     */
    private void initDots() {
        LinearLayout ll = (LinearLayout) findViewById(R.id.ll);

        dots = new ImageView[introImages.length];

        // loop to set the indication
        for (int i = 0; i < introImages.length; i++) {
            dots[i] = (ImageView) ll.getChildAt(i);
            dots[i].setEnabled(true);// set enabled
            dots[i].setOnClickListener(this);// set click event
            dots[i].setTag(i);
        }
        currentIndex = 0;
        dots[currentIndex].setEnabled(false);// mark the current dot
    }
    
    /**
     * Serves the prebuilt page views directly, so nothing is inflated and the list keeps every
     * page alive while it is off screen.
     */
    public class ViewPagerAdapter extends PagerAdapter {
    	private List list;
    
    	public ViewPagerAdapter(List list) {
    		this.list = list;
    	}
    	
    	/**
    	 * Only detaches the view; the list still holds it, so instantiateItem can add the same
    	 * instance again later.
    	 */
    	@Override
    	public void destroyItem(View container, int position, Object object) {
    		((ViewPager) container).removeView((View) list.get(position));
    	}
    	
    	@Override
    	public void finishUpdate(View arg0) {}
    	
    	@Override
    	public int getCount() {
    		return list != null ? list.size() : 0;
    	}
    	
    	/**
    	 * Adds the stored view to the pager and returns that same view as the key, which
    	 * isViewFromObject then matches by identity.
    	 */
    	@Override
    	public Object instantiateItem(View container, int position) {
    		((ViewPager) container).addView((View) list.get(position), 0);
    		return list.get(position);
    	}
    	
    	@Override
    	public boolean isViewFromObject(View arg0, Object arg1) {
    		return arg0 == arg1;
    	}
    	
    	@Override
    	public void restoreState(Parcelable arg0, ClassLoader arg1) {}
    	
    	@Override
    	public Parcelable saveState() {
    		return null;
    	}
    	
    	@Override
    	public void startUpdate(View arg0) {}
    }
    
    

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		selectPage(position);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	private void goToPage(int page) {
		if (page >= 0 && page < introImages.length) {
			viewPager.setCurrentItem(page);
		}
	}
    
    /**
     * When onPageSelected and onClick both arrive for the same page, whichever comes second
     * returns at the currentIndex guard, so a dot tap posts only one runnable.
     */
    private void selectPage(int page) {
        // ignore out-of-range pages and the current page
        if (page < 0 || page > introImages.length - 1 || currentIndex == page) {
            return;
        }
        dots[page].setEnabled(false);// mark the current dot
        dots[currentIndex].setEnabled(true);

        currentIndex = page;
        
        // no hint yet before the first animation has run
        if (hintImage != null) hintImage.setAlpha(0.f);
        compImage.setAlpha(0.f);
        beginButton.setVisibility(View.GONE);
        
        postAdvance(500);
    }

	@Override
	public void onClick(View v) {
		int page = (Integer) v.getTag();
		goToPage(page);
		selectPage(page);
	}

}
