/*
 * Lets the user pick tags from a stored list, narrowing the visible rows with a search box, and
 * saves the choice back to preferences. tagDetail is loaded once, shared with TagAdapter, and
 * changed in place by the search listener and the buttons, each followed by an adapter refresh or
 * a save. Both buttons save tagDetail and close with result code 15. A chain of hints points at
 * the search box, then the first checkbox, then the save button, each begun from the previous
 * one's finish callback.
 */
package com.valnelix.org.ui;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;

import com.valnelix.org.R;
import com.valnelix.org.adapter.TagAdapter;
import com.valnelix.org.model.FilterTagData;
import com.valnelix.org.util.AppConstant;
import com.valnelix.org.util.UserDataPreferences;

import java.util.ArrayList;
import java.util.Locale;

import recycler.MaterialShowcaseSequence;
import recycler.ShowcaseConfig;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowCaseFinishListener;

public class Filter extends AppCompatActivity {

    /**
     * Holds the tag objects themselves, so setVisible and setSelected change what TagAdapter shows
     * without copying.
     */
    public ArrayList<FilterTagData> tagDetail = new ArrayList<>();
    RecyclerView listView;
    Button cancel, save;
    SearchView searchView;
    /**
     * Sequence IDs that the finish listeners compare against to decide which hint comes next.
     */
    private static final String SEARCH_VIEW = "searchView";
    private static final String CHK_BOX = "chkBox";
    private static final String DONE_BTN = "doneBtn";


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter_popup);

        tagDetail.addAll(UserDataPreferences.getTagList(this));

        listView = (RecyclerView) findViewById(R.id.recylerTag);


        LinearLayoutManager myLayoutManager = new LinearLayoutManager(this);
        listView.setLayoutManager(myLayoutManager);
        // Every tag starts visible, undoing any filter state saved last time.
        for (int i = 0; i < tagDetail.size(); i++) {
            tagDetail.get(i).setVisible(true);
        }

        final TagAdapter tagAdapter = new TagAdapter(this, tagDetail);

        listView.setAdapter(tagAdapter);

        cancel = (Button) findViewById(R.id.btnCancel);
        save = (Button) findViewById(R.id.btnSave);

        searchView = (SearchView) findViewById(R.id.searchView);

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Returning false lets the SearchView carry out its default close behaviour.
                return false;
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning true marks submit as handled; filtering already happens on each text
                // change.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String strName) {
                // An empty query restores all rows and sets AppConstant.shouldRefresh to true; any
                // text sets it to false.
                if (strName.length() == 0) {
                    for (int i = 0; i < tagDetail.size(); i++) {
                        tagDetail.get(i).setVisible(true);
                    }
                    AppConstant.shouldRefresh = true;
                } else {
                    AppConstant.shouldRefresh = false;
                    // Both sides are lowercased with the default locale, so "lod" matches "Lodge
                    // North" as a substring.
                    String wordToCompare = strName.toLowerCase(Locale.getDefault());
                    for (int i = 0; i < tagDetail.size(); i++) {
                        // A tag whose check throws, such as one with a null name, keeps its
                        // previous visibility and the loop goes on.
                        try {
                            // Search case insensitive
                            if (tagDetail.get(i).getTagName().toLowerCase(Locale.getDefault()).contains(wordToCompare)) {
                                tagDetail.get(i).setVisible(true);
                            } else {
                                tagDetail.get(i).setVisible(false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // One refresh after the loop redraws all rows with their new flags.
                tagAdapter.notifyDataSetChanged();
                return true;
            }
        });


        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel clears every selection and filter and saves that, so the stored list ends
                // with nothing selected.
                for (int i = 0; i < tagDetail.size(); i++) {
                    tagDetail.get(i).setSelected(false);
                    tagDetail.get(i).setVisible(true);
                }
                UserDataPreferences.saveTagList(Filter.this, tagDetail);
                finishFilter();
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tags are stored as they stand, including rows hidden by the current search;
                // onCreate makes them visible again on the next opening.
                UserDataPreferences.saveTagList(Filter.this, tagDetail);
                finishFilter();
            }
        });
        // Focus moves to the list before the keyboard is hidden, so the search box does not hold
        // focus at start.
        listView.requestFocus();
        AppConstant.hideKeyboard(this, listView);

        showcaseView();
    }

    private void showcaseView() {

        // Waits for layout so the search view's position and size are real values rather than
        // zero.
        searchView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                try {
                    // Getting x and y cordinates

                    int[] location = new int[2];
                    searchView.getLocationInWindow(location);
                    int x = location[0];
                    // The point is the view's left edge at half its height, e.g. location (40,
                    // 200) and height 56 give (40, 228).
                    int y = location[1] + (searchView.getHeight() / 2);

                    // Rectangle for SpotlightView shaded area

                    int Left = location[0];
                    int Top = location[1];
                    int Bottom = location[1] + searchView.getHeight();
                    // The array holds left, top, width and bottom, not right: with width 300 that
                    // is {40, 200, 300, 256}.
                    int[] rec = new int[]{Left, Top, searchView.getWidth(), Bottom};

                    ShowcaseConfig config = new ShowcaseConfig();

                    config.setDelay(20);

                    MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(Filter.this, SEARCH_VIEW, new ShowCaseFinishListener() {
                        @Override
                        public void onShowcaseFinished(boolean isSkipped, String SequenceId) {
                            // Only the search hint's own ID leads on to the checkbox hint, whether
                            // it was skipped or not.
                            if (SequenceId.equals(SEARCH_VIEW)) {
                                showcaseChkbxView();
                            }
                        }
                    });

                    sequence.setConfig(config);

                    sequence.addSequenceItem(searchView,
                            "Search your Lodge name.", "GOT IT", new Point(x, y), rec, 0, null);
                    sequence.start();

                    // Removal comes after start so the hint is built once; if an exception fires
                    // earlier, the listener stays and tries again on the next layout.
                    searchView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } catch (NullPointerException e) {

                    e.printStackTrace();

                }
            }

        });


    }

    private void showcaseChkbxView() {
        try {

            listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {

                    // The first visible row's checkbox is the target of the second hint.
                    View v = listView.getChildAt(0);
                    // With no tags there is no row to point at, so the hint waits for one.
                    if (v == null) {
                        return;
                    }
                    CheckBox chk = (CheckBox) v.findViewById(R.id.checkBoxTag);

                    int[] location = new int[2];
                    chk.getLocationInWindow(location);
                    // The centre of the checkbox, e.g. location (16, 300) and size 48x48 give (40,
                    // 324).
                    int x = location[0] + (chk.getWidth() / 2);
                    int y = location[1] + (chk.getHeight() / 2);

                    // Rectangle for SpotlightView shaded area

                    int Left = location[0];
                    int Top = location[1];
                    int Bottom = location[1] + chk.getHeight();
                    int[] rec = new int[]{Left, Top, chk.getWidth(), Bottom};

                    ShowcaseConfig config = new ShowcaseConfig();
                    config.setDelay(20);
                    MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(Filter.this, CHK_BOX, new ShowCaseFinishListener() {
                        @Override
                        public void onShowcaseFinished(boolean isSkipped, String SequenceId) {
                            // Unlike the first step, this one goes on to the save-button hint only
                            // when the hint was skipped.
                            if (isSkipped && SequenceId.equals(CHK_BOX)) {
                                showButton();
                            }
                        }
                    });
                    sequence.setConfig(config);

                    sequence.addSequenceItem(listView,
                            "Check respective box to select it.", "GOT IT", new Point(x, y), rec, 2, null, 50);
                    sequence.start();

                    // As with the search hint, removal stops the hint from being rebuilt on every
                    // later layout pass.
                    listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });


        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    private void showButton() {
        // singleUse keyed by DONE_BTN limits this hint to one showing, separately from the
        // sequence IDs above.
        MaterialShowcaseView.Builder builder = new MaterialShowcaseView.Builder(this)
                .setTarget(save)
                .setDismissText("GOT IT")
                .setDismissOnTouch(true)
                .setUseAutoRadius(false)
                .setRadius(100)
                .setContentText("Click done to Filter Events.")
                .setDelay(10)
                .singleUse(DONE_BTN);

        builder.show();
    }

    private void finishFilter() {
        Intent i = new Intent();
        // The intent carries no data; the selection exists only in the saved preferences.
        setResult(15, i);
        finish();
    }

}
