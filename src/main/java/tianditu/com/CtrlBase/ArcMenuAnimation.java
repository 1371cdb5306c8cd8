package tianditu.com.CtrlBase;

import android.graphics.Rect;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * Geometry and animations of the arc menu. Degrees run clockwise from the positive x axis
 * (screen y points down), so 270 is straight up.
 */
public class ArcMenuAnimation {

	/**
	 * The smallest radius at which childCount items of childSize, childPadding apart, fit on an
	 * arc of arcDegrees; never below minRadius.
	 */
	public static int computeRadius(float arcDegrees, int childCount, int childSize,
			int childPadding, int minRadius) {
		if (childCount < 2) {
			return minRadius;
		}
		double halfStep = Math.toRadians(arcDegrees / (childCount - 1) / 2);
		double sin = Math.sin(halfStep);
		if (sin <= 0) {
			return minRadius;
		}
		int radius = (int) ((childSize + childPadding) / 2 / sin);
		return Math.max(radius, minRadius);
	}

	/**
	 * The size x size frame centred radius away from the centre at the given angle.
	 */
	public static Rect computeChildFrame(int centerX, int centerY, int radius, float degrees,
			int size) {
		double x = centerX + radius * Math.cos(Math.toRadians(degrees));
		double y = centerY + radius * Math.sin(Math.toRadians(degrees));
		int left = (int) Math.round(x - size / 2.0);
		int top = (int) Math.round(y - size / 2.0);
		return new Rect(left, top, left + size, top + size);
	}

	/**
	 * The order items move in: collapsing starts from the last item, expanding from the first.
	 */
	public static int getTransformedIndex(boolean expanded, int count, int index) {
		if (expanded) {
			return count - 1 - index;
		}
		return index;
	}

	/**
	 * Start delay of an item: each is delayPercent of the duration behind the one before it,
	 * spread by the interpolator.
	 */
	public static long computeStartOffset(int childCount, boolean expanded, int index,
			float delayPercent, long duration, Interpolator interpolator) {
		float delay = delayPercent * duration;
		float totalDelay = delay * childCount;
		if (totalDelay <= 0) {
			return 0;
		}
		float itemDelay = getTransformedIndex(expanded, childCount, index) * delay;
		float normalized = interpolator.getInterpolation(itemDelay / totalDelay);
		return (long) (normalized * totalDelay);
	}

	/**
	 * Moves an item out along its delta while it turns.
	 */
	public static Animation createExpandAnimation(float fromXDelta, float toXDelta,
			float fromYDelta, float toYDelta, long startOffset, long duration,
			Interpolator interpolator) {
		return createMoveAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta, 0, 360,
				startOffset, duration, interpolator);
	}

	/**
	 * Moves an item back along its delta, turning the other way.
	 */
	public static Animation createShrinkAnimation(float fromXDelta, float toXDelta,
			float fromYDelta, float toYDelta, long startOffset, long duration,
			Interpolator interpolator) {
		return createMoveAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta, 360, 0,
				startOffset, duration, interpolator);
	}

	/**
	 * Binds to the item the animation that takes it away after a tap: the tapped item grows, the
	 * others shrink, and both fade out.
	 */
	public static Animation bindItemAnimation(View child, boolean isClicked, long duration) {
		float scale = isClicked ? 2.0f : 0.0f;
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new ScaleAnimation(1.0f, scale, 1.0f, scale,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
		set.addAnimation(new AlphaAnimation(1.0f, 0.0f));
		set.setDuration(duration);
		set.setInterpolator(new DecelerateInterpolator());
		set.setFillAfter(true);
		child.setAnimation(set);
		return set;
	}

	private static Animation createMoveAnimation(float fromXDelta, float toXDelta,
			float fromYDelta, float toYDelta, float fromDegrees, float toDegrees,
			long startOffset, long duration, Interpolator interpolator) {
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new RotateAnimation(fromDegrees, toDegrees,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
		set.addAnimation(new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta));
		set.setStartOffset(startOffset);
		set.setDuration(duration);
		set.setInterpolator(interpolator);
		set.setFillAfter(true);
		return set;
	}
}
