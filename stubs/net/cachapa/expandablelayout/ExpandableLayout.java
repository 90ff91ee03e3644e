// Stand-in for ExpandableLayout (net.cachapa.expandablelayout), which no registry serves: a
// FrameLayout that expands and collapses its content. It starts collapsed (GONE, height 0);
// expanded it shows its content at full height. With animate, the height changes over a short
// ValueAnimator. No custom XML attributes.
package net.cachapa.expandablelayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ExpandableLayout extends FrameLayout {
    private static final long DURATION_MS = 300;

    private boolean expanded;
    /** Shown fraction of the content's height: 0 collapsed, 1 expanded. */
    private float expansion;
    private ValueAnimator animator;

    public ExpandableLayout(Context context) {
        this(context, null);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    /** The state asked for last, also while an animation towards it still runs. */
    public boolean isExpanded() {
        return expanded;
    }

    public void expand(boolean animate) {
        setExpanded(true, animate);
    }

    public void collapse(boolean animate) {
        setExpanded(false, animate);
    }

    private void setExpanded(boolean expand, boolean animate) {
        if (expand == expanded) return;
        expanded = expand;
        if (animator != null) animator.cancel();
        float target = expand ? 1f : 0f;
        if (!animate) {
            setExpansion(target);
            return;
        }
        final ValueAnimator anim = ValueAnimator.ofFloat(expansion, target);
        anim.setDuration(DURATION_MS);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                setExpansion((Float) a.getAnimatedValue());
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator a) {
                if (animator == anim) animator = null;
            }
        });
        animator = anim;
        // The first frame may come later: show the content's space from now on when expanding.
        setExpansion(expansion);
        anim.start();
    }

    private void setExpansion(float value) {
        expansion = value;
        setVisibility(value > 0f || (expanded && animator != null) ? VISIBLE : GONE);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (expansion < 1f) {
            setMeasuredDimension(getMeasuredWidth(), Math.round(getMeasuredHeight() * expansion));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // An animation cut short still leaves the layout fully in its asked-for state.
        if (animator != null) {
            animator.cancel();
            setExpansion(expanded ? 1f : 0f);
        }
        super.onDetachedFromWindow();
    }
}
