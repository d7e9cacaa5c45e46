/*
 * Hosts the tea-browsing screen. Once the activity exists, it puts a TeaListFragment into the
 * buyteacontainer frame through the child fragment manager. It then swaps other child screens over
 * that list. showSearch and showGoodsListFragment hide the list and add a new SearchTeaFragment or
 * FindTeaListFragment with a right-to-left slide. closeSearch and closeTeaGride remove that
 * fragment and show the list again with the reverse slide. Each close method removes the fragment
 * stored by its matching show method, so that show call must run first, and all four need init to
 * have set the manager.
 */
package com.pelritra.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import com.pelritra.tea.R;
import com.umeng.analytics.MobclickAgent;

public class FindTeaFragment extends Fragment implements RadioGroup.OnCheckedChangeListener {

	private FragmentManager manager;
	private FragmentTransaction transaction;

	/**
	 * Created once with this fragment and reused: every show and close method hides or shows this
	 * same instance rather than creating a new list.
	 */
	private TeaListFragment tealistfragment = new TeaListFragment();
	private Activity activity;
	/**
	 * Hold the most recently added search and goods-list fragments; a second show call replaces
	 * the reference, so the matching close removes only the newest one.
	 */
	private Fragment searchfragment;
	private Fragment goodsListFragment;
	private FrameLayout container;
	
	@SuppressLint("CommitTransaction") 
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}

	private void init() {
		// Looked up among the activity's views; when the frame is not found, no list is placed,
		// though the manager is still set.
		container = (FrameLayout) activity.findViewById(R.id.buyteacontainer);
		manager = getChildFragmentManager();
		if (container != null) {
			transaction = manager.beginTransaction();
			transaction.replace(R.id.buyteacontainer, tealistfragment);
			// Each transaction goes on this child back stack; Back itself is taken by
			// MainActivity.onKeyDown, which never pops it.
			transaction.addToBackStack(null);
			transaction.commit();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent; the framework attaches the returned view itself.
		return inflater.inflate(R.layout.buyteafragment, null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause, so the analytics page interval covers the time this
		// fragment is in the foreground.
		MobclickAgent.onPageStart("MainScreen"); 
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}
	
	
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
	}

	
	public void showSearch(){
		transaction = manager.beginTransaction();
		transaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_left);
		searchfragment = new SearchTeaFragment();
		transaction.hide(tealistfragment);
		transaction.add(R.id.buyteacontainer, searchfragment);
		transaction.show(searchfragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}
	
	public void closeSearch(){
		transaction = manager.beginTransaction();
		transaction.setCustomAnimations(R.anim.in_from_left, R.anim.out_to_right);
		transaction.remove(searchfragment);
		transaction.show(tealistfragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}
	
	/**
	 * The category reaches the new FindTeaListFragment as arguments under categoryId and
	 * categoryName, which it reads in onCreate.
	 */
	public void showGoodsListFragment(String categoryId,String categoryName){
		Bundle bundle = new Bundle();
		bundle.putString("categoryId", categoryId);
		bundle.putString("categoryName", categoryName);
		
		transaction = manager.beginTransaction();
		transaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_left);
		goodsListFragment = new FindTeaListFragment();
		goodsListFragment.setArguments(bundle);
		transaction.hide(tealistfragment);
		transaction.add(R.id.buyteacontainer, goodsListFragment);
		transaction.show(goodsListFragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}
	
	public void closeTeaGride(){
		transaction = manager.beginTransaction();
		transaction.setCustomAnimations(R.anim.in_from_left, R.anim.out_to_right);
		transaction.remove(goodsListFragment);
		transaction.show(tealistfragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}
	
	/**
	 * Switches the tea list to its red-tea view; when a search fragment has been created, the
	 * search is closed first so the list is shown again.
	 */
	public void setTeaCategory(){
		if (tealistfragment != null) {
			if (searchfragment!= null) {
				closeSearch();
				tealistfragment.showRedTea();
			}
			tealistfragment.showRedTea();
		}
	}
	
	/**
	 * Works like setTeaCategory, but switches the list to its tea-tool view.
	 */
	public void setToolCategory(){
		if (tealistfragment != null) {
			if (searchfragment!= null) {
				closeSearch();
				tealistfragment.showTeaTool();
			}
			tealistfragment.showTeaTool();
		}
	}
}
