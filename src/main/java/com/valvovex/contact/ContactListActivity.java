/*
 * Lists the device's contacts that have a phone number, with a search box, and either opens a
 * contact's details on tap or lets the user pick contacts. An intent built by createSelectIntent
 * puts the screen in pick mode. On done, the picks go back both as the activity result and as a
 * ContactsSnapshot posted on RxBus. From the menu the user can also enter a delete mode that
 * multi-selects and removes contacts. Cursor loaders feed the inner adapter, which keeps the
 * selection keyed by lookup key and parses each row into a Contact on demand.
 */
package com.valvovex.contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valvovex.base.BaseActivity;
import com.valvovex.common.util.CommonUtil;
import com.valvovex.largelauncher.R;
import com.valvovex.model.ContactsSnapshot;
import com.valvovex.model.RxBus;
import com.valvovex.utils.LetterAvatar;
import com.valvovex.view.BottomMenuDialog;
import com.valvovex.view.ClickableViewHolder;
import com.valvovex.view.CursorRecyclerAdapter;
import com.valvovex.view.OnItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactListActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    @BindView(R.id.list)
    RecyclerView contactListView;
    @BindView(R.id.menu)
    View menuView;
    @BindView(R.id.action_menu_done)
    TextView menuDone;
    @BindView(R.id.delete_btn)
    View deleteBtn;
    @BindView(R.id.initial_name)
    TextView initialNameView;
    @BindView(R.id.search)
    EditText searchView;

    /**
     * Trimmed text of the search box. Empty means the full contact list, and the value also
     * decides which loader's results onLoadFinished shows.
     */
    private String searchKeyword;

    /**
     * True only when the activity was started with the select action, and then it stays in pick
     * mode for its whole lifetime.
     */
    private boolean selectMode = false;
    private boolean deleteMode = false;
    private ArrayList<Contact> selectedContacts;
    /**
     * Upper bound on picks handed to the adapter: 1 unless the select intent supplies
     * maxContactsNum.
     */
    private int maxSelectCount = 1;
    private ContactListAdapter adapter;

    public static void startContactSelect(Activity activity, ArrayList<Contact> selected, int limit, long timestamp) {
        Intent intent = createSelectIntent(activity, selected, limit, timestamp);
        activity.startActivity(intent);
    }

    public static void startContactSelectForResult(Fragment fragment, ArrayList<Contact> selected, int limit, long timestamp, int reqCode) {
        Intent intent = createSelectIntent(fragment.getActivity(), selected, limit, timestamp);
        fragment.startActivityForResult(intent, reqCode);
    }

    /**
     * The timestamp travels under the appWidgetId key and comes back in the ContactsSnapshot
     * posted by onSelectDone. A null selection adds no extra, so the screen starts with nothing
     * checked.
     */
    public static Intent createSelectIntent(Context context, ArrayList<Contact> selected, int limit,long timestamp){
        Intent intent = new Intent(context, ContactListActivity.class);
        intent.setAction("com.valvovex.laregelauncher.ACTION_SELECT_CONTACTS");
        if (selected != null) {
            intent.putExtra("selectContacts", selected);
        }
        intent.putExtra("maxContactsNum", limit);
        intent.putExtra("appWidgetId", timestamp);
        return intent;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_list);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        if ("com.valvovex.laregelauncher.ACTION_SELECT_CONTACTS".equals(intent.getAction())) {//contact select mode
            selectMode = true;
            selectedContacts = intent.getParcelableArrayListExtra("selectContacts");
            if(selectedContacts == null){
                selectedContacts = new ArrayList<>();
            }
            maxSelectCount = intent.getIntExtra("maxContactsNum", 1);
        }

        // The adapter starts with no cursor, and rows appear once the loader started at the end of
        // onCreate delivers data.
        adapter = new ContactListAdapter(this, null);
        adapter.setMaxSelectCount(maxSelectCount);
        contactListView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        contactListView.setLayoutManager(layoutManager);
        contactListView.setAdapter(adapter);

        contactListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
                super.onScrollStateChanged(recyclerView, scrollState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The letter popup is shown only while the user drags, not during a fling or a
                // scroll started by code.
                if (contactListView.getScrollState() != RecyclerView.SCROLL_STATE_DRAGGING) {
                    return;
                }
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // For example, rows 10 to 16 give index 13.
                int index = (firstVisibleItem + lastVisibleItem) / 2;
                // With nothing visible both positions are NO_POSITION (-1), so (-1 + -1) / 2 = -1
                // and the listener returns early.
                if (index < 0) {
                    return;
                }
                Contact contact = adapter.getContactAt(index);
                String displayName = contact.getDisplayName();
                if (!TextUtils.isEmpty(displayName)) {
                    Character firstChar = displayName.charAt(0);
                    // Removing the pending hide before posting a new one restarts the timer, so
                    // the letter stays up while dragging goes on and vanishes 1000 ms after the
                    // last update.
                    initialNameView.removeCallbacks(hideInitialRunnable);
                    initialNameView.setVisibility(View.VISIBLE);
                    initialNameView.setText(Character.toString(firstChar));
                    initialNameView.postDelayed(hideInitialRunnable, 1000);
                }
            }
        });
        // In pick mode the done action replaces the menu. The preselected contacts reach the
        // adapter before enterSelectMode, which keeps an existing selection map.
        if(selectMode){
            menuDone.setVisibility(View.VISIBLE);
            menuView.setVisibility(View.GONE);
            adapter.setSelectedContacts(selectedContacts);
            adapter.enterSelectMode();
        }else{
            menuDone.setVisibility(View.GONE);
            menuView.setVisibility(View.VISIBLE);
        }

        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                searchKeyword = s.toString().trim();
                // Loader id is 0 for an empty keyword, otherwise the keyword's absolute hash.
                // initLoader reuses a loader that already has that id along with its last result,
                // so going back to an earlier keyword shows that result without a new query. A new
                // keyword creates a loader built from searchKeyword in onCreateLoader.
                int id=0;
                if(searchKeyword.length()>0){
                    id = Math.abs(searchKeyword.hashCode());
                }
                getSupportLoaderManager().initLoader(id, null, ContactListActivity.this);
            }
        });

        CommonUtil.hideKeyboard(this);
        // Id 0 maps to createContactsLoader in onCreateLoader.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    /**
     * INVISIBLE hides the letter popup but keeps its layout space.
     */
    private Runnable hideInitialRunnable = new Runnable() {
        @Override
        public void run() {
            initialNameView.setVisibility(View.INVISIBLE);
        }
    };

    @OnClick(R.id.menu)
    public void onClickMenu(View view) {
        List<String> options = new ArrayList<>();
        options.add(getString(R.string.phoneAddContact));
        options.add(getString(R.string.option_remove_contacts));

        // Option 0 opens contact creation with request code 2001. Option 1 enters delete mode and
        // lifts the pick limit, so any number of rows can be checked.
        BottomMenuDialog dialog = new BottomMenuDialog(this,options, (index) -> {
                if(index == 0){
                    EditContactActivity.startAddContact(this, null, 2001);
                }else if(index == 1) {
                    deleteMode = true;
                    deleteBtn.setVisibility(View.VISIBLE);
                    adapter.setMaxSelectCount(Integer.MAX_VALUE);
                    adapter.enterSelectMode();
                }
            }
        );
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // In delete mode, back only leaves delete mode and clears the checks. Otherwise it closes
        // the screen.
        if (deleteMode) {
            resetDeleteMode();
        } else {
            super.onBackPressed();
        }
    }

    @OnClick(R.id.delete_btn)
    public void onClickDelete(View view) {
        // The deletion gets a copy of the checked contacts, and resetDeleteMode clears the
        // selection afterwards.
        ArrayList<Contact> selected = adapter.getSelectedContacts();
        ContactUtils.deleteContacts(selected);
        resetDeleteMode();
    }

    private void resetDeleteMode(){
        deleteMode = false;
        adapter.exitSelectMode();
        deleteBtn.setVisibility(View.GONE);
    }
    @OnClick(R.id.action_menu_done)
    public void onSelectDone() {
        // The picks go out two ways: as the activity result and as a snapshot posted on RxBus. The
        // snapshot's timestamp is the appWidgetId extra, or -1 when the intent lacked it.
        ArrayList<Contact> selectedContacts = adapter.getSelectedContacts();
        if(selectedContacts == null){
            selectedContacts = new ArrayList<>();
        }
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("selectContacts", selectedContacts);
        setResult(Activity.RESULT_OK, intent);

        Intent orgIntent = getIntent();
        ContactsSnapshot snapshot = new ContactsSnapshot();
        snapshot.contacts = selectedContacts;
        snapshot.timestamp = orgIntent.getLongExtra("appWidgetId",-1);
        RxBus.getInstance().post(snapshot);
        finish();

    }


    /**
     * ***************************************Loader****************************************************
     */

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Any id other than 0 is a search, built from searchKeyword as it stands when the loader
        // is first created.
        if (id == 0) {
            return createContactsLoader();
        } else{
            return createSearchLoader(searchKeyword);
        }
    }

    /**
     * Only contacts with a phone number are loaded, sorted ascending with localized collation.
     * Above API 11 the query uses the primary sort key and the newer projection; otherwise it
     * sorts by display name with the legacy projection.
     */
    private Loader<Cursor> createContactsLoader() {
        Uri contactsUri = ContactsContract.Contacts.CONTENT_URI;
        String[] projection;
        String sort;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            projection = ContactUtils.CONTACT_PROJECTION;
            sort = ContactsContract.Contacts.SORT_KEY_PRIMARY + " COLLATE LOCALIZED asc";
        } else {
            projection = ContactUtils.LEGACY_CONTACT_PROJECTION;
            sort = ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED asc";
        }

        String selection = ContactsContract.Contacts.HAS_PHONE_NUMBER + "=1";
        return new CursorLoader(this, contactsUri, projection, selection, null, sort);
    }

    /**
     * The keyword is URI-encoded and appended to the contacts filter URI, so the provider does the
     * matching. No selection or sort order is passed, so the full list's phone-number filter does
     * not apply here.
     */
    private Loader<Cursor> createSearchLoader(String keyword){
        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_FILTER_URI, Uri.encode(keyword));
        return new CursorLoader(this, uri, ContactUtils.CONTACT_PROJECTION, null,
                null, null);
    }
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Earlier keywords' loaders stay alive and reload after a change; only the current one shows.
        if (loader.getId() != (TextUtils.isEmpty(searchKeyword) ? 0 : Math.abs(searchKeyword.hashCode())))
            return;
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the cursor so the adapter holds none once the loader releases it.
        adapter.swapCursor(null);
    }

    /**
     * Binds cursor rows to contact rows and serves as the click listener of every holder. The
     * selection maps lookup key to Contact, so a contact checked twice is stored once, and checks
     * survive cursor swaps while the lookup keys stay the same.
     */
    class ContactListAdapter extends CursorRecyclerAdapter implements OnItemClickListener{
        /**
         * Null until setSelectedContacts or enterSelectMode creates it. exitSelectMode,
         * getSelectedContacts and onItemClick in select mode need it to exist.
         */
        private HashMap<String,Contact> selectedMap;
        private int maxSelect = 1;
        private boolean selectMode = false;
        private Activity activity;
        private LetterAvatar avatarLoader;

        public ContactListAdapter(Activity activity,Cursor cursor){
            super(activity, cursor);
            this.activity = activity;
            avatarLoader = new LetterAvatar(activity);
        }

        public void enterSelectMode(){
            selectMode = true;
            // keep contacts that were preselected through setSelectedContacts
            if (selectedMap == null) {
                selectedMap = new HashMap<>();
            }
            notifyDataSetChanged();
        }

        public void exitSelectMode(){
            selectMode = false;
            selectedMap.clear();
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
           return createContactViewHolder(parent, viewType);
        }

        @Override
        public void bindView(RecyclerView.ViewHolder holder, Cursor cursor) {
            bindContact((ContactViewHolder)holder, cursor);
        }

        public ContactViewHolder createContactViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_contact, parent, false);
            ContactViewHolder holder = new ContactViewHolder(view);
            holder.setListener(this);
            return holder;
        }

        public void bindContact(ContactViewHolder holder, Cursor cursor) {
            // Every bind parses the row and loads the contact photo. A contact without a photo
            // gets a letter avatar from its name; a real photo hides the letter view.
            Contact contact = ContactUtils.parseContactWithPhones(cursor, null, false);
            String name = contact.getDisplayName();
            holder.name.setText(name);

            Bitmap avatarBmp = ContactUtils.loadContactPhoto(contact);
            if(avatarBmp == null){
                avatarLoader.bindAvatar(holder.avatar, holder.firstChar, name);
            }else{
                holder.firstChar.setVisibility(View.INVISIBLE);
                holder.avatar.setImageBitmap(avatarBmp);
            }
            if (selectMode) {
                holder.checkbox.setVisibility(View.VISIBLE);
                //如果selectedMap包含当前Key,则勾选上
                holder.checkbox.setChecked(selectedMap.containsKey(contact.getLookupKey()));
            } else {
                holder.checkbox.setVisibility(View.GONE);
            }
        }

        /**
         * Replaces any earlier selection, and a null list leaves it empty. Contacts that share a
         * lookup key collapse to the last one given.
         */
        public void setSelectedContacts(List<Contact> contacts){
            if (selectedMap != null) {
                selectedMap.clear();
            } else{
                selectedMap = new HashMap<>();
            }
            if(contacts != null) {
                for (Contact contact : contacts) {
                    selectedMap.put(contact.getLookupKey(), contact);
                }
            }
        }

        /**
         * Returns a fresh list, so callers can change it without touching the selection. Its order
         * follows the HashMap, not the list.
         */
        public ArrayList<Contact> getSelectedContacts() {
            ArrayList<Contact> contacts = new ArrayList<>(selectedMap.size());
            contacts.addAll(selectedMap.values());
            return contacts;
        }

        public void setMaxSelectCount(int count) {
            maxSelect = count;
        }

        @Override
        public void onItemClick(View v, int position) {
            // In select mode a checked contact is unchecked, and an unchecked one is added while
            // fewer than maxSelect are checked. At the limit a tap is ignored, except with a limit
            // of 1, where it replaces the current pick. For example, with limit 3 and 3 checked,
            // tapping a fourth does nothing; with limit 1 and A checked, tapping B leaves only B.
            // Outside select mode a tap opens the contact's detail screen.
            Contact contact = getContactAt(position);
            if (selectMode) {
                if (selectedMap.containsKey(contact.getLookupKey())) {
                    selectedMap.remove(contact.getLookupKey());
                } else if (selectedMap.size() < maxSelect) {
                     selectedMap.put(contact.getLookupKey(), contact);
                }else if(maxSelect == 1){
                    selectedMap.clear();
                    selectedMap.put(contact.getLookupKey(), contact);
                }
                // Every row is redrawn, since a contact that was replaced and unchecked may be
                // anywhere in the list.
                notifyDataSetChanged();
            } else {
                ContactDetailActivity.startWithUri(activity, contact.getLookupUri());
            }
        }

        @Override
        public boolean onItemLongClick(View v, int position) {
            // A long press acts like a tap and consumes the event.
            onItemClick(v, position);
            return true;
        }

        /**
         * Moves the shared adapter cursor to the position and parses that row. It needs a cursor
         * to be present, and it leaves the cursor on that row.
         */
        public Contact getContactAt(int position) {
            Cursor cursor =  getCursor();
            cursor.moveToPosition(position);
            return ContactUtils.parseContactWithPhones(cursor, null, false);
        }
    }

    /**
     *View Holder
     */
    static class ContactViewHolder extends ClickableViewHolder{
        @BindView(R.id.avatar)ImageView avatar;
        @BindView(R.id.first_char)
        TextView firstChar;
        @BindView(R.id.name)
        TextView name;
        @BindView(R.id.checkbox)
        CheckBox checkbox;
        @BindView(R.id.divider)
        View divider;

        /**
         * The fields are bound here from the row view, so they are ready before the adapter binds
         * data.
         */
        ContactViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this,itemView);
        }
    }
}
