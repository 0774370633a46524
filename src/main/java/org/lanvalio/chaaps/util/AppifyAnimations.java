/*
 * Provides three kinds of view animation: vertical slide transitions for a ViewFlipper,
 * translations of single views through nineoldandroids ObjectAnimator, and expanding or collapsing
 * a view's height. The flipper transitions share one static completion listener, which the
 * outgoing animation calls with false after a downward move and with true after an upward one.
 * Because that listener is static, setting it for one flipper replaces it for every flipper. The
 * flipper and height methods are static, while the ObjectAnimator methods need an instance.
 */
package org.lanvalio.chaaps.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;

import com.nineoldandroids.animation.ObjectAnimator;

public class AppifyAnimations {

	public interface OnFlipperAnimationCompleteListener {
		public void onFlipperChangeView(boolean isOutAnimation);
	}

	/**
	 * Holds at most one listener; while it is null, animation ends are not reported.
	 */
	private static OnFlipperAnimationCompleteListener animationCompleteListener;

	public static void setOnAnimationCompleteListener(
			OnFlipperAnimationCompleteListener animationListener) {
		animationCompleteListener = animationListener;
	}

	/**
	 * Moves the incoming view from one of its own heights above down into place over 500 ms.
	 */
	private static Animation inFromTopAnimation() {
		Animation inFromTop = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		inFromTop.setDuration(500);
		inFromTop.setInterpolator(new AccelerateInterpolator());

		return inFromTop;
	}

	/**
	 * Moves the outgoing view down by its own height, then reports false to the listener.
	 */
	private static Animation outToBottomAnimation() {
		Animation outToBottom = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f);
		outToBottom.setDuration(500);
		outToBottom.setInterpolator(new AccelerateInterpolator());
		outToBottom.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {

				if (animationCompleteListener != null) {
					animationCompleteListener.onFlipperChangeView(false);
				}
			}
		});

		return outToBottom;
	}

	// Animating views coming in.
	private static Animation outToTopAnimation() {
		// Incoming animation for animateUp: the view starts one of its own heights below and rises
		// into place.
		Animation outtoTop = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		outtoTop.setDuration(500);
		outtoTop.setInterpolator(new AccelerateInterpolator());

		return outtoTop;
	}

	// Animating Views going out.
	private static Animation outFromBottomAnimation() {
		// Outgoing animation for animateUp: the view rises by its own height, then the listener
		// receives true.
		Animation outFromBottom = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f);
		outFromBottom.setDuration(500);
		outFromBottom.setInterpolator(new AccelerateInterpolator());
		outFromBottom.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				if (animationCompleteListener != null) {
					animationCompleteListener.onFlipperChangeView(true);
				}
			}
		});

		return outFromBottom;
	}

	public static void animateDown(final ViewFlipper flipper) {

		// The animations are set before showNext because the flipper uses whichever animations are
		// set when it switches views.
		flipper.setInAnimation(inFromTopAnimation());
		flipper.setOutAnimation(outToBottomAnimation());
		flipper.showNext();
	}

	// Animating Views Up
	public static void animateUp(final ViewFlipper flipper) {

		// Mirrors animateDown in the other direction and steps back with showPrevious.
		flipper.setInAnimation(outToTopAnimation());
		flipper.setOutAnimation(outFromBottomAnimation());
		flipper.showPrevious();
	}

	public void animateRightOut(final Fragment fragment, View view) {
		
		
		// With one value given, the animator runs from the view's current translationX to 160 px.
		ObjectAnimator.ofFloat(view, "translationX", 160).setDuration(800)
			.start();
	}
	
	public void animateRightIn(final Fragment fragment, View view) {
		// Starts 160 px to the right and returns to 0, the reverse of animateRightOut.
		ObjectAnimator anim = ObjectAnimator.ofFloat(view, "translationX",160, 0);
		anim.setDuration(800);
		anim.start();
	}

	public void animateLeftOut(final Fragment fragment, View view) {
		ObjectAnimator anim = ObjectAnimator.ofFloat(view, "translationX", 0,-110);
		anim.setDuration(800);
		anim.start();
}
	
	public void animateLeftIn(final Fragment fragment, View view) {
		ObjectAnimator anim = ObjectAnimator.ofFloat(view, "translationX",-110, 0);
		anim.setDuration(800);
		anim.start();
	}

	
	
	public void animateDown(View view) {
		// Moves the view up from 50 px below its place back into place over 800 ms.
		ObjectAnimator anim = ObjectAnimator.ofFloat(view, "translationY", 50,0);
				anim.setDuration(800);
				anim.start();
	}

	public void animateZUp(View view) {
		// Raises the view by 50 px and leaves it there.
		ObjectAnimator anim = ObjectAnimator.ofFloat(view, "translationY", 0, -50);
				anim.setDuration(800);
				anim.start();
	}
	
	
	public   static void expand(final View v) {
	    // Measures at the parent's current width and at any height; the parent must already be
	    // laid out, or the measured width is 0.
	    v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
	            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
	    // The animated height stops 50 px short of the natural height.
	    final int targtetHeight = v.getMeasuredHeight() -50;
	    // Setting the height to 0 before VISIBLE makes the view grow from nothing instead of
	    // showing at full size first.
	    v.getLayoutParams().height = 0;
	    v.setVisibility(View.VISIBLE);
	    Animation a = new Animation()
	    {
	        @Override
	        protected void applyTransformation(float interpolatedTime, Transformation t) {
	            // The last frame switches to WRAP_CONTENT, so the view ends at its full natural
	            // height, including the 50 px left out above.
	            v.getLayoutParams().height = interpolatedTime == 1
	                    ? ViewGroup.LayoutParams.WRAP_CONTENT
	                    : (int)(targtetHeight * interpolatedTime);
	            v.requestLayout();
	        }

	        @Override
	        public boolean willChangeBounds() {
	            return true;
	        }
	    };

	    // Expansion speed of 1dp/ms
	    int duration=(int)(targtetHeight / v.getContext().getResources().getDisplayMetrics().density);
	    // Example: a target of 300 px at density 2 gives 150 ms, while a target of 0 or less, such
	    // as from a measured height of 40 px, falls back to 100 ms.
	    if(duration>0){
	        a.setDuration((int)(targtetHeight / v.getContext().getResources().getDisplayMetrics().density));

	    }else{
	        a.setDuration(100);
	    }
	    v.startAnimation(a);
	}

	public   static void collapse(final View v) {
	    // Starts from the height of the last measure pass, so the view should already have been
	    // laid out.
	    final int initialHeight = v.getMeasuredHeight();

	    Animation a = new Animation()
	    {
	        @Override
	        protected void applyTransformation(float interpolatedTime, Transformation t) {
	            // On the final frame the view is set to GONE, and its height parameter keeps the
	            // last shrunk value until expand sets it again.
	            if(interpolatedTime == 1){
	                v.setVisibility(View.GONE);
	            }else{
	                v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
	                v.requestLayout();
	            }
	        }

	        @Override
	        public boolean willChangeBounds() {
	            return true;
	        }
	    };

	        a.setDuration(300);

	    v.startAnimation(a);


	}
}
