/*
 * Process-wide singleton list of activities. BaseActivity adds each instance in onCreate and
 * removes it in onDestroy, and finishAllActivity finishes entries in list order. The list is
 * created in the private constructor, so the null guards never trip in this code. Only getInstance
 * is synchronized.
 */
package com.torrelio.activity.base;

import android.app.Activity;

import java.util.ArrayList;

public final class ActivityManager {
	private ArrayList<Activity> mActivityList = null;
	private static ActivityManager mActivityManager = null;
	
	private ActivityManager() {
		mActivityList = new ArrayList<Activity>();
	}
	
	public static synchronized ActivityManager getInstance() {
		if (mActivityManager == null) {
			mActivityManager = new ActivityManager();			
		}	
		return mActivityManager;
	}		
	
	/**
	 * Returns the live list itself, so callers' changes affect this manager.
	 */
	public ArrayList getActivityList() {
		return mActivityList;
	}
	
	public void addActivity(Activity activity) {
		if (mActivityList != null) {
			mActivityList.add(activity);
		}
	}
	
	public void addActivity(Activity activity, int idx) {
		if (mActivityList != null) {
			mActivityList.add(idx, activity);
		}
	}
	
	public boolean removeActivity(Activity activity) {
		if (mActivityList == null) return false;		
		return mActivityList.remove(activity);
	}
	
	public Activity removeActivity(int idx) {
		if (mActivityList == null) return null;
		return mActivityList.remove(idx);
	}
	
	// When keepFirst is true the first activity in the list is kept.
	public void finishAllActivity(boolean keepFirst){
		if (mActivityList != null) {
			if (keepFirst) {
				// Index 0 is the earliest-added activity still registered; with one or zero
				// entries nothing is finished.
				if (mActivityList.size() > 1) {
					for (int i = 1; i < mActivityList.size(); i++) {
						mActivityList.get(i).finish();
					}
				}
			} else {
				for (Activity act : mActivityList) {
					act.finish();
				}
			}
		}
	}
	
}
