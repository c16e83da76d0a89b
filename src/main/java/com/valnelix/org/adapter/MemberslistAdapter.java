/*
 * Binds each MemberListItem to a member_list_row view, hiding empty phone, email and education
 * fields and drawing a colored tile with the name's first letter. Tapping a phone number or the
 * email passes that value to an AppConstant helper. Tapping the popup icon opens a small drop-down
 * whose button saves the member to the device contacts. That save path first checks the
 * WRITE_CONTACTS runtime permission, asking the hosting Activity for it with request code 5, and
 * otherwise sends one ContentProviderOperation batch from addToContact. Rows read memberList by
 * position, while arrayList is a separate copy taken at construction.
 */
package com.valnelix.org.adapter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.valnelix.org.R;
import com.valnelix.org.customcontrols.RoundedLetterView;
import com.valnelix.org.model.MemberListItem;
import com.valnelix.org.ui.MembersAreaFragment;
import com.valnelix.org.util.AppConstant;
import com.valnelix.org.util.ColorGenerator;

import java.util.ArrayList;

/**
 * Rows are inflated with a null parent, so the row root's own layout_ attributes in the XML are
 * not applied; this annotation silences the lint warning for that.
 */
@SuppressLint("InflateParams")
public class MemberslistAdapter extends ArrayAdapter<MemberListItem> {

    /**
     * Supplies the list view that anchors the permission-rationale Snackbar.
     */
    private MembersAreaFragment membersFrag;
    /**
     * The same list handed to the super constructor, and the one getView, the click listeners and
     * addToContact index by position, so every position they use must be valid for it.
     */
    ArrayList<MemberListItem> memberList;
    /**
     * Shallow copy of the items taken at construction: later additions or removals on memberList
     * do not reach it, though both lists share the same item objects.
     */
    public ArrayList<MemberListItem> arrayList;
    Context context;
    private ColorGenerator mColorGenerator = ColorGenerator.MATERIAL;

    /**
     * textViewResourceId is only passed to the super constructor; getView inflates member_list_row
     * itself.
     */
    public MemberslistAdapter(Context context, int textViewResourceId, ArrayList<MemberListItem> memberList,
                              MembersAreaFragment membersFrag) {
        super(context, textViewResourceId, memberList);
        this.context = context;
        this.memberList = memberList;
        arrayList = new ArrayList<MemberListItem>();
        arrayList.addAll(memberList);
        this.membersFrag = membersFrag;

    }

    /**
     * Follows the view-holder pattern: a new row is inflated and its child views are looked up
     * once, then cached in the row's tag, while a recycled convertView reuses that cached holder.
     * Every text, visibility and listener is set again below because a recycled row still carries
     * the previous item's state.
     */
    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View vi = convertView;

        ViewHolder holder = null;

        if (vi == null) {
            vi = ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.member_list_row, null);

            holder = new ViewHolder();
            holder.txtName = (TextView) vi.findViewById(R.id.txtNameExmember);
            holder.txtMobile = (TextView) vi.findViewById(R.id.txtContactExmember);
            holder.txtMobile1 = (TextView) vi.findViewById(R.id.txtContactExmember1);
            holder.txtEmail = (TextView) vi.findViewById(R.id.txtEmailExmember);
            holder.txtEducation = (TextView) vi.findViewById(R.id.txtEducationExmember);
            holder.imgShowPopup = (ImageView) vi.findViewById(R.id.imgShowPopup);
            holder.imgProfile = (ImageView) vi.findViewById(R.id.imgProfileExmember);
            holder.mRoundedLetterView = (RoundedLetterView) vi.findViewById(R.id.rlv_name_view);
            vi.setTag(holder);

        } else {
            holder = (ViewHolder) vi.getTag();
        }

        // Each clickable view is tagged with the row position it currently shows.
        holder.txtMobile.setTag(position);
        holder.txtMobile1.setTag(position);
        holder.txtEmail.setTag(position);
        holder.txtEducation.setTag(position);

        // Set Name
        holder.txtName.setText(memberList.get(position).getName());

        // Set Contact No
        if (memberList.get(position).getContact().equals("")) {
            // getContact must not be null, since equals is called on it; an empty string hides the
            // view.
            holder.txtMobile.setVisibility(View.GONE);
        } else {
            // VISIBLE has to be set again here: a recycled row whose earlier item had no number
            // would otherwise stay GONE.
            holder.txtMobile.setVisibility(View.VISIBLE);
            holder.txtMobile.setText(memberList.get(position).getContact());
        }

        // Set Contact No 1
        if (memberList.get(position).getContact1().equals("")) {
            holder.txtMobile1.setVisibility(View.GONE);
        } else {
            holder.txtMobile1.setVisibility(View.VISIBLE);
            holder.txtMobile1.setText(memberList.get(position).getContact1());
        }

        // Set Email
        if (memberList.get(position).getEmail().equals("")) {
            holder.txtEmail.setVisibility(View.GONE);
        } else {
            holder.txtEmail.setVisibility(View.VISIBLE);
            holder.txtEmail.setText(memberList.get(position).getEmail());
        }

        // Set Education Status
        if (memberList.get(position).getEducation().equals("")) {
            holder.txtEducation.setVisibility(View.GONE);
        } else {
            holder.txtEducation.setVisibility(View.VISIBLE);
            // Wraps the status in parentheses, e.g. BSc is shown as ( BSc ).
            String eduStatus = "( " + memberList.get(position).getEducation() + " )";
            holder.txtEducation.setText(eduStatus);
        }

        holder.imgShowPopup.setTag(position);
        holder.imgProfile.setTag(position);

        mColorGenerator.getColor(position);

        String rolName = "";

        // The tile letter is the first character uppercased, e.g. ravi gives R; the length check
        // keeps substring(0, 1) from running on an empty name, which leaves the tile blank.
        if (memberList.get(position).getName().length() > 0)
            rolName = memberList.get(position).getName().substring(0, 1).toUpperCase();
        else
            rolName = "";

        holder.mRoundedLetterView.setTitleText(rolName);
        // Letter tile color for this row
        holder.mRoundedLetterView.setBackgroundColor(mColorGenerator.getColor(position));

        // Listeners are replaced on every bind, so the final position each one captures matches
        // the item now shown rather than the one the recycled row held before.
        holder.imgShowPopup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPopup(position, v);
            }
        });

        holder.txtMobile.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The number is read when tapped, so it reflects memberList at click time rather
                // than at bind time.
                AppConstant.makeCall(context, memberList.get(position).getContact());
            }
        });

        holder.txtMobile1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                AppConstant.makeCall(context, memberList.get(position).getContact1());
            }
        });

        holder.txtEmail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Unlike makeCall, sendEmail takes the address first and the context second.
                AppConstant.sendEmail(memberList.get(position).getEmail(), context);
            }
        });

        return vi;
    }

    /**
     * Builds a new PopupWindow from addto_contact_popup on each tap and shows it under the tapped
     * icon. Being focusable and outside-touchable lets a touch outside close it. The NewApi
     * suppression covers setElevation, which only runs behind the version check.
     */
    @SuppressLint("NewApi")
    protected void showPopup(final int position, View anchorView) {

        final PopupWindow popup = new PopupWindow(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.addto_contact_popup, null);
        popup.setContentView(layout);
        popup.setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);

        // Displaying the popup below the anchor view.
        popup.showAsDropDown(anchorView);
        popup.setBackgroundDrawable(new BitmapDrawable());

        // setElevation exists only from Lollipop (API 21) on, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            popup.setElevation(10.f);

        Button btnAddToContact = (Button) layout.findViewById(R.id.btnAddToContact);

        // Set click Listeners
        btnAddToContact.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismissing first clears the popup before any Snackbar, permission dialog or
                // Toast appears.
                popup.dismiss();

                // The runtime permission check runs only when AppConstant.isAndroid6() is true;
                // otherwise the contact is added straight away, as on older platforms the
                // permission is granted at install time.
                if (AppConstant.isAndroid6()) {
                    // Check permission for Android M
                    if (ActivityCompat
                            .checkSelfPermission(
                                    context,
                                    Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {

                        // No Permission is granted
                        if (ActivityCompat
                                .shouldShowRequestPermissionRationale(
                                        (Activity) context,
                                        Manifest.permission.WRITE_CONTACTS)) {
                            // Provide an additional rationale to the user if the
                            // permission was not granted
                            // and the user would benefit from additional context
                            // for the use of the permission.
                            Snackbar
                                    .make(
                                            membersFrag.listView,
                                            "Contact permission is needed to save contacts.",
                                            Snackbar.LENGTH_INDEFINITE)
                                    .setAction(
                                            "ok",
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        View view) {
                                                    // context must be an Activity for this cast, and the
                                                    // user's answer reaches that Activity's
                                                    // permission-result callback under request code 5.
                                                    ActivityCompat
                                                            .requestPermissions(
                                                                    (Activity) context,
                                                                    new String[]{Manifest.permission.WRITE_CONTACTS},
                                                                    5);
                                                }
                                            }).show();

                        } else {

                            // Contact permission has not been granted yet. Request it directly.
                            ActivityCompat.requestPermissions((Activity) context,
                                    new String[]{Manifest.permission.WRITE_CONTACTS}, 5);
                        }

                    } else {

                        // Contact permissions have been granted. Add to contact
                        addToContact(position);
                    }

                } else {
                    addToContact(position);
                }
            }
        });
    }

    /**
     * Builds one batch in which op 0 inserts a raw contact, and every later data row points back
     * to it through withValueBackReference, so all rows attach to the id that first insert
     * produces. Example: a member with no second number but with an email gives four ops: raw
     * contact, name, mobile phone and work email.
     */
    public void addToContact(int position) {
        // Add Contact
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        // This is 0, the index of the raw-contact insert that the back references below resolve
        // to; it has to be read before that insert is added.
        int rawContactInsertIndex = ops.size();

        // Null account type and name create a device-local contact that belongs to no sync
        // account.
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_TYPE, null)
                .withValue(RawContacts.ACCOUNT_NAME, null).build());

        // Add Display Name Data
        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                .withValueBackReference(Phone.RAW_CONTACT_ID,
                        rawContactInsertIndex)
                .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                .withValue(StructuredName.DISPLAY_NAME,
                        memberList.get(position).getName()).build());

        // Add Phone Data
        ops.add(ContentProviderOperation
                .newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(
                        ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                        rawContactInsertIndex)
                .withValue(
                        ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(Phone.NUMBER, memberList.get(position).getContact())
                .withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());

        // The first number is always inserted as TYPE_MOBILE, while this second one is added only
        // when non-empty and is stored as TYPE_HOME.
        String mobileNumber1 = (memberList.get(position).getContact1());

        if (mobileNumber1.length() > 0) {

            // Add Phone Data
            ops.add(ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                            ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                            rawContactInsertIndex)
                    .withValue(
                            ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(Phone.NUMBER,
                            memberList.get(position).getContact1())
                    .withValue(Phone.TYPE, Phone.TYPE_HOME).build());
        }

        String email = memberList.get(position).getEmail();
        // The email row is added only for a non-empty address and is stored with TYPE_WORK.
        if (email.length() > 0) {

            // Add Email Data
            ops.add(ContentProviderOperation
                    .newInsert(Data.CONTENT_URI)
                    .withValueBackReference(Email.RAW_CONTACT_ID, rawContactInsertIndex)
                    .withValue(Email.MIMETYPE,
                            ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                    // Related Email
                    .withValue(Email.DATA, memberList.get(position).getEmail())
                    .withValue(Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK)
                    .build());
        }

        // applyBatch sends the whole list to the contacts provider in one call; either checked
        // exception ends in the same error Toast plus a stack trace.
        try {
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            Toast.makeText(context, "Contact Saved", Toast.LENGTH_SHORT).show();
        } catch (RemoteException e) {
            Toast.makeText(context, "An error occured.", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            Toast.makeText(context, "An error occured.", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Caches one row's child views so that a recycled row skips the findViewById lookups.
     */
    public class ViewHolder {

        TextView txtName;
        TextView txtMobile;
        TextView txtMobile1;
        TextView txtEmail;
        TextView txtEducation;
        ImageView imgShowPopup;
        ImageView imgProfile;
        LinearLayout row;
        RoundedLetterView mRoundedLetterView;
    }
}
