// Stand-in for the showcase library's MaterialShowcaseView (the "recycler" fork): the hint
// overlay of uk.co.deanwild.materialshowcaseview.MaterialShowcaseView, aimed at a point with a
// spotlight rectangle {left, top, width, bottom} and a shape (0: that rectangle, else a circle
// around the point).
package recycler;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;

public class MaterialShowcaseView extends uk.co.deanwild.materialshowcaseview.MaterialShowcaseView {

    private int[] rec;
    private int shape;

    MaterialShowcaseView(Activity activity) {
        super(activity);
    }

    @Override
    protected void drawSpotlight(Canvas canvas) {
        if (shape == 0 && rec != null) {
            canvas.drawRect(rec[0], rec[1], rec[0] + rec[2], rec[3], paint);
        } else {
            super.drawSpotlight(canvas);
        }
    }

    public static class Builder extends uk.co.deanwild.materialshowcaseview.MaterialShowcaseView.Builder {

        private final MaterialShowcaseView showcaseView;

        public Builder(Activity activity) {
            this(activity, new MaterialShowcaseView(activity));
        }

        private Builder(Activity activity, MaterialShowcaseView showcaseView) {
            super(activity, showcaseView);
            this.showcaseView = showcaseView;
        }

        public Builder setTarget(View target, Point point, int[] rec, int shape) {
            setTarget(target);
            showcaseView.targetPoint = point;
            showcaseView.rec = rec;
            showcaseView.shape = shape;
            return this;
        }
    }
}
