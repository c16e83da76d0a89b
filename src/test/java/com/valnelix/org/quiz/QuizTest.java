/*
 * Drives the quiz screens end to end under Robolectric. Each test starts from a signed-in
 * MainActivity showing the downloaded category list, opens a category through the intent its row
 * sends, picks answers by clicking radio buttons and answers each dialog with ok(). Results are
 * checked in three places: the category and answer rows in the local CommonTables database, the
 * score the server class holds, read by reflection, and the attended icon in the list. Time limits
 * are reached by advancing the main looper's clock instead of waiting. Every view lookup first
 * lays the window out again, so it sees the current list.
 */
package com.valnelix.org.quiz;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.valnelix.org.QuetionAnswer.QuestionAnswerActivity;
import com.valnelix.org.R;
import com.valnelix.org.db.CommonTables;
import com.valnelix.org.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Method;
import java.time.Duration;

import static com.valnelix.org.AppTestSupport.MEMBER;
import static com.valnelix.org.AppTestSupport.context;
import static com.valnelix.org.AppTestSupport.signIn;
import static com.valnelix.org.AppTestSupport.texts;
import static com.valnelix.org.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Quizzes and polls: drawer "Questions" downloads the categories of stubs/data/quiz.json
 * (their time windows are set from the server's clock), a quiz is scored and its result sent to
 * stubserver.QuizApi. Each test sends its own score, as results last for the whole JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class QuizTest {

    /**
     * Built fresh for each test in openQuestions and shared by the helpers that read the category
     * list.
     */
    private MainActivity main;

    @Before
    public void openQuestions() {
        signIn(MEMBER, "Member", true, true);
        // setup() takes the activity through create, start and resume, so the drawer views exist
        // before the click.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.txtDrawerQuiz).performClick();
        // The categories arrive asynchronously, so without this wait rows().getChildAt(0) in the
        // tests could be null.
        waitFor(() -> rows().getVisibility() == View.VISIBLE && rows().getChildCount() > 0);
    }

    @Test
    public void quizFromTheDrawerIsScoredStoredAndSent() throws Exception {
        assertTrue(texts(rows()).startsWith("General Knowledge\n"));
        // Matched as the row shows it, with two spaces after the colon.
        assertTrue(texts(rows()).contains("Questions :  3"));
        QuestionAnswerActivity quiz = open(0);
        pick(quiz, 0, 2); // Mars: right
        pick(quiz, 1, 1); // True: right
        pick(quiz, 2, 1); // Five: wrong
        // Submitting shows two dialogs in turn: a confirmation, then the result, so the two ok()
        // calls below must stay in this order.
        quiz.findViewById(R.id.btnNext).performClick();
        assertEquals("Are you sure you want to submit the answer?", ok());
        assertEquals("Answered all the questions successfully.", ok());
        // Storing the sent flag happens after an asynchronous send, so the row is polled until
        // submitted (index 1) turns 1.
        waitFor(() -> category("1")[1] == 1);
        // Picks right, right, wrong give 2 right answers out of 3.
        assertArrayEquals(new int[]{1, 1, 2}, category("1")); // attended, submitted, right answers
        // One character per question in cursor order: questions 1 and 2 right, 3 wrong.
        assertEquals("110", rights("1"));
        assertEquals(2, serverResult("1"));
        // rows() lays the list out again, so the icon reflects the adapter after submission.
        assertEquals(View.VISIBLE, rows().getChildAt(0).findViewById(R.id.imageViewAttended).getVisibility());
    }

    @Test
    public void onlyCategoriesOpenNowAreListed() {
        // All four are stored: untimed, open since 10 minutes for 30, opening next week, closed last month.
        assertEquals(4, stored());
        String list = texts(rows());
        assertTrue(list.contains("General Knowledge\n"));
        assertTrue(list.contains("Association Day Quiz\n"));
        assertTrue(list.contains("Starts From : "));
        assertFalse(list.contains("Next Week's Poll"));
        assertFalse(list.contains("Last Month's Poll"));
    }

    @Test
    public void nextWantsEveryAnswerAndTimeUpScoresWhatWasAnswered() throws Exception {
        QuestionAnswerActivity quiz = open(1); // Association Day Quiz, ends in about 20 minutes
        pick(quiz, 0, 3); // 366: right
        pick(quiz, 1, 1); // 21: wrong
        quiz.findViewById(R.id.btnNext).performClick();
        // Matched exactly as the app words it, trailing space included; the quiz stays open
        // because one question is unanswered.
        assertEquals("please select all quetions answer ", ok());
        // Advancing the looper clock 21 minutes runs the quiz's delayed tasks past the end time,
        // about 20 minutes away, without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(21));
        assertEquals("Time Up", ((Button) quiz.findViewById(R.id.btnNext)).getText().toString());
        assertEquals("Time is up!", ok());
        waitFor(() -> category("2")[1] == 1);
        // Only question 1 was answered right; the unanswered question 3 counts as not right, hence
        // {1, 1, 1} and "100".
        assertArrayEquals(new int[]{1, 1, 1}, category("2"));
        assertEquals("100", rights("2"));
        assertEquals(1, serverResult("2"));
    }

    @Test
    public void resultDialogStaysOnBackAndTheEndTimeScoresNoMore() throws Exception {
        QuestionAnswerActivity quiz = open(1); // ends in about 20 minutes
        pick(quiz, 0, 3); // right
        pick(quiz, 1, 3); // right
        pick(quiz, 2, 1); // right
        quiz.findViewById(R.id.btnNext).performClick();
        ok();
        AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
        // Back does not dismiss the result dialog, so it is still the latest dialog later.
        result.onBackPressed();
        assertTrue(result.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(21));
        // ok() reads the latest dialog, so getting the result message here shows the end time
        // opened no "Time is up!" dialog and the score stayed at 3.
        assertEquals("Answered all the questions successfully.", ok());
        waitFor(() -> category("2")[1] == 1);
        assertArrayEquals(new int[]{1, 1, 3}, category("2"));
        assertEquals(3, serverResult("2"));
    }

    @Test
    public void exitBeforeTheEndTimeSavesNothing() {
        rows().getChildAt(1).findViewById(R.id.rview).performClick();
        // Built with a controller instead of open() so the test can drive pause, stop and destroy
        // after the activity finishes.
        ActivityController<QuestionAnswerActivity> quiz = Robolectric.buildActivity(QuestionAnswerActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        pick(quiz.get(), 0, 3);
        quiz.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("Are you sure you want to exit? Data won't be saved. ", ok());
        assertTrue(quiz.get().isFinishing());
        quiz.pause().stop().destroy();
        // Passing the end time after destroy checks that no timer left by the quiz stores a
        // result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(21));
        assertEquals(View.GONE, rows().getChildAt(1).findViewById(R.id.imageViewAttended).getVisibility());
        // Three answer rows exist but none is marked right.
        assertEquals("000", rights("2"));
    }

    @Test
    public void scoreWithoutNetworkIsKeptUnsentUntilPullToRefresh() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = cm.getActiveNetworkInfo();
        // With no active network the score is stored but not sent; the saved info restores
        // connectivity below.
        shadowOf(cm).setActiveNetworkInfo(null);
        QuestionAnswerActivity quiz = open(0);
        pick(quiz, 0, 2); // right
        pick(quiz, 1, 2); // wrong
        pick(quiz, 2, 1); // wrong
        quiz.findViewById(R.id.btnNext).performClick();
        ok();
        ok();
        // Attended, not submitted, one right answer.
        assertArrayEquals(new int[]{1, 0, 1}, category("1"));
        // Compared as an Integer because the server may hold null, or a score another test sent;
        // serverResult would fail to unbox a null.
        assertNotEquals(Integer.valueOf(1), server().getMethod("result", String.class, String.class).invoke(null, MEMBER, "1"));
        shadowOf(cm).setActiveNetworkInfo(connected);
        pullToRefresh();
        waitFor(() -> category("1")[1] == 1);
        assertEquals(1, serverResult("1"));
    }

    /**
     * RecyclerView attaches child views only during layout, so the whole window is laid out at 480
     * by 4000 pixels, tall enough that every row is attached and getChildAt(i) is item i.
     */
    private static View layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 4000);
        return root;
    }

    /**
     * Laid out on every call so changes made since the last lookup appear.
     */
    private ViewGroup rows() {
        return (ViewGroup) layout(main).findViewById(R.id.recyclerQuetionAnswer);
    }

    /** Taps a category row and starts the quiz with the intent the row sends. */
    private QuestionAnswerActivity open(int row) {
        rows().getChildAt(row).findViewById(R.id.rview).performClick();
        // Robolectric records started activities instead of launching them; this pops the intent
        // the row sent so it can be built with it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(QuestionAnswerActivity.class, intent).setup().get();
    }

    /**
     * Eight answer buttons per question; pick takes a 1-based option, so 0 or above 8 throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final int[] OPTIONS = {R.id.radiobuttonAns1, R.id.radiobuttonAns2, R.id.radiobuttonAns3,
            R.id.radiobuttonAns4, R.id.radiobuttonAns5, R.id.radiobuttonAns6, R.id.radiobuttonAns7, R.id.radiobuttonAns8};

    private static void pick(QuestionAnswerActivity quiz, int question, int option) {
        ViewGroup questions = (ViewGroup) layout(quiz).findViewById(R.id.recyclerQue);
        // For example pick(quiz, 2, 1) clicks radiobuttonAns1 in the third question.
        questions.getChildAt(question).findViewById(OPTIONS[option - 1]).performClick();
    }

    /** Presses OK on the dialog showing and returns its message. */
    private static String ok() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the tasks the click queued, so a dialog the OK opens is already the latest one for
        // the next ok().
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    private static int stored() {
        CommonTables db = new CommonTables(context());
        db.open();
        Cursor c = db.getCategoty();
        int count = c.getCount();
        c.close();
        db.close();
        return count;
    }

    /** {attended, submitted, right answers} of the stored category. */
    private static int[] category(String id) {
        CommonTables db = new CommonTables(context());
        db.open();
        Cursor c = db.getCategory(id);
        c.moveToFirst();
        // An id with no stored row leaves the cursor empty, and getInt then throws.
        int[] row = {c.getInt(2), c.getInt(3), c.getInt(6)};
        c.close();
        db.close();
        return row;
    }

    /** The stored is_right of each question, e.g. "110". */
    private static String rights(String id) {
        CommonTables db = new CommonTables(context());
        db.open();
        Cursor c = db.getCategoryAnswer(id);
        String rights = "";
        // A category with no answer rows gives "".
        while (c.moveToNext()) {
            rights += c.getString(6);
        }
        c.close();
        db.close();
        return rights;
    }

    /** The server's own QuizApi: the system class loader's copy (Robolectric loads another). */
    private static Class<?> server() throws Exception {
        return Class.forName("stubserver.QuizApi", true, ClassLoader.getSystemClassLoader());
    }

    private static int serverResult(String category) throws Exception {
        // A null result throws NullPointerException on unboxing.
        return (Integer) server().getMethod("result", String.class, String.class).invoke(null, MEMBER, category);
    }

    /**
     * Drags the list down from its top as a finger does. The spinner's animation ends in a drawn
     * frame, which starts the refresh; without real drawing that end is called as the frame would.
     */
    private void pullToRefresh() throws Exception {
        ViewGroup swipe = (ViewGroup) layout(main).findViewById(R.id.item_swipe_container_list);
        // Every event shares one timestamp; the finger goes down at y 50 and moves in 41 steps of
        // 10 pixels to y 460 before lifting.
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 50, 0));
        for (int y = 60; y <= 460; y += 10) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 160, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 160, 460, 0));
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        // onAnimationEnd is protected, so it is reached by reflection.
        animationEnd.setAccessible(true);
        animationEnd.invoke(swipe.getChildAt(1)); // the spinner
    }
}
