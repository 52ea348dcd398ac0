/*
 * Shows the user's emergency contacts fetched from the server, lets the user delete them in an
 * edit mode, and opens RelativeTagActivity to add more while fewer than three exist. onCreate
 * builds the list with a header and registers a local broadcast receiver. It then calls
 * getContacts, whose success callback replaces the shared contactList and rebuilds the list
 * adapter. The options item's title doubles as the mode flag (empty, lbl_edit, or upper-case
 * lbl_done), and each new ViewHolder reads it to decide which row controls to show.
 * deleteSosContact posts one contact's number and removes that entry locally when the server
 * answers status "1".
 */
package com.milador.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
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
import com.milador.custom.MyTextView;
import com.milador.retro.RetroController;
import com.milador.util.App;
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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SosActivity extends AppCompatActivity implements HttpStatus
{
    /**
     * Prefixes the error logs written from the Retrofit callbacks.
     */
    private String TAG = SosActivity.class.getSimpleName();
    /**
     * The adapter that checkForDuplicateNumber notifies; other paths give the list view new
     * SosLvAdapter instances, all of which read the same contactList field.
     */
    private SosLvAdapter sosLvAdapter;
    private Utils objUtils;
    private SessionManager objSessionManager;
    private Constant constant;
    /**
     * mLayout anchors the permission Snackbars; llDescription and llSosList swap visibility
     * depending on whether the fetched list is empty.
     */
    private LinearLayout llDescription, llSosList, mLayout;
    /**
     * tvAddContacts sits in the activity layout and tvAddContacts1 inside the footer; both run the
     * same add flow.
     */
    private MyTextView tvAddContacts, tvAddContacts1;
    /**
     * Null until onCreateOptionsMenu runs, which is why every title check in ViewHolder tests for
     * null first.
     */
    private MenuItem actionSos;
    private ListView lvSos;
    private View footerView;
    /**
     * Request code that onRequestPermissionsResult matches to recognise its own permission
     * request.
     */
    private final int REQUEST_CONTACT=0;
    private static String[] PERMISSIONS_CONTACT = { Manifest.permission.READ_CONTACTS };
    /**
     * Replaced wholesale by getContacts, and cast to ArrayList by the add handlers, so any list
     * assigned here must be an ArrayList.
     */
    @NonNull
    private List<ContactBean> contactList = new ArrayList<>();

    @Override
    protected void attachBaseContext(Context newBase)
    {
        // Attaches the context returned by App.getApp().setLocale instead of the raw base, so this
        // activity's resources are resolved through it.
        super.attachBaseContext(App.getApp().setLocale(newBase));
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy()
    {
        // Pairs with the registration in onCreate; without it LocalBroadcastManager would keep a
        // reference to the destroyed activity and its receiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sos);

        mLayout = (LinearLayout) findViewById(R.id.llMain);

        objUtils = new Utils(this);
        constant = new Constant();
        objSessionManager = new SessionManager(this);
        sosLvAdapter = new SosLvAdapter();
        // Each KEY_EMERGENCY_CONTACT_CHANGE broadcast makes the receiver refetch the list without
        // showing a progress dialog.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(constant.KEY_EMERGENCY_CONTACT_CHANGE));
        // The Retrofit callback runs later on the main thread, after onCreate has finished binding
        // lvSos and the layouts that the callback touches.
        getContacts(true);

        setToolbar();

        llDescription = (LinearLayout)findViewById(R.id.llDescription);
        llSosList = (LinearLayout)findViewById(R.id.llSosList);
        lvSos = (ListView) findViewById(R.id.lvSos);

        // The header occupies list position 0, so every contact row's position is one higher than
        // its contactList index.
        View headerView = getLayoutInflater().inflate(R.layout.header_sos, null);

        // The footer holds the second add button and is attached only while the list is in done
        // mode.
        footerView  = getLayoutInflater().inflate(R.layout.footer_sos, null);
        tvAddContacts1 = (MyTextView) footerView.findViewById(R.id.tvAddContacts);
        tvAddContacts = (MyTextView) findViewById(R.id.tvAddContacts);
        tvAddContacts1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Three-contact limit: with 0 to 2 contacts, opens RelativeTagActivity with the
                // current list; with 3 or more, shows the lbl_sos_max_limit dialog instead.
                if (contactList.size() < 3)
                {
                    Intent relativeTagIntent = new Intent(SosActivity.this, RelativeTagActivity.class);
                    relativeTagIntent.putParcelableArrayListExtra(constant.KEY_CONTACT, (ArrayList<? extends Parcelable>) contactList);
                    startActivity(relativeTagIntent);
                }
                else
                {
                    // Skips the dialog while the activity is finishing.
                    if (!isFinishing())
                        objUtils.showOk(getResources().getString(R.string.lbl_sos_max_limit));
                }
            }
        });
        tvAddContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Same limit and hand-off as the footer button above.
                if (contactList.size() < 3)
                {
                    Intent relativeTagIntent = new Intent(SosActivity.this, RelativeTagActivity.class);
                    relativeTagIntent.putParcelableArrayListExtra(constant.KEY_CONTACT, (ArrayList<? extends Parcelable>) contactList);
                    startActivity(relativeTagIntent);
                }
                else
                {
                    if (!isFinishing())
                        objUtils.showOk(getResources().getString(R.string.lbl_sos_max_limit));
                }
            }
        });
        lvSos.addHeaderView(headerView);
        lvSos.setAdapter(sosLvAdapter);
        lvSos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                // Subtracting 1 removes the header offset; tapping the first contact logs 0, and
                // tapping the header logs -1.
                LogUtil.e("<<CLICKED>> " + (i-1));

            }
        });
        LogUtil.e("size"+contactList.size());
        getContacts(true);
    }

    private void setToolbar()
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        MyTextView tvTitle = (MyTextView) findViewById(com.streetcar.partner.R.id.tvTitle);
        tvTitle.setText(getResources().getText(R.string.lbl_emergency_contacts));
        ImageView ivLeft = (ImageView) findViewById(com.streetcar.partner.R.id.imgLeft);
        ivLeft.setImageResource(R.drawable.back_icon);
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back icon routes through onBackPressed, which defers to the default
                // behaviour.
                onBackPressed();
            }});

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_sos, menu);
        actionSos = menu.findItem(R.id.actionSos);
        // An empty title hides the edit action when there are no contacts. invalidateOptionsMenu
        // after each successful fetch re-runs this, resetting the mode to edit.
        actionSos.setTitle((contactList != null && contactList.size() > 0) ? getResources().getString(R.string.lbl_edit) : "");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.actionSos)
        {
            // Cycles the mode through its title: add goes to edit; edit goes to upper-case done
            // and attaches the footer; done goes back to edit and detaches it. An empty title
            // matches no branch.
            if (item.getTitle().equals(getResources().getString(R.string.lbl_add)))
                item.setTitle(getResources().getString(R.string.lbl_edit));
            else if (item.getTitle().equals(getResources().getString(R.string.lbl_edit)))
            {
                item.setTitle(getResources().getString(R.string.lbl_done).toUpperCase());
                lvSos.addFooterView(footerView);
            }
            else if (item.getTitle().equals(getResources().getString(R.string.lbl_done).toUpperCase()))
            {
                item.setTitle(getResources().getString(R.string.lbl_edit));
                lvSos.removeFooterView(footerView);
            }
            // A fresh adapter forces new rows, so each new ViewHolder reads the changed title;
            // recycled rows would keep the visibility fixed when their holder was built.
            lvSos.setAdapter(new SosLvAdapter());
        }
        return super.onOptionsItemSelected(item);
    }

    private class SosLvAdapter extends BaseAdapter
    {
        @Override
        public int getCount() {
            // Row count follows contactList only; the ListView adds the header and footer on top.
            return contactList.size();
        }

        @Override
        public Object getItem(int i) {
            // Rows are bound directly from contactList by position, so item and id lookups are not
            // used here.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup)
        {
            ViewHolder holder;
            // A holder is created only for a newly inflated row; recycled rows reuse it, including
            // the control visibility it set at creation.
            if (view == null)
            {
                view = getLayoutInflater().inflate(R.layout.row_sos, viewGroup, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            }
            else
                holder = (ViewHolder) view.getTag();

            holder.tvName.setText(contactList.get(position).getName());

            holder.tvNumber.setText(contactList.get(position).getNumber());

            // The checkbox mirrors the bean's checked flag, which checkForDuplicateNumber toggles.
            if (contactList.get(position).isChecked())
                holder.cbAdd.setChecked(true);
            else
                holder.cbAdd.setChecked(false);

            // The listener is set again on every bind so that a recycled row deletes its current
            // position rather than the one it was first built for.
            holder.imgRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteSosContact(position);
                }
            });

            return view;
        }
    }

    private class ViewHolder
    {
        MyTextView tvName, tvNumber;
        CheckBox cbAdd;
        ImageView imgRemove;

        public ViewHolder(View view)
        {
            tvName = (MyTextView) view.findViewById(R.id.tvName);
            tvNumber = (MyTextView) view.findViewById(R.id.tvNumber);
            cbAdd = (CheckBox) view.findViewById(R.id.cbAdd);
            imgRemove = (ImageView) view.findViewById(R.id.imgRemove);

            // Tints the remove icon by multiplying it with footer_first_button_color.
            Drawable drawable = getResources().getDrawable(R.drawable.remove_circle);
            drawable.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.footer_first_button_color), PorterDuff.Mode.MULTIPLY));
            imgRemove.setImageDrawable(drawable);

            // Visibility is decided once per holder from actionSos: in done mode only the remove
            // icon shows, in add mode only the checkbox, and in edit mode neither. A null menu
            // item or empty title leaves the layout defaults.
            if ((actionSos != null) && actionSos.getTitle().equals(getResources().getString(R.string.lbl_done).toUpperCase()))
            {
                imgRemove.setVisibility(View.VISIBLE);
                cbAdd.setVisibility(View.GONE);
            }
            else if (actionSos != null && actionSos.getTitle().equals(getResources().getString(R.string.lbl_add)))
            {
                imgRemove.setVisibility(View.GONE);
                cbAdd.setVisibility(View.VISIBLE);
            }
            else if (actionSos != null && actionSos.getTitle().equals(getResources().getString(R.string.lbl_edit)))
            {
                imgRemove.setVisibility(View.GONE);
                cbAdd.setVisibility(View.GONE);
            }
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Only the contact-change action triggers a refresh, and it passes false so no
            // progress dialog appears.
            if (intent.getAction().equalsIgnoreCase(constant.KEY_EMERGENCY_CONTACT_CHANGE))
                getContacts(false);
        }
    };

    /**
     * Compares the trimmed number case-insensitively with every stored number. Each match flips
     * that contact's checked flag, and the list is redrawn. Example: " 12345 " trims to "12345",
     * matches a stored "12345 ", flips that contact from unchecked to checked, and the method
     * returns true.
     */
    private boolean checkForDuplicateNumber(String number)
    {
        number = number.trim();

        boolean isDuplicate = false;
        String tempNumber = "";
        for (int i = 0; i < contactList.size(); i++)
        {
            tempNumber = contactList.get(i).getNumber().trim();
            LogUtil.e("<<NUMBER>> " + number + " <<TEMP NUMBER>> " + tempNumber);
            if (number.equalsIgnoreCase(tempNumber))
            {
                isDuplicate = true;
                if (contactList.get(i).isChecked())
                    contactList.get(i).setChecked(false);
                else
                    contactList.get(i).setChecked(true);
            }
        }

        // Redraws through sosLvAdapter after the loop, so a call with no match still triggers a
        // redraw.
        sosLvAdapter.notifyDataSetChanged();
        return isDuplicate;
    }

    /**
     * Gets contacts
     */
    private void getContacts(final boolean isShowProgress)
    {
        // The dialog appears only for user-driven loads; both callbacks hide it under the same
        // flag so that shows and hides stay paired.
        if(isShowProgress)
            objUtils.showGifProgressDialog("Loading...");

        Map<String, String> params = new HashMap<>();
        // The request is scoped by the organization value stored in the session.
        params.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(constant.KEY_ORGANIZATION));

        LogUtil.e("<<PARAMS SOS CONTACTS >> "+params.toString());

        RetroController.getRetroWS(this)
                .getEmergencyContacts(params)
                .enqueue(new Callback<ContactBean>() {
                    @Override
                    public void onFailure(Call<ContactBean> call, Throwable t) {
                        if(isShowProgress){
                            objUtils.hideGifProgressDialog();
                        }
                        // Transport failures leave contactList and the views as they were and show
                        // the server-unreachable message.
                        objUtils.showOk(getResources().getString(R.string.lbl_server_cant_be_reached));
                    }

                    @Override
                    public void onResponse(Call<ContactBean> call, Response<ContactBean> response) {
                        if(isShowProgress){
                            objUtils.hideGifProgressDialog();
                        }
                        try {
                            if(response.code() == 200) {
                                if (response.body() != null) {
                                    LogUtil.e("<<SOS CONTACTS >>" + response.body().toString());

                                    // Only status "1" with a contact list replaces the list. Anything
                                    // else leaves the current contacts and views unchanged.
                                    if ("1".equals(response.body().responseStatus) && response.body().getContactBeanList() != null) {
                                        LogUtil.e("size"+contactList.size());
                                        contactList = response.body().getContactBeanList();
                                        // Rebuilds the menu, so the title resets to edit, or to
                                        // empty for no contacts, which ends any done mode.
                                        invalidateOptionsMenu();
                                        // Matches the mode reset: the footer is dropped and the
                                        // adapter is cleared before a new one is set, so every row
                                        // gets a holder built under the reset title.
                                        lvSos.removeFooterView(footerView);
                                        lvSos.setAdapter(null);
                                        lvSos.setAdapter(new SosLvAdapter());

                                        // An empty list shows the description panel instead of the
                                        // list and blanks the action title directly, because the
                                        // menu rebuild requested above has not necessarily run
                                        // yet.
                                        if (contactList.size() == 0) {
                                            llDescription.setVisibility(View.VISIBLE);
                                            llSosList.setVisibility(View.GONE);
                                            if (actionSos != null)
                                                actionSos.setTitle("");
                                        }
                                        else {
                                            llDescription.setVisibility(View.GONE);
                                            llSosList.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            }else if(response.code() == 401){
                                // On 401 the login flag is cleared to 0 and the server's message
                                // is shown through setAlertMessage.
                                objSessionManager.setIntDetail(constant.KEY_LOGIN,0);
                                objUtils.setAlertMessage(response.message(), SosActivity.this);
                            }
                        }catch (Exception e){
                            // Any exception while applying the response is logged and reported to
                            // the user as an unreachable server.
                            LogUtil.e(TAG + " " + e.toString());
                            objUtils.showOk(getResources().getString(R.string.lbl_server_cant_be_reached));
                        }
                    }
                });
    }

    /**
     * Delete Sos Contact
     *
     * @param index Position of contact to be deleted
     */
    private void deleteSosContact(final int index)
    {
        // Shown for every delete; both callbacks hide it before doing anything else.
        objUtils.showGifProgressDialog("Deleting...");
        Map<String, String> params = new HashMap<>();

        params.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(constant.KEY_ORGANIZATION));
          // The bean is captured now, so removal after the response targets this object rather
          // than whatever occupies the index by then.
          final ContactBean contact = contactList.get(index);
          // The server identifies the contact to delete by its number under KEY_CONTACT.
          params.put(constant.KEY_CONTACT, contact.getNumber());

        LogUtil.e("<<PARAMS DELETE CONTACT >>" + params.toString());
        RetroController.getRetroWS(this)
                .deleteEmergencyContact(params)
                .enqueue(new Callback<ResponseBean>() {
                    @Override
                    public void onFailure(Call<ResponseBean> call, Throwable t) {
                        objUtils.hideGifProgressDialog();
                        objUtils.showOk(getResources().getString(R.string.lbl_server_cant_be_reached));
                    }

                    @Override
                    public void onResponse(Call<ResponseBean> call, Response<ResponseBean> response) {
                        objUtils.hideGifProgressDialog();
                        try {
                            if(response.code() == 200) {
                                if (response.body() != null) {
                                    LogUtil.e("<<DELETE CONTACT >>" + response.body().toString());

                                    // Only status "1" removes the local entry; any other status
                                    // leaves the list unchanged and shows nothing.
                                    if ("1".equals(response.body().responseStatus)) {
                                        contactList.remove(contact);

                                        // Rebuilds the rows; the title is still done, so the new
                                        // holders keep the remove icons visible.
                                        lvSos.setAdapter(new SosLvAdapter());
                                    }
                                }
                            }else if(response.code() == 401){
                                objSessionManager.setIntDetail(constant.KEY_LOGIN,0);
                                objUtils.setAlertMessage(response.message(), SosActivity.this);
                            }
                        }catch (Exception e){
                            LogUtil.e(TAG + " " + e.toString());
                            objUtils.showOk(getResources().getString(R.string.lbl_server_cant_be_reached));
                        }
                    }
                });
    }

    /**
     * Checks for READ_CONTACT permission
     */
    private void checkForPermission()
    {
        // Without READ_CONTACTS it goes down the request path; with it, it loads the contacts
        // immediately with a progress dialog.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
            requestStoragePermission();
        else
            getContacts(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        if (requestCode == REQUEST_CONTACT)
        {
            // Loads contacts only if PermissionResults reports every result granted; otherwise it
            // shows a short Snackbar, and other request codes go to the superclass.
            if (PermissionResults.allGranted(grantResults))
                getContacts(true);
            else
                Snackbar.make(mLayout, getString(R.string.msg_permission_not_granted), Snackbar.LENGTH_SHORT).show();
        }
        else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Requests the READ_CONTACT permission
     */
    private void requestStoragePermission()
    {
        // When the platform asks for a rationale, an indefinite Snackbar waits for its OK action
        // before requesting; otherwise a short message is shown, followed by the settings dialog
        // from Utils.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS))
        {
            Snackbar.make(mLayout, getString(R.string.msg_storage_access_require), Snackbar.LENGTH_INDEFINITE)
                    .setAction("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View view)
                        {
                            ActivityCompat.requestPermissions(SosActivity.this, PERMISSIONS_CONTACT, REQUEST_CONTACT);
                        }
                    })
                    .show();
        }
        else
        {
            Snackbar.make(mLayout, getString(R.string.msg_permission_not_requesting_storage), Snackbar.LENGTH_SHORT).show();

            objUtils.getSettingDialog(this).show();
        }
    }
}
