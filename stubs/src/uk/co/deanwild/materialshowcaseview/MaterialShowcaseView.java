// Stand-in for the material showcase library's MaterialShowcaseView: a hint overlay added to the
// activity's decor view. It dims the screen, rings the target, shows the content text and the
// dismiss word. Tapping the dismiss word closes it; with dismissOnTouch a touch anywhere else
// closes it as skipped. A singleUse id is remembered in SharedPreferences once the hint has been
// closed, and the hint is not shown again.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MaterialShowcaseView extends FrameLayout {

    private static final String PREFS = "material_showcaseview_prefs";

    protected View target;
    protected Point targetPoint;
    protected int radius;
    protected boolean useAutoRadius = true;
    protected boolean dismissOnTouch;
    protected long delay;
    protected String singleUseId;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextView contentView, dismissView;
    private ShowCaseFinishListener dismissListener;
    private boolean shown;

    protected MaterialShowcaseView(Context context) {
        super(context);
        setWillNotDraw(false);
        setBackgroundColor(0xDD000000);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        paint.setColor(Color.WHITE);

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        box.setPadding(48, 48, 48, 96);
        contentView = new TextView(context);
        contentView.setTextColor(Color.WHITE);
        contentView.setTextSize(18);
        dismissView = new TextView(context);
        dismissView.setTextColor(Color.WHITE);
        dismissView.setTextSize(16);
        dismissView.setTypeface(Typeface.DEFAULT_BOLD);
        dismissView.setPadding(24, 32, 24, 24);
        dismissView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss(false);
            }
        });
        box.addView(contentView);
        box.addView(dismissView);
        addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public static boolean hasFired(Context context, String id) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("status_" + id, false);
    }

    public static void setFired(Context context, String id) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("status_" + id, true).commit();
    }

    public void setDismissListener(ShowCaseFinishListener listener) {
        dismissListener = listener;
    }

    /**
     * Adds the overlay to the activity's decor view after the delay. Returns false when its
     * singleUse id has fired already; showing one that is showing does nothing.
     */
    public boolean show(final Activity activity) {
        if (shown) {
            return true;
        }
        if (singleUseId != null && hasFired(activity, singleUseId)) {
            return false;
        }
        shown = true;
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.postDelayed(new Runnable() {
            @Override
            public void run() {
                decor.addView(MaterialShowcaseView.this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        }, delay);
        return true;
    }

    private void dismiss(boolean skipped) {
        if (singleUseId != null) {
            setFired(getContext(), singleUseId);
        }
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (dismissListener != null) {
            dismissListener.onShowcaseFinished(skipped, singleUseId);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The overlay keeps every touch from the screen below it.
        if (dismissOnTouch && event.getAction() == MotionEvent.ACTION_UP) {
            dismiss(true);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (target != null) {
            drawSpotlight(canvas);
        }
    }

    /** Rings the target: around the given point, else around the target's own centre. */
    protected void drawSpotlight(Canvas canvas) {
        int[] location = new int[2];
        target.getLocationInWindow(location);
        float x = targetPoint != null ? targetPoint.x : location[0] + target.getWidth() / 2f;
        float y = targetPoint != null ? targetPoint.y : location[1] + target.getHeight() / 2f;
        float r = useAutoRadius ? Math.max(target.getWidth(), target.getHeight()) / 2f + 16 : radius;
        // In this stub the target is only ringed with a white stroked circle drawn over the dimmed
        // background. The library instead clears a see-through hole in its dimmed mask around the
        // target.
        canvas.drawCircle(x, y, r, paint);
    }

    public static class Builder {

        private final Activity activity;
        private final MaterialShowcaseView showcaseView;

        public Builder(Activity activity) {
            this(activity, new MaterialShowcaseView(activity));
        }

        protected Builder(Activity activity, MaterialShowcaseView showcaseView) {
            this.activity = activity;
            this.showcaseView = showcaseView;
        }

        public Builder setTarget(View target) {
            showcaseView.target = target;
            return this;
        }

        public Builder setContentText(String text) {
            showcaseView.contentView.setText(text);
            return this;
        }

        public Builder setDismissText(String text) {
            showcaseView.dismissView.setText(text);
            return this;
        }

        public Builder setDismissOnTouch(boolean dismissOnTouch) {
            showcaseView.dismissOnTouch = dismissOnTouch;
            return this;
        }

        public Builder setUseAutoRadius(boolean useAutoRadius) {
            showcaseView.useAutoRadius = useAutoRadius;
            return this;
        }

        public Builder setRadius(int radius) {
            showcaseView.radius = radius;
            return this;
        }

        public Builder setDelay(int delayMillis) {
            showcaseView.delay = delayMillis;
            return this;
        }

        public Builder singleUse(String id) {
            showcaseView.singleUseId = id;
            return this;
        }

        public MaterialShowcaseView build() {
            return showcaseView;
        }

        public MaterialShowcaseView show() {
            showcaseView.show(activity);
            return showcaseView;
        }
    }
}
