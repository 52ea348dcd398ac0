/*
 * Lets the user pick emergency contacts from the device's phone contacts and send them to the
 * server. Contacts passed in the intent seed the selection map, and once device contacts load
 * (only after READ_CONTACTS is granted) rows with their numbers are shown ticked and locked.
 * Tapping a row toggles every row with the same number and updates the selection map, and new
 * ticks are refused once the map holds three entries. The options-menu action posts the newly
 * ticked contacts with the organisation key, then broadcasts a change and closes the screen on
 * success.
 */
package com.milador.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.milador.R;
import com.milador.bean.ContactBean;
import com.milador.bean.ResponseBean;
import com.milador.bean.SosContactBean;
import com.milador.custom.MyTextView;
import com.milador.retro.RetroController;
import com.milador.util.Constant;
import com.milador.util.HttpStatus;
import com.milador.util.LogUtil;
import com.milador.util.PermissionResults;
import com.milador.util.SessionManager;
import com.milador.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddSos extends AppCompatActivity implements HttpStatus {

    //PERMISSIONS
    private static String[] PERMISSIONS_CONTACT = {Manifest.permission.READ_CONTACTS};
    /**
     * Request code sent with the contacts permission request and matched again in
     * onRequestPermissionsResult; any other code is handed to the superclass.
     */
    private final int REQUEST_CONTACT = 0;

    //LINEARLAYOUT
    private LinearLayout mLayout;
    /**
     * Shows the progress dialog during the upload, the 401 alert, and the settings dialog after a
     * denial that has no rationale.
     */
    private Utils objUtils;
    //CLASS
    private Constant constant;
    private SessionManager objSessionManager;

    /**
     * Warning label made visible whenever a tick, untick or save is refused by the three-contact
     * limit, and hidden again on the next accepted tap.
     */
    private MyTextView tvMaximumLimit;

    /**
     * One row per device phone number, filled by getDeviceContacts; the adapter draws it, and its
     * indices (list position minus the header) are the keys used in sosMap.
     */
    private List<ContactBean> contactList = new ArrayList<>();
    private SosLvAdapter sosLvAdapter;

    /**
     * Ticked rows are keyed by row index into contactList. It is first seeded with keys -1..-n,
     * apart from the row indices, holding the contacts passed in the intent.
     */
    private Map<Integer, SosContactBean> sosMap = new HashMap<>();
    /**
     * Contacts passed in through the intent extra; its size alone decides whether the save action
     * is allowed, and its numbers mark matching device rows as ticked and disabled.
     */
    private List<ContactBean> contactBeanList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_sos);

        mLayout = findViewById(R.id.llMain);
        tvMaximumLimit = findViewById(R.id.tvMaximumLimit);


        objUtils = new Utils(AddSos.this);
        //CLASSES
        constant = new Constant();
        sosLvAdapter = new SosLvAdapter();
        objSessionManager = new SessionManager(this);

        // The caller must supply this extra as a list of ContactBean, since the loop below reads
        // its size with no null check.
        contactBeanList = (List<ContactBean>) getIntent().getSerializableExtra(constant.KEY_CONTACT);
        for (int i = 0; i < contactBeanList.size(); i++) {
            SosContactBean sosContactBean = new SosContactBean(contactBeanList.get(i).getName(), contactBeanList.get(i).getNumber());
            // Example: two intent contacts get keys -1 and -2, which can never collide with a row
            // index of 0 or more.
            sosMap.put(-1 - i, sosContactBean);
        }

        // Runs before the list is attached, but getDeviceContacts only needs sosLvAdapter, created
        // above; without permission contactList stays empty until onRequestPermissionsResult loads
        // it.
        checkForPermission();

        setToolbar();

        ListView lvSos = findViewById(R.id.lvSos);
        View viewHeader = getLayoutInflater().inflate(R.layout.header_sos, null);

        View viewFooter = getLayoutInflater().inflate(R.layout.footer_sos, null);

        MyTextView tvAddContacts = viewFooter.findViewById(R.id.tvAddContacts);


        tvAddContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // Adding the header shifts every row down one position, which the click listener undoes.
        lvSos.addHeaderView(viewHeader);

        lvSos.setAdapter(sosLvAdapter);


        lvSos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // the header view takes position 0
                int index = position - 1;

                LogUtil.e("<<CLICKED>> " + index);
                // Position 0 gives index -1, so taps on the header are ignored.
                if (index >= 0) {

                    // Rows disabled by checkListDuplicateNumber, whose numbers came in the intent,
                    // ignore taps.
                    if (!contactList.get(index).isDisabled()) {
                        if (contactList.get(index).isChecked()) {

                            // Unticking is refused only while the map holds more than three
                            // entries, which happens when the intent passed four or more contacts
                            // (four seeded keys give size 4).
                            if (sosMap.size() > 3) {
                                tvMaximumLimit.setVisibility(View.VISIBLE);
                            } else {
                                tvMaximumLimit.setVisibility(View.GONE);
                                // The scan also flips the tapped row itself, since its own number
                                // matches, so that row is unticked and its key removed inside
                                // checkForDuplicateNumber as well.
                                if (checkForDuplicateNumber(contactList.get(index).getNumber())) {
                                    sosMap.remove(index);
                                } else {
                                    sosMap.remove(index);
                                    contactList.get(index).setChecked(false);
                                    sosLvAdapter.notifyDataSetChanged();
                                }

                            }
                        } else {

                            // Ticks are refused once the map holds three entries, seeded ones
                            // included: with two intent contacts, one tick brings it to 3 and the
                            // next tick shows the limit label.
                            if (sosMap.size() >= 3) {
                                tvMaximumLimit.setVisibility(View.VISIBLE);
                            } else {
                                tvMaximumLimit.setVisibility(View.GONE);
                                // The scan ticks the tapped row (it matches itself) and any other
                                // unticked row with the same trimmed number, and unticks and drops
                                // from the map any such row already ticked; only the tapped index
                                // is then added to the map.
                                if (checkForDuplicateNumber(contactList.get(index).getNumber())) {
                                    sosMap.put(index, new SosContactBean(contactList.get(index).getName(), contactList.get(index).getNumber()));

                                } else {

                                    sosMap.put(index, new SosContactBean(contactList.get(index).getName(), contactList.get(index).getNumber()));
                                    contactList.get(index).setChecked(true);
                                    sosLvAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                }
                LogUtil.e("<<SOS LIST>> " + sosMap.toString());
            }
        });


    }

    //    CHECKING IF CONTACT SAME AS SOS CONTACT
    private boolean checkForDuplicateNumber(String number) {

        // Toggles every row whose trimmed number equals this one ignoring case, disabled rows and
        // the caller's own row included: ticked rows are unticked and their index removed from
        // sosMap, unticked rows are ticked without being added to it. Returns true if any row
        // matched and refreshes the list in either case.
        number = number.trim();
        boolean isDuplicate = false;
        String tempNumber;
        for (int i = 0; i < contactList.size(); i++) {
            tempNumber = contactList.get(i).getNumber().trim();
            LogUtil.e("<<NUMBER>> " + number + " <<TEMP NUMBER>> " + tempNumber);
            if (number.equalsIgnoreCase(tempNumber)) {
                if (contactList.get(i).isChecked()) {
                    contactList.get(i).setChecked(false);
                    sosMap.remove(i);
                } else {
                    contactList.get(i).setChecked(true);
                }
                isDuplicate = true;
            }
        }
        sosLvAdapter.notifyDataSetChanged();
        return isDuplicate;
    }

    //    CHECKING IF CONTACT ALREADY AN SOS CONTACT
    private boolean checkListDuplicateNumber(List<ContactBean> contactBeanList) {
        // Marks each device row whose number equals any given contact's number, compared ignoring
        // case but without trimming, as ticked and disabled so taps on it are ignored; sosMap is
        // left as is, since the seeded negative keys already hold the intent contacts.
        boolean isDuplicate = false;
        String number;
        String tempNumber;
        for (int i = 0; i < contactList.size(); i++) {
            number = contactList.get(i).getNumber();
            for (int j = 0; j < contactBeanList.size(); j++) {
                tempNumber = contactBeanList.get(j).getNumber();
                LogUtil.e("<<NUMBER>> " + number + " <<TEMP NUMBER>> " + tempNumber);
                if (number.equalsIgnoreCase(tempNumber)) {
                    contactList.get(i).setChecked(true);
                    contactList.get(i).setDisabled(true);
                    isDuplicate = true;
                }
            }
        }
        sosLvAdapter.notifyDataSetChanged();
        return isDuplicate;
    }

    //    ADDING SOS CONTACT TO SERVER
    private void addContacts() {

        // Both Retrofit callbacks hide this dialog first, so it is dismissed whether the call
        // succeeds or fails.
        objUtils.showGifProgressDialog(getString(R.string.lbl_adding));

        JSONArray jsonArray = new JSONArray();

        int key;
        // Drops each seeded entry -1-i whose number matches intent contact i, so those contacts
        // are not sent again; e.g. {-1:A, -2:B, 5:C} becomes {5:C}, and with nothing ticked an
        // empty array is sent.
        for (int i = 0; i < contactBeanList.size(); i++) {
            key = -1 - i;
            if (sosMap.containsKey(key)) {
                if (sosMap.get(key).getNumber().equalsIgnoreCase(contactBeanList.get(i).getNumber())) {
                    sosMap.remove(key);
                }
            }
        }

        LogUtil.e("<<SOS MAP>> " + sosMap.toString());
        // Each remaining entry becomes one {name, mobile} object; HashMap iteration order is
        // unspecified, so the array need not follow row order.
        for (Map.Entry<Integer, SosContactBean> sosEntry : sosMap.entrySet()) {
            JSONObject jsonObject = new JSONObject();
            try {

                jsonObject.put("name", sosEntry.getValue().getName());
                jsonObject.put("mobile", sosEntry.getValue().getNumber());
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Request parameters: the organisation stored in the session, and the contact array
        // serialised as a JSON string under the contact key.
        Map<String, String> map = new HashMap<>();
        map.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(constant.KEY_ORGANIZATION));
        map.put(constant.KEY_CONTACT, jsonArray.toString());
        LogUtil.e("<<PARAMS ADD SOS>> " + map.toString());

        Call<ResponseBean> call = RetroController.getRetroWS(AddSos.this).addEmergencyContact(map);
        call.enqueue(new Callback<ResponseBean>() {

            @Override
            public void onFailure(Call<ResponseBean> call, Throwable t) {
                objUtils.hideGifProgressDialog();
                objUtils.showOk(getResources().getString(R.string.lbl_server_cant_be_reached));
            }

            @Override
            public void onResponse(Call<ResponseBean> call, Response<ResponseBean> response) {
                objUtils.hideGifProgressDialog();
                try {
                    // Only 200 and 401 are acted on; any other status leaves the screen open with
                    // the dialog already dismissed.
                    int statusCode = response.code();
                    if (statusCode == 200) {
                        if (response.body() != null) {
                            LogUtil.e("<<ADD SOS>> " + response.body().toString());
                            // A body whose responseStatus is not "1" is ignored and the screen
                            // stays open.
                            if (response.body().responseStatus.equals("1")) {
                                Intent intentEmergencyContactChange = new Intent();
                                intentEmergencyContactChange.setAction(constant.KEY_EMERGENCY_CONTACT_CHANGE);
                                // The local broadcast tells receivers in this app that the
                                // emergency contacts changed; it is sent before onBackPressed
                                // closes this screen.
                                LocalBroadcastManager.getInstance(AddSos.this).sendBroadcast(intentEmergencyContactChange);
                                onBackPressed();
                            }
                        }
                    } else if (statusCode == 401) {
                        // A 401 clears the stored login flag and shows the HTTP reason message
                        // through setAlertMessage.
                        objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
                        objUtils.setAlertMessage(response.message(), AddSos.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    //CREATING ADAPTER
    private class SosLvAdapter extends BaseAdapter {

        /**
         * Row count follows contactList directly; the click listener indexes contactList itself
         * rather than going through getItem.
         */
        @Override
        public int getCount() {
            return contactList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        //ASSIGN VIEW VALUE TO lvSos ListView
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row view keeps its holder in the view tag, so findViewById runs only when
            // a row is first inflated.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.row_sos, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            holder.tvName.setText(contactList.get(position).getName());
            holder.tvNumber.setText(contactList.get(position).getNumber());

            // The checkbox is set on every bind because a recycled view still shows the state of
            // the row it last displayed.
            if (contactList.get(position).isChecked()) {
                holder.cbAdd.setChecked(true);
            } else {
                holder.cbAdd.setChecked(false);
            }
            return convertView;
        }
    }

    //HOLDER CLASS FOR SOS ADAPTER
    private class ViewHolder {

        private MyTextView tvName, tvNumber;
        private CheckBox cbAdd;


        public ViewHolder(View v) {
            tvName = v.findViewById(R.id.tvName);
            tvNumber = v.findViewById(R.id.tvNumber);
            cbAdd = v.findViewById(R.id.cbAdd);
            // Every row built here shows its checkbox, whose state getView sets from the bean.
            cbAdd.setVisibility(View.VISIBLE);
        }
    }

    private void checkForPermission() {
        // When permission is missing, contacts load later from onRequestPermissionsResult;
        // otherwise they load now.
        if (ActivityCompat.checkSelfPermission(AddSos.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            requestStoragePermission();
        } else {
            getDeviceContacts();
        }

    }


    private void getDeviceContacts() {

        ContentResolver cr = getContentResolver();
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        if (cur.getCount() > 0) {
            while (cur.moveToNext()) {
                String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                if (cur.getInt(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {
                    // Each phone row becomes its own ContactBean, so a contact with two numbers
                    // yields two list rows with the same name.
                    Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                    while (pCur.moveToNext()) {
                        String phoneNo = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        ContactBean contactBean = new ContactBean();
                        contactBean.setName(name);
                        contactBean.setNumber(phoneNo);
                        contactList.add(contactBean);
                    }
                    pCur.close();
                }
            }
        }
        cur.close();
        sosLvAdapter.notifyDataSetChanged();
        // Must run after the rows exist, since it marks intent contacts by scanning contactList.
        checkListDuplicateNumber(contactBeanList);
    }

    /**
     * The permission request is issued from the rationale Snackbar's OK action, or directly when no
     * rationale is needed. A denial without rationale sends the user to the settings dialog.
     */
    private void requestStoragePermission() {
        // Permission has not been granted and must be requested.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
            // Provide an additional rationale to the user if the permission was not granted
            // and the user would benefit from additional context for the use of the permission.
            // Display a SnackBar with a button to request the missing permission.
            Snackbar.make(mLayout, getString(R.string.msg_storage_access_require), Snackbar.LENGTH_INDEFINITE).setAction("OK", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Request the permission
                    ActivityCompat.requestPermissions(AddSos.this, PERMISSIONS_CONTACT, REQUEST_CONTACT);
                }
            }).show();
        } else {
            // No rationale is needed; request the permission directly.
            ActivityCompat.requestPermissions(AddSos.this, PERMISSIONS_CONTACT, REQUEST_CONTACT);
        }
    }

    private void setToolbar() {
        Toolbar _objToolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(_objToolbar);
        MyTextView tvTitleName = findViewById(com.streetcar.partner.R.id.tvTitle);
        tvTitleName.setText(getResources().getText(R.string.lbl_emergency_contacts));
        ImageView imgLeft = findViewById(com.streetcar.partner.R.id.imgLeft);
        imgLeft.setImageResource(R.drawable.back_icon);
        // The back arrow behaves like the system back button.
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu supplies the actionSos item handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_add_sos, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.actionSos) {

            // The limit counts only intent contacts: with three or more passed in nothing is sent
            // and the label appears; with two, the map cap leaves room for at most one ticked
            // contact to send.
            if (contactBeanList.size() < 3) {
                addContacts();
            } else {
                tvMaximumLimit.setVisibility(View.VISIBLE);
            }

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reached from the back arrow and after a successful save; it only defers to the default
     * handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (requestCode == REQUEST_CONTACT) {

            // Request for contacts permission.
            if (PermissionResults.allGranted(grantResults)) {

                // Permission has been granted. Load the device contacts.
                getDeviceContacts();

            } else {

                // Permission request was denied.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
                    Snackbar.make(mLayout, getString(R.string.msg_permission_not_granted), Snackbar.LENGTH_SHORT).show();
                } else {
                    // Contact permissions cannot be requested again; point the user to the settings.
                    Snackbar.make(mLayout, getString(R.string.msg_permission_not_requesting_storage), Snackbar.LENGTH_SHORT).show();
                    // Show Settings
                    objUtils.getSettingDialog(AddSos.this).show();
                }
            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
