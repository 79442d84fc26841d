package app.changelog;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import kotlin.jvm.functions.Function0;

import cydevex.util.CydevexUtils;

import kotlin.Unit;

public final class StartActivityAction implements Function0<Unit> {

	public final AppCompatActivity activity;

	public final Class activityClass;

	public final boolean finish;

	public StartActivityAction(AppCompatActivity activity, Class activityClass, boolean finish) {
		this.activity = activity;
		this.activityClass = activityClass;
		this.finish = finish;
	}

	/**
	 * Builds an explicit intent for the stored activity class and passes the finish flag through;
	 * returns Unit because invoke must return an Object.
	 */
	@Override
	public final Unit invoke() {
		Class cls = this.activityClass;
		AppCompatActivity activity = this.activity;
		CydevexUtils.startActivityOptionallyFinish(activity, new Intent(activity, cls), this.finish);
		return Unit.INSTANCE;
	}
}
