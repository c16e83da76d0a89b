/*
 * Runs the app's main screen: a toolbar, a left navigation drawer and one content frame whose
 * fragment changes as drawer items are clicked. onClick maps each item to a fragment and stores
 * its drawer index in selectedPosition. It repaints the item highlights with
 * setTextViewTransparentBg and then setTextViewBackground, and calls makeFragmentVisible, which
 * swaps the fragment and closes the drawer. E-Directory, Questions and Chat check
 * UserDataPreferences.getIsAuth and send unauthenticated users to UpdateProfileActivity instead. A
 * back press closes an open search or falls back to the Events screen; on Events it needs a second
 * press within two seconds to exit. Push registration starts in onCreate once phone-state
 * permission is settled, and a chat broadcast receiver is live only between onResume and onPause.
 */
package com.valnelix.org.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnelix.org.GCMIntentService;
import com.valnelix.org.R;
import com.valnelix.org.QuetionAnswer.QuestionAnswerFragment;
import com.valnelix.org.util.AppConstant;
import com.valnelix.org.util.PermissionUtil;
import com.valnelix.org.util.UserDataPreferences;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Acts as its own View.OnClickListener, so every drawer item, the logo and the profile header
 * share one onClick dispatcher keyed by view id.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MainActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Must be set before makeFragmentVisible runs, since that method closes leftDrawer through it;
     * onCreate assigns it before choosing the first screen.
     */
    DrawerLayout drawerLayout;
    /**
     * Drawer panel passed to closeDrawer and isDrawerOpen; it is found in initializeDrawer.
     */
    LinearLayout leftDrawer;
    /**
     * Built in onCreate, so it exists before onPostCreate syncs its icon and before
     * onConfigurationChanged forwards new configurations to it.
     */
    private ActionBarDrawerToggle actionBarDrawerToggle;
    private LinearLayout profilLayout;
    /**
     * Fragment last handed to makeFragmentVisible, or the one the FragmentManager restored after
     * re-creation; onBackPressed checks its type to decide whether a search should be closed
     * first.
     */
    private Fragment currentFrag;
    /**
     * Index of the drawer screen shown: 0 Events, 1 Committee, 2 E-Directory, 3 Announcements, 4
     * Questions, 5 Contact Us, 6 About Us. Clicking the item already selected does nothing. Chat
     * has no index because it opens a separate activity.
     */
    int selectedPosition = 0;
    /**
     * Drawer item labels. Their background colour is the only selection marker: drawer_selector
     * for the chosen item, transparent for the rest, and LightGray for items that need
     * authentication when the user is not authenticated.
     */
    TextView txtDrawerContactUs, txtDrawerChat, txtDrawerArticles, txtDrawerExecutive, txtDrawerCredits, txtDrawerAllEvents, txtDrawerQuiz,
            txtDrawerMembersArea;
    /**
     * Profile header views, filled by setProfileImage.
     */
    ImageView imgNavDrawerProfile, imgDrawerSmartLogo;
    TextView txtNavDrawerUserName;
    /**
     * Intent extra key; when it is true and the stored auth flag is set, onCreate creates a
     * session before the layout is inflated.
     */
    public static final String LOGGED_IN = "loggedin";

    private TextView txtVersion;
    /**
     * Created anew in each onResume and unregistered in onPause, so it only receives broadcasts
     * while the activity is in the foreground.
     */
    private BroadcastReceiver chatBroadCast;

    /**
     * Toolbar widgets found inside toolbar; each screen switch sets their visibility, and
     * setTagVisibility drives imgTag.
     */
    public ImageView imgEventRefersh, imgTag;
    public Toolbar toolbar;
    /**
     * Hidden on most screen switches and cleared and collapsed whenever the drawer opens;
     * onBackPressed also uses it when leaving a fragment's search mode.
     */
    public SearchView searchView;
    /**
     * Built at the end of onCreate; the chat broadcast receiver dismisses it if it is showing.
     */
    private ProgressDialog chatDialog;

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        // Saved so that onCreate can restore the drawer highlight after re-creation; onCreate uses
        // the value as an index into a seven-item array, so it must stay within 0 to 6.
        savedInstanceState.putInt("selectedPosition", selectedPosition);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Stores a boolean in the private "updateCommitte" preferences file; commit writes
     * synchronously and returns only after the write finishes. The chat receiver sets it to true
     * before opening the dialogs screen.
     */
    public static void setFirstTime(Context context, boolean status)
    {
        SharedPreferences preferences = context.getSharedPreferences("updateCommitte", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("updated", status);
        editor.commit();
    }

    /**
     * Reads the same flag, which is false if it was never written.
     */
    public static boolean getFirstTime(Context context)
    {
        SharedPreferences preferences = context.getSharedPreferences("updateCommitte", Context.MODE_PRIVATE);
        return preferences.getBoolean("updated", false);
    }

    /**
     * The order of steps matters. The toolbar colour and the optional session come before
     * setContentView. initializeDrawer runs so the drawer item views exist before the first-screen
     * branch paints highlights. drawerLayout is assigned before makeFragmentVisible closes the
     * drawer through it.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A failure to colour the toolbar is printed and ignored, so the screen still opens.
        try
        {
            AppConstant.setToolBarColor(this);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        // A session is created only when the launching intent carries LOGGED_IN true and the
        // stored auth flag is also set; a failure is printed and startup continues.
        if (getIntent().getBooleanExtra(LOGGED_IN, false))
        {
            if (UserDataPreferences.getIsAuth(MainActivity.this))
            {
                try
                {
                    UserDataPreferences.createSession(this);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        setContentView(R.layout.activity_main);
        toolbar = (Toolbar) findViewById(R.id.mainToolbar);
        setSupportActionBar(toolbar);
        // Enabling home-as-up gives the drawer toggle a clickable icon in the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        initializeDrawer();
        AppConstant.isWallNotificationCalled = false;

        // Register endpoint on GCM Server
        if (AppConstant.isNetworkAvailable(this))
        {
            // Without a network, push registration is not attempted again until the next onCreate.
            checkPermissionForGcm();
        }
        imgEventRefersh = (ImageView) toolbar.findViewById(R.id.imgEventRefersh);
        imgTag = (ImageView) toolbar.findViewById(R.id.imgTag);
        searchView = (SearchView) toolbar.findViewById(R.id.searchView);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        txtVersion = (TextView) findViewById(R.id.txtVersion);

        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        // Both accessibility strings of the toggle use app_name.
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.app_name, R.string.app_name)
        {

            public void onDrawerClosed(View view)
            {
                supportInvalidateOptionsMenu();
            }

            // Opening the drawer hides the keyboard and clears and collapses the search view, so a
            // half-typed query is dropped; both opening and closing rebuild the options menu.
            public void onDrawerOpened(View drawerView)
            {
                supportInvalidateOptionsMenu();
                AppConstant.hideKeyboard(MainActivity.this, drawerView);
                searchView.setQuery("", false);
                searchView.onActionViewCollapsed();
            }
        };

        drawerLayout.setDrawerListener(actionBarDrawerToggle);

        // Shows "V " followed by the current version name.
        txtVersion.setText("V " + AppConstant.getCurrentVersionName(this));

        // Only a fresh start picks the first screen. On re-creation the FragmentManager restores
        // the shown fragment itself, so only its drawer position, highlight and the title are set.
        if (savedInstanceState == null)
        {
            // The is_member extra starts on E-Directory (index 2) instead of Events. The item's
            // highlight then depends on auth, and Chat gets the same colour.
            boolean isMember = getIntent().getBooleanExtra("is_member", false);
            if (isMember)
            {
                imgEventRefersh.setVisibility(View.VISIBLE);
                setTextViewTransparentBg();
                selectedPosition = 2;
                currentFrag = new MembersAreaFragment();
                makeFragmentVisible(currentFrag, "E-Directory");
                if (UserDataPreferences.getIsAuth(MainActivity.this))
                {
                    txtDrawerMembersArea.setBackgroundColor(getResources().getColor(R.color.drawer_selector));
                    txtDrawerChat.setBackgroundColor(getResources().getColor(R.color.drawer_selector));
                }
                else
                {
                    txtDrawerMembersArea.setBackgroundColor(getResources().getColor(R.color.LightGray));
                    txtDrawerChat.setBackgroundColor(getResources().getColor(R.color.LightGray));
                }
                setActionBarTitle("E-Directory");
            }
            else
            {
                currentFrag = new HomeFragment();
                makeFragmentVisible(currentFrag, "Events");
                setActionBarTitle("Events");
                setTagVisibility(true);
            }

        }
        else if (savedInstanceState != null)
        {
            // A missing key gives 0, the Events item. For example, if About Us was shown, 6 is
            // restored and picks txtDrawerCredits, the seventh array entry; the array order
            // follows the index list on selectedPosition.
            selectedPosition = savedInstanceState.getInt("selectedPosition");
            currentFrag = getSupportFragmentManager().findFragmentById(R.id.frame_container);
            setTextViewTransparentBg();
            setTextViewBackground(new TextView[]{txtDrawerAllEvents, txtDrawerExecutive, txtDrawerMembersArea, txtDrawerArticles,
                    txtDrawerQuiz, txtDrawerContactUs, txtDrawerCredits}[selectedPosition]);
            // A single fixed title string is used for every restored screen, not the restored
            // screen's own name.
            setActionBarTitle("BOA");
        }
        // Cancelable, so the user can dismiss it with back.
        chatDialog = new ProgressDialog(this);
        chatDialog.setCancelable(true);
        chatDialog.setMessage("A moment please...");
    }

    /**
     * Registers for push only when the stored endpoint is an empty string.
     * GCMIntentService.checkRegistration runs in an AsyncTask, so the work stays off the main
     * thread.
     */
    private void getEndPointArn()
    {
        String enfPointArnSrt = UserDataPreferences.getEndpointArn(this);
        if (enfPointArnSrt.equals(""))
        {
            new AsyncTask<Void, Void, Void>()
            {

                @Override
                protected Void doInBackground(Void... params)
                {
                    GCMIntentService gcmRegister = new GCMIntentService(MainActivity.this);
                    gcmRegister.checkRegistration();
                    return null;
                }
            }.execute();
        }
    }

    /**
     * On Android 6 and later (as judged by AppConstant.isAndroid6), registration waits for
     * READ_PHONE_STATE; on earlier versions it registers at once. When the system says a rationale
     * should be shown, an indefinite snackbar explains the need, and its ok action makes the same
     * request; otherwise the request is made directly. The answer arrives in
     * onRequestPermissionsResult under request code 5.
     */
    private void checkPermissionForGcm()
    {  // Android M Permission check
        if (AppConstant.isAndroid6())
        {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
            {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE))
                {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 5);
                }
                else
                {
                    Snackbar.make(toolbar, "Permission is needed to receive Push Notifications.", Snackbar.LENGTH_INDEFINITE).setAction("ok", new
                                          View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, 5);
                                }
                            }
                    ).show();
                }
            }
            else
            {
                getEndPointArn();
            }
        }
        else
        {
            getEndPointArn();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // Code 5 is the phone-state request made by checkPermissionForGcm. Registration continues
        // only if PermissionUtil.verifyPermissions accepts the grant results; a denial skips it
        // until the next onCreate. Other codes go to the superclass.
        switch (requestCode)
        {
            case 5:
            {
                // If request is cancelled, the result arrays are empty.
                if (PermissionUtil.verifyPermissions(grantResults))
                {
                    getEndPointArn();
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * replaces the current content with the fragment passed in arguments and closes the drawer
     *
     * @param fragmentToShow
     * @param strName
     */
    @SuppressLint("NewApi")
    public void makeFragmentVisible(Fragment fragmentToShow, String strName)
    {
        // popBackStack removes the previous entry before the new fragment replaces the frame
        // contents and is pushed under strName. The back stack therefore stays at one entry as
        // screens are switched here, and findFragmentByTag can find the shown screen by its name.
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.popBackStack();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.frame_container, fragmentToShow, strName);
        transaction.addToBackStack(strName);
        transaction.commit();
        currentFrag = fragmentToShow;
        setTitle(strName);
        // Closing the drawer here means every drawer selection hides it; this needs drawerLayout
        // and leftDrawer to be assigned.
        drawerLayout.closeDrawer(leftDrawer);
    }

    /**
     * Finds the drawer views, fills the profile header, sends every item's clicks to onClick and
     * highlights Events as the default. When the user is not authenticated it greys E-Directory
     * and Chat. onCreate calls it before choosing the first screen, so these views exist by then.
     */
    private void initializeDrawer()
    {
        // findViewById
        leftDrawer = (LinearLayout) findViewById(R.id.left_drawer);
        imgDrawerSmartLogo = (ImageView) findViewById(R.id.imgDrawerSmartLogo);
        profilLayout = (LinearLayout) findViewById(R.id.profilLayout);
        imgNavDrawerProfile = (ImageView) findViewById(R.id.imgNavDrawerProfile);
        txtNavDrawerUserName = (TextView) findViewById(R.id.txtNavDrawerUserName);
        setProfileImage();

        txtDrawerExecutive = (TextView) findViewById(R.id.txtDrawerExecutive);
        txtDrawerArticles = (TextView) findViewById(R.id.txtDrawerArticles);
        txtDrawerContactUs = (TextView) findViewById(R.id.txtDrawerContactUs);
        txtDrawerChat = (TextView) findViewById(R.id.txtDrawerChat);
        txtDrawerCredits = (TextView) findViewById(R.id.txtDrawerCredits);
        txtDrawerAllEvents = (TextView) findViewById(R.id.txtDrawerAllEvents);
        txtDrawerMembersArea = (TextView) findViewById(R.id.txtMembersArea);
        txtDrawerQuiz = (TextView) findViewById(R.id.txtDrawerQuiz);

        // Setting Click listener
        txtDrawerQuiz.setOnClickListener(this);
        txtDrawerExecutive.setOnClickListener(this);
        txtDrawerMembersArea.setOnClickListener(this);
        txtDrawerArticles.setOnClickListener(this);
        txtDrawerContactUs.setOnClickListener(this);
        txtDrawerChat.setOnClickListener(this);
        txtDrawerCredits.setOnClickListener(this);
        txtDrawerAllEvents.setOnClickListener(this);
        imgDrawerSmartLogo.setOnClickListener(this);
        profilLayout.setOnClickListener(this);

        // Default setting
        setTextViewBackground(txtDrawerAllEvents);
        // Starts grey; the auth check below turns it transparent for authenticated users.
        txtDrawerMembersArea.setBackgroundColor(getResources().getColor(R.color.LightGray));

        //Loading animations
        Animation firstAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_animate);
        // Plays scale_animate on the logo once per create.
        imgDrawerSmartLogo.startAnimation(firstAnimation);// Set Animation

        // Set drawer according to authentication
        if (UserDataPreferences.getIsAuth(MainActivity.this))
        {
            txtDrawerMembersArea.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        }
        else
        {
            txtDrawerChat.setBackgroundColor(getResources().getColor(R.color.LightGray));
            txtDrawerMembersArea.setBackgroundColor(getResources().getColor(R.color.LightGray));
        }
    }

    /**
     * Also runs again after UpdateProfileActivity returns (request 11), so the greeting and
     * picture reflect profile edits.
     */
    private void setProfileImage()
    {
        txtNavDrawerUserName.setText("Hello " + UserDataPreferences.getUserName(MainActivity.this));
        // Shows the avatar drawable while the image loads, caches the image in memory and on disk,
        // and decodes it as RGB_565, which uses two bytes per pixel.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.avtar) // resource or drawable
                .cacheInMemory(true) // default false
                .cacheOnDisk(true) // default false
                .considerExifParams(true) // default false
                .bitmapConfig(Bitmap.Config.RGB_565) // default
                .build();

        // A stored image path equal to the literal text "null" means no picture, and the header
        // keeps its current image. Any other path is appended to the backend base address and
        // loaded asynchronously by ImageLoader.
        if (UserDataPreferences.getImageUrl(MainActivity.this).equals("null"))
        {
            //User has not set profile picture so set default. Do nothing
        }
        else
        {
            ImageLoader.getInstance().displayImage("https://api.app-backend.example:1341/" + UserDataPreferences.getImageUrl
                    (MainActivity.this), imgNavDrawerProfile, options);
        }
    }

    /**
     * Each screen case follows the same order: set the toolbar widgets' visibility, clear the
     * highlights, record the index, swap the fragment (which closes the drawer), highlight the
     * item, then set the title and the tag icon.
     */
    @Override
    public void onClick(View v)
    {
        // Method to manage the drawer selected item
        switch (v.getId())
        {
            case R.id.profilLayout:
                // Request code 11 makes onActivityResult refresh the drawer header when the
                // profile screen finishes.
                Intent registerActivity = new Intent(this, UpdateProfileActivity.class);
                startActivityForResult(registerActivity, 11);
                break;
            case R.id.txtDrawerAllEvents:
                if (selectedPosition != 0)
                {
                    imgEventRefersh.setVisibility(View.VISIBLE);
                    searchView.setVisibility(View.GONE);
                    imgTag.setVisibility(View.VISIBLE);
                    setTextViewTransparentBg();
                    selectedPosition = 0;
                    // set it to home fragment
                    currentFrag = new HomeFragment();
                    makeFragmentVisible(currentFrag, "Events");
                    setTextViewBackground(txtDrawerAllEvents);
                    setActionBarTitle("Events");
                    setTagVisibility(true);
                }
                break;
            case R.id.txtDrawerExecutive:
                if (selectedPosition != 1)
                {
                    imgEventRefersh.setVisibility(View.VISIBLE);
                    imgTag.setVisibility(View.GONE);
                    setTextViewTransparentBg();
                    selectedPosition = 1;

                    currentFrag = new ComitteeFragment();
                    makeFragmentVisible(currentFrag, "Committee");
                    setTextViewBackground(txtDrawerExecutive);
                    setActionBarTitle("Committee");
                    setTagVisibility(false);

                }
                break;

            case R.id.txtMembersArea:
                if (selectedPosition != 2)
                {
                    // An unauthenticated tap opens UpdateProfileActivity with isMemberArea set
                    // instead of switching screens; selectedPosition and the highlights stay as
                    // they were.
                    if (UserDataPreferences.getIsAuth(MainActivity.this))
                    {
                        imgEventRefersh.setVisibility(View.VISIBLE);
                        setTextViewTransparentBg();
                        imgTag.setVisibility(View.GONE);
                        selectedPosition = 2;
                        currentFrag = new MembersAreaFragment();
                        makeFragmentVisible(currentFrag, "E-Directory");
                        // This is reached only after the auth check above, so the item gets
                        // drawer_selector here.
                        if (UserDataPreferences.getIsAuth(MainActivity.this))
                            txtDrawerMembersArea.setBackgroundColor(getResources().getColor(R.color.drawer_selector));
                        else
                            txtDrawerMembersArea.setBackgroundColor(getResources().getColor(R.color.LightGray));
                        setActionBarTitle("E-Directory");
                        setTagVisibility(false);

                    }
                    else
                    {
                        Intent i = new Intent(MainActivity.this, UpdateProfileActivity.class);
                        i.putExtra("isMemberArea", true);
                        startActivity(i);
                    }
                }
                break;

            case R.id.txtDrawerChat:
                // Chat has no screen index. Authenticated users get DialogsActivity on top of this
                // one, others get the profile screen with isMemberArea. The highlights are not
                // changed either way.
                if (UserDataPreferences.getIsAuth(MainActivity.this))
                {
                    openDialogActivity();
                }
                else
                {
                    Intent i = new Intent(MainActivity.this, UpdateProfileActivity.class);
                    i.putExtra("isMemberArea", true);
                    startActivity(i);
                }
                break;

            case R.id.txtDrawerQuiz:
                // The first two visibility calls only take effect for unauthenticated users,
                // because the auth branch resets both; in that case the profile screen opens
                // instead of Questions.
                if (selectedPosition != 4)
                {
                    imgEventRefersh.setVisibility(View.GONE);
                    searchView.setVisibility(View.GONE);
                    if (UserDataPreferences.getIsAuth(MainActivity.this))
                    {
                        imgEventRefersh.setVisibility(View.VISIBLE);
                        searchView.setVisibility(View.GONE);
                        imgTag.setVisibility(View.GONE);
                        setTextViewTransparentBg();
                        selectedPosition = 4;
                        currentFrag = new QuestionAnswerFragment();
                        makeFragmentVisible(currentFrag, "Questions");
                        if (UserDataPreferences.getIsAuth(MainActivity.this))
                            txtDrawerQuiz.setBackgroundColor(getResources().getColor(R.color.drawer_selector));
                        else
                            txtDrawerQuiz.setBackgroundColor(getResources().getColor(R.color.LightGray));
                        setTextViewBackground(txtDrawerQuiz);
                        setActionBarTitle("Questions");
                    }
                    else
                    {
                        Intent i = new Intent(MainActivity.this, UpdateProfileActivity.class);
                        i.putExtra("isMemberArea", true);
                        startActivity(i);
                    }
                }
                break;

            case R.id.txtDrawerArticles:
                if (selectedPosition != 3)
                {
                    searchView.setVisibility(View.GONE);
                    imgEventRefersh.setVisibility(View.VISIBLE);
                    imgTag.setVisibility(View.GONE);
                    setTextViewTransparentBg();
                    selectedPosition = 3;

                    currentFrag = new ArticlesFragment();
                    makeFragmentVisible(currentFrag, "Announcements");
                    setTextViewBackground(txtDrawerArticles);
                    setActionBarTitle("Announcements");
                    setTagVisibility(false);

                }
                break;

            case R.id.txtDrawerContactUs:
                if (selectedPosition != 5)
                {
                    imgEventRefersh.setVisibility(View.GONE);
                    searchView.setVisibility(View.GONE);
                    imgTag.setVisibility(View.GONE);
                    setTextViewTransparentBg();
                    selectedPosition = 5;
                    currentFrag = new ContactUsFragment();
                    makeFragmentVisible(currentFrag, "Contact Us");
                    setTextViewBackground(txtDrawerContactUs);
                    setActionBarTitle("Contact Us");
                    setTagVisibility(false);
                }
                break;

            case R.id.txtDrawerCredits:
                if (selectedPosition != 6)
                {
                    imgEventRefersh.setVisibility(View.GONE);
                    searchView.setVisibility(View.GONE);
                    setTextViewTransparentBg();
                    selectedPosition = 6;
                    currentFrag = new AboutUsFragment();
                    makeFragmentVisible(currentFrag, "About Us");
                    setTextViewBackground(txtDrawerCredits);
                    setActionBarTitle("About Us");
                    setTagVisibility(false);
                }
                break;

            // Tapping the logo hides the tag icon and opens the store listing; any exception is
            // printed, so the tap cannot crash the screen.
            case R.id.imgDrawerSmartLogo:
                try
                {
                    setTagVisibility(false);
                    openPlayStore();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                break;
            default:
                break;
        }
    }

    /**
     * Passing true shows both the search view and the refresh icon. Passing false hides only the
     * refresh icon and leaves the search view as it is. onBackPressed passes true right after
     * hiding the search view, so the search view ends up visible with an empty query.
     */
    public void setViewVisiblity(boolean shouldVisible)
    {
        if (shouldVisible)
        {
            searchView.setVisibility(View.VISIBLE);
            imgEventRefersh.setVisibility(View.VISIBLE);
        }
        else
        {
            imgEventRefersh.setVisibility(View.GONE);
        }
    }

    /**
     * This method is need to redirect to Play store and open Application page.
     */
    private void openPlayStore()
    {
        try
        {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.example.studioapp")));
        }
        catch (ActivityNotFoundException anfe)
        {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.example.studioapp")));
        }
    }

    /**
     * method to set title of actionbar with respect to opened fragment
     *
     * @param tag
     */
    private void setActionBarTitle(String tag)
    {
        // Needs setSupportActionBar to have run, as it does in onCreate.
        getSupportActionBar().setTitle(tag);
    }

    /**
     * setting text views background to transparent
     */
    private void setTextViewTransparentBg()
    {
        // Clears every item except E-Directory, whose colour is reset only for authenticated
        // users, so its LightGray marker from initializeDrawer stays for everyone else.
        txtDrawerContactUs.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        txtDrawerChat.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        txtDrawerArticles.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        txtDrawerExecutive.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        txtDrawerCredits.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        txtDrawerAllEvents.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        txtDrawerQuiz.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        // For toogle state
        if (UserDataPreferences.getIsAuth(MainActivity.this))
        {
            txtDrawerMembersArea.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            txtDrawerChat.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        }
        else
        {
            // Chat stays grey while the user is not authenticated.
            txtDrawerChat.setBackgroundColor(getResources().getColor(R.color.LightGray));
        }
    }

    /**
     * Sets textview background
     *
     * @param textView textview to be changed
     */
    private void setTextViewBackground(TextView textView)
    {
        // Callers normally clear the other items first with setTextViewTransparentBg, so the
        // chosen item is the one left with drawer_selector.
        textView.setBackgroundColor(getResources().getColor(R.color.drawer_selector));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // Syncing after the state is restored makes the toggle icon match whether the drawer is
        // open.
        actionBarDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Forwards configuration changes so the toggle can update its layout.
        actionBarDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Set by the first back press on Events and cleared by a Handler two seconds later; a second
     * press inside that window exits.
     */
    boolean doubleBackToExitPressedOnce = false;
    /**
     * Reset at the start of each onBackPressed and set by whichever branch handled the press.
     */
    boolean isBackPressed = false;
    /**
     * Read by the chat broadcast receiver; when it is true, a chat broadcast opens
     * DialogsActivity.
     */
    boolean isChatBtnClicked = false;

    /**
     * Example: a press at 0 s shows the toast and sets the flag; a press at 1.5 s logs out of chat
     * and finishes the activity; a press at 2.5 s starts over, because the delayed Runnable has
     * already cleared the flag.
     */
    private void appExit()
    {
        if (doubleBackToExitPressedOnce)
        {
            UserDataPreferences.logOutFromChat(MainActivity.this);
            finish();
        }
        else
        {
            this.doubleBackToExitPressedOnce = true;
            Toast toast = Toast.makeText(this, "Press once again to exit!", Toast.LENGTH_SHORT);
            toast.show();
            // new Handler() binds to the looper of the calling thread, here the main thread that
            // runs onBackPressed.
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    /**
     * An open drawer takes the press first. Otherwise the E-Directory and Committee screens leave
     * search mode or return to Events, and any other screen goes on to the Events check.
     */
    @Override
    public void onBackPressed()
    {
        isBackPressed = false;
        if (drawerLayout.isDrawerOpen(leftDrawer))
        {
            drawerLayout.closeDrawer(leftDrawer);
        }
        else
        {
            FragmentManager fragMgr = getSupportFragmentManager();
            try
            {
                if (isBackPressed == false)
                {
                    // Only one fragment exists at a time, so E-Directory and Committee are known by
                    // currentFrag. Each handles the press itself and sets isBackPressed, so the
                    // "Events" check below is skipped; any other screen leaves it false.
                    if (currentFrag instanceof MembersAreaFragment)
                    {
                        MembersAreaFragment membersArea = (MembersAreaFragment) currentFrag;
                        if (membersArea.isSearch)
                        {
                            membersArea.isSearch = false;
                            membersArea.filter("");
                            searchView.setVisibility(View.GONE);
                            searchView.setQuery("", false);
                            setViewVisiblity(true);
                        }
                        else
                        {
                            setVisible(true);
                            popBackStack(fragMgr);
                        }
                        isBackPressed = true;
                    }
                    else if (currentFrag instanceof ComitteeFragment)
                    {
                        ComitteeFragment comitteeFragment = (ComitteeFragment) currentFrag;
                        if (comitteeFragment.isSearch)
                        {
                            comitteeFragment.isSearch = false;
                            comitteeFragment.adapter.filter("");
                            searchView.setVisibility(View.GONE);
                            searchView.setQuery("", false);
                            setViewVisiblity(true);
                        }
                        else
                        {
                            setVisible(true);
                            popBackStack(fragMgr);
                        }
                        // Stops the "Events" check, so one back press never both closes a search
                        // and counts toward exit.
                        isBackPressed = true;
                    }
                }
            }
            catch (Exception e)
            {
                // An exception in the fragment-specific steps is logged, and the press falls
                // through to the Events check below if isBackPressed is still false.
                Log.e("Main Activity ", e.toString());
            }
            try
            {
                // Runs only when neither E-Directory nor Committee took the press.
                if (isBackPressed == false)
                {
                    // When no fragment has the Events tag, findFragmentByTag returns null,
                    // isVisible throws, and the catch returns to Events. When such a fragment
                    // exists but is hidden, this press does nothing further.
                    if (fragMgr.findFragmentByTag("Events").isVisible())
                    {// Last fragment so exit
                        appExit();
                    }
                    isBackPressed = true;
                }
            }
            catch (Exception e)
            {
                popBackStack(fragMgr);
                Log.e("Home", e.toString());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Runs for request 11 whatever the result code, so cancelling the profile screen still
        // reloads the header.
        if (requestCode == 11)
        {
            // Refresh Profile
            setProfileImage();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * popBackStack only queues each pop, so the entry count stays the same during the loop and one
     * pop is queued per entry. The method then resets to the Events screen the same way the Events
     * drawer item does, and back presses use it to return home.
     */
    private void popBackStack(FragmentManager fragMgr)
    {
        for (int i = 0; i < fragMgr.getBackStackEntryCount(); i++)
        {
            fragMgr.popBackStack();
        }
        setTextViewTransparentBg();
        searchView.setVisibility(View.GONE);
        imgEventRefersh.setVisibility(View.VISIBLE);
        currentFrag = new HomeFragment();
        makeFragmentVisible(currentFrag, "Events");
        selectedPosition = 0;
        setTextViewBackground(txtDrawerAllEvents);
        setActionBarTitle("Events");
        setTagVisibility(true);
    }


    /**
     * The chat screen opens on top of this activity, which stays underneath.
     */
    private void openDialogActivity()
    {
        Intent intent = new Intent(this, DialogsActivity.class);
        startActivity(intent);

    }


    /**
     * The filter matches the plain action string chatBroadcast. SYSTEM_HIGH_PRIORITY only affects
     * delivery order for ordered broadcasts.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter("chatBroadcast");
        intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);

        chatBroadCast = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // Each chat broadcast dismisses the progress dialog if it is showing. Only when
                // isChatBtnClicked is true is the flag stored and DialogsActivity opened.
                if (chatDialog != null)
                {
                    if (chatDialog.isShowing()) chatDialog.dismiss();

                    if (isChatBtnClicked)
                    {
                        setFirstTime(MainActivity.this, true);
                        openDialogActivity();
                    }
                }
            }
        };
        registerReceiver(chatBroadCast, intentFilter);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Pairs with the registration in onResume, so no broadcasts are delivered while the
        // activity is paused.
        unregisterReceiver(chatBroadCast);
    }

    /**
     * Only the Events paths (the default start in onCreate, the Events drawer item and
     * popBackStack) pass true.
     */
    private void setTagVisibility(boolean shouldVisible)
    {
        if (shouldVisible)
            imgTag.setVisibility(View.VISIBLE);
        else
            imgTag.setVisibility(View.GONE);
    }

}
