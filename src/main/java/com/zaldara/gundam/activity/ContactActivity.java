/*
 * Lets the user pick a contact and returns that user to the calling screen. It first shows the
 * current user's recently picked contacts, read from ObjectCache under a per-user key before the
 * views are built. Submitting a query sends a server search, and the results arrive in
 * onQueryUserListener, which replaces the list. Tapping a row moves that user to the front of the
 * recent list, trims the list to CACHE_SIZE, saves it back, then finishes with the user as the
 * result.
 */
package com.zaldara.gundam.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;

import com.android.volley.VolleyError;
import com.zaldara.gundam.R;
import com.zaldara.gundam.adapter.UserListAdapter;
import com.zaldara.gundam.business.AccountBusiness;
import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.business.CurrentUser;
import com.zaldara.gundam.business.interfaces.IQueryUserListener;
import com.zaldara.gundam.cache.ObjectCache;
import com.zaldara.gundam.domain.User;
import com.zaldara.gundam.request.QueryRequest;
import com.zaldara.gundam.util.CheckUtil;

import java.util.ArrayList;
import java.util.List;

public class ContactActivity extends BaseActivity implements IQueryUserListener{
	
	/**
	 * Result code passed to setResult, with the picked user stored in the intent under
	 * RESPONSE_KEY.
	 */
	public static final int RESPONSE_CODE = 1;
	
	public static final String RESPONSE_KEY = "contactUser";
	
	private SearchView searchView;

	private ListView listView;

	private UserListAdapter adapter;

	private boolean isSearchIng = false;

	/**
	 * Built on the first submit and then reused, so only its keyword changes between searches.
	 */
	private QueryRequest request;
	
	private String keyword = "";
	
	private ProgressDialog loading;
	
	/**
	 * Joined with the current user's id, so each account reads and writes its own recent-contact
	 * entry.
	 */
	private final String CACHE_KEY = "recentlyContact.";
	
	/**
	 * Upper bound on how many recent contacts saveRecentlyContact writes back.
	 */
	private final int CACHE_SIZE = 20;
	
	private ArrayList<User> recentlyContact;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before the adapter below is filled from recentlyContact.
		readRecentlyContact();
		
		setContentView(R.layout.activity_contact);
		searchView = (SearchView) findViewById(R.id.search);
		searchView.setFocusableInTouchMode(false);
		listView = (ListView) findViewById(R.id.search_data_list);
		adapter = new UserListAdapter(this, R.layout.user_list_item);
		adapter.setShowRelactionship(false);
		adapter.addAll(recentlyContact);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				if (!isSearchIng) {
					searchView.clearFocus();
					User user = CurrentUser.getCurrentUser();
					try {
						// The loading dialog is created once and re-shown on later submits.
						if(CheckUtil.isNull(loading)){
							loading = ProgressDialog.show(ContactActivity.this,
									"", "加载中");
						}else{
							loading.show();
						}
						
						if (CheckUtil.isNull(request)) {
							request = new QueryRequest(
									"" + user.getUserId());
						} 
						keyword = query;
						request.setKeyword(query);
						AccountBusiness.querUser(ContactActivity.this, request);
					} catch (Exception e) {
						// Dismisses the dialog when building or sending the request throws, so it
						// does not stay on screen.
						e.printStackTrace();
						loading.cancel();
					}
				}
				// Returning true tells SearchView the submit was handled here.
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				return false;
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				User user = (User) parent.getItemAtPosition(position);
				// The picked user is recorded and persisted before the result is set and the
				// screen finishes.
				addContactUser(user);
				saveRecentlyContact();
				Intent intent = new Intent();
				intent.putExtra(RESPONSE_KEY, user);
				setResult(RESPONSE_CODE, intent);
				finish();
			}
		});
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onQueryUserListener(BusinessResult result,
			List<User> userList) {
		// Search results replace whatever the list showed, including the recent contacts.
		adapter.clear();
		for(User user : userList){
			adapter.add(user);
		}
		adapter.notifyDataSetChanged();
		loading.cancel();
	}
	
	public void readRecentlyContact(){
		User user = CurrentUser.getCurrentUser();
		recentlyContact = (ArrayList<User>)ObjectCache.readObject(CACHE_KEY + user.getUserId());
		// A missing cache entry leaves null here, so an empty list is used and later code can call
		// size and add on it.
		if(recentlyContact == null){
			recentlyContact = new ArrayList<User>();
		}
	}
	
	public void saveRecentlyContact(){
		User user = CurrentUser.getCurrentUser();
		// Keeps the first CACHE_SIZE entries, which are the newest because addContactUser inserts
		// at index 0; with 21 entries, indexes 0 to 19 are kept and the oldest is dropped.
		if(recentlyContact.size() > CACHE_SIZE){
			ArrayList<User> newList = new ArrayList<User>(CACHE_SIZE);
			for(int i=0;i<CACHE_SIZE;i++){
				newList.add(recentlyContact.get(i));
			}
			recentlyContact = newList;
		}
		ObjectCache.saveObject(CACHE_KEY + user.getUserId(), recentlyContact);
	}
	
	public void addContactUser(User contact){
		// Matches by user id and removes only the first match, then inserts the contact at the
		// front, so re-picking someone moves them up instead of adding a duplicate; the break
		// matters because removal shifts the indexes under the cached size.
		int size = recentlyContact.size();
		for(int i=0;i<size;i++){
			User u = recentlyContact.get(i);
			if(u.getUserId().equals(contact.getUserId())){
				recentlyContact.remove(i);
				break;
			}
		}
		recentlyContact.add(0,contact);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		if(loading != null){
			loading.cancel();
		}
		super.onErrorResponse(error);
	}

	public Context getContext() {
		return this;
	}

}
