package app.changelog;

import android.content.Intent;

import h.h_2;

import m5.a_2;

import cydevex.util.CydevexUtils;

import Y4.m_2;

public final class StartActivityAction implements a_2 {

	public final h_2 activity;

	public final Class activityClass;

	public final boolean finish;

	public StartActivityAction(h_2 activity, Class activityClass, boolean finish) {
		this.activity = activity;
		this.activityClass = activityClass;
		this.finish = finish;
	}

	/**
	 * Builds an explicit intent for the stored activity class and passes the finish flag through;
	 * returns m_2.a because invoke must return an Object.
	 */
	@Override
	public final Object invoke() {
		Class cls = this.activityClass;
		h_2 activity = this.activity;
		CydevexUtils.startActivityOptionallyFinish(activity, new Intent(activity, cls), this.finish);
		return m_2.a;
	}
}
