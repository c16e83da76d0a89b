/*
 * Shows one announcement, loaded through ArticlesDbAdapter by the articleId extra that
 * ArticlesFragment puts on the intent, with a More/Hide text toggle and an optional web link.
 * onCreate reads a single cursor row, fills the views, sets the date fields through
 * AppConstant.setTimeArticle and closes the adapter and cursor before wiring the click handlers.
 */
package com.valnelix.org.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnelix.org.R;
import com.valnelix.org.db.ArticlesDbAdapter;
import com.valnelix.org.util.AppConstant;

public class ArticlesDetailsActivity extends ActionBarActivity {

    Toolbar toolbar;

    TextView txtTitle, txtDateArticlesDetails, txtMonthYearArticlesDetails,
            txtName, txtShortDesc, txtLongDesc, txtCreatedBy,
            txtTag, txtArticleDetailLink, txtArticlesDetailDescFull;

    String web = "";

    Button btnArticleDetailDescMore;

    LinearLayout linearUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A failure to tint the toolbar is only logged, so the screen still opens.
        try {
            AppConstant.setToolBarColor(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        setContentView(R.layout.articles_detail_activity);
        toolbar = (Toolbar) findViewById(R.id.articleDetailToolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // The action bar title is blanked because the title is shown in a TextView inside the
        // toolbar layout.
        getSupportActionBar().setTitle("");

        txtTitle = (TextView) toolbar.findViewById(R.id.txtTitleArticleDetails);
        // This text is replaced a few lines below by the article name from the cursor.
        txtTitle.setText("Announcement");

        txtDateArticlesDetails = (TextView) findViewById(R.id.txtDateArticlesDetails);
        txtMonthYearArticlesDetails = (TextView) findViewById(R.id.txtMonthYearArticlesDetails);

        txtName = (TextView) findViewById(R.id.txtArticlesDetailsName);
        txtShortDesc = (TextView) findViewById(R.id.txtArticlesDetailsShortDesc);
        txtLongDesc = (TextView) findViewById(R.id.txtArticlesDetailsLongDesc);
        txtArticlesDetailDescFull = (TextView) findViewById(R.id.txtArticlesDetailDescFull);

        txtCreatedBy = (TextView) findViewById(R.id.txtArticlesCreatedByValue);
        txtTag = (TextView) findViewById(R.id.txtArticlesDetailsTagValue);
        txtArticleDetailLink = (TextView) findViewById(R.id.txtArticleDetailLink);

        linearUrl = (LinearLayout) findViewById(R.id.linearUrl);

        btnArticleDetailDescMore = (Button) findViewById(R.id.btnArticleDetailDescMore);

        Intent i = getIntent();
        ArticlesDbAdapter adapter = new ArticlesDbAdapter(this);
        adapter.open();
        // The id is expected to match a row: column 1 is the name, 2 the creation time as a long,
        // 3 the short text, 4 the long HTML text, 6 the author, 8 the tags and 9 the link.
        Cursor c = adapter.getArticle(i.getStringExtra("articleId"));
        c.moveToFirst();
        txtTitle.setText(c.getString(1));
        txtName.setText(c.getString(1));
        txtShortDesc.setText(c.getString(3));
        // When the long text is empty both long-text views keep their layout text.
        if (!c.getString(4).equalsIgnoreCase("")) {
            String str = c.getString(4);
            txtLongDesc.setText(Html.fromHtml(str));
            // Html.fromHtml treats a plain newline as whitespace, so the full view turns each one
            // into <br> to keep line breaks, while txtLongDesc shows them collapsed.
            if (str.contains("\n"))
                str = str.replace("\n", "<br>");

            txtArticlesDetailDescFull.setText(Html.fromHtml(str));
        }
        txtCreatedBy.setText(c.getString(6));
        txtTag.setText(c.getString(8));
        web = c.getString(9);

        // An empty link hides the whole link row, so the click handler below is reachable only
        // with a non-empty web value.
        if (web.equals(""))
            linearUrl.setVisibility(View.GONE);
        else
            linearUrl.setVisibility(View.VISIBLE);

        // Column 2 is handed over as the raw timestamp and setTimeArticle fills both date views
        // from it.
        AppConstant.setTimeArticle(this, c.getLong(2), txtMonthYearArticlesDetails, txtDateArticlesDetails);
        adapter.close();
        c.close();

        btnArticleDetailDescMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's selected state records which view is showing: selected means the
                // full text is visible and the label reads Hide.
                if (btnArticleDetailDescMore.isSelected()) {
                    btnArticleDetailDescMore.setSelected(false);
                    btnArticleDetailDescMore.setText("More");

                    txtArticlesDetailDescFull.setVisibility(View.GONE);
                    txtLongDesc.setVisibility(View.VISIBLE);
                } else {
                    btnArticleDetailDescMore.setSelected(true);
                    btnArticleDetailDescMore.setText("Hide");

                    txtArticlesDetailDescFull.setVisibility(View.VISIBLE);
                    txtLongDesc.setVisibility(View.GONE);
                }


            }
        });

        txtArticleDetailLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConstant.openUrl(ArticlesDetailsActivity.this, web);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow arrives as android.R.id.home and closes this screen.
        boolean flag = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                flag = super.onOptionsItemSelected(item);
                break;
        }
        return flag;
    }
}
