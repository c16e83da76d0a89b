// Stand-in for the showcase library's MaterialShowcaseSequence (the "recycler" fork): shows its
// hints one after another and then tells the ShowCaseFinishListener, once per sequence id
// (remembered in SharedPreferences). A skipped hint ends the sequence as skipped.
package recycler;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import uk.co.deanwild.materialshowcaseview.ShowCaseFinishListener;

public class MaterialShowcaseSequence implements ShowCaseFinishListener {

    private final Activity activity;
    private final String sequenceId;
    private final ShowCaseFinishListener finishListener;
    private final List<uk.co.deanwild.materialshowcaseview.MaterialShowcaseView> items =
            new ArrayList<uk.co.deanwild.materialshowcaseview.MaterialShowcaseView>();
    private ShowcaseConfig config = new ShowcaseConfig();
    private int next;

    public MaterialShowcaseSequence(Activity activity, String sequenceId, ShowCaseFinishListener finishListener) {
        this.activity = activity;
        this.sequenceId = sequenceId;
        this.finishListener = finishListener;
    }

    public void setConfig(ShowcaseConfig config) {
        this.config = config;
    }

    public void addSequenceItem(uk.co.deanwild.materialshowcaseview.MaterialShowcaseView item) {
        item.setDismissListener(this);
        items.add(item);
    }

    public void addSequenceItem(View target, String content, String dismiss, Point point, int[] rec, int shape,
                                String title) {
        addSequenceItem(builder(target, content, dismiss, point, rec, shape, title).build());
    }

    public void addSequenceItem(View target, String content, String dismiss, Point point, int[] rec, int shape,
                                String title, int radius) {
        addSequenceItem(builder(target, content, dismiss, point, rec, shape, title)
                .setUseAutoRadius(false).setRadius(radius).build());
    }

    private uk.co.deanwild.materialshowcaseview.MaterialShowcaseView.Builder builder(View target, String content,
            String dismiss, Point point, int[] rec, int shape, String title) {
        return new MaterialShowcaseView.Builder(activity).setTarget(target, point, rec, shape)
                .setContentText(title != null ? title + "\n" + content : content)
                .setDismissText(dismiss).setDismissOnTouch(true).setDelay((int) config.getDelay());
    }

    public void start() {
        if (uk.co.deanwild.materialshowcaseview.MaterialShowcaseView.hasFired(activity, sequenceId)) {
            return;
        }
        next = 0;
        showNext();
    }

    private void showNext() {
        while (next < items.size()) {
            if (items.get(next++).show(activity)) {
                return;
            }
        }
        finish(false);
    }

    private void finish(boolean skipped) {
        uk.co.deanwild.materialshowcaseview.MaterialShowcaseView.setFired(activity, sequenceId);
        if (finishListener != null) {
            finishListener.onShowcaseFinished(skipped, sequenceId);
        }
    }

    @Override
    public void onShowcaseFinished(boolean isSkipped, String showcaseId) {
        if (isSkipped) {
            finish(true);
        } else {
            showNext();
        }
    }
}
