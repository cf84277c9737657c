/*
 * Dagger binding that builds and injects VolumeListActivity. attach must run first so the linker
 * can resolve two bindings: the Class named VolumeListFragment and the members binding of
 * AppCompatActivity. getDependencies reports both as member-injection dependencies. injectMembers
 * sets fragmentClass and then lets the supertype binding inject its own members. get creates a
 * fresh activity and runs that same injection on it.
 */
package jp.co.welbeno.activities;

import androidx.appcompat.app.AppCompatActivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class VolumeListActivity$$InjectAdapter extends Binding<VolumeListActivity> implements MembersInjector<VolumeListActivity>, Provider<VolumeListActivity> {
	private Binding<Class> fragmentClassBinding;
	private Binding<AppCompatActivity> appCompatActivityBinding;

	public VolumeListActivity$$InjectAdapter() {
		// The false argument marks this binding as not singleton, so each get call returns a new
		// activity.
		super("jp.co.welbeno.activities.VolumeListActivity", "members/jp.co.welbeno.activities.VolumeListActivity", false, VolumeListActivity.class);
	}

	@Override
	public void attach(Linker linker) {
		// The key string has to match the one the providing module uses for the named Class, or
		// linking cannot find it.
		fragmentClassBinding = (Binding<Class>) linker.requestBinding("@javax.inject.Named(value=VolumeListFragment)/java.lang.Class", VolumeListActivity.class, (this.getClass().getClassLoader()));
		appCompatActivityBinding = (Binding<AppCompatActivity>) linker.requestBinding("members/androidx.appcompat.app.AppCompatActivity", VolumeListActivity.class, (this.getClass().getClassLoader()), false, true);
	}

	@Override
	public void getDependencies(Set getBindings, Set injectMembersBindings) {
		injectMembersBindings.add(fragmentClassBinding);
		injectMembersBindings.add(appCompatActivityBinding);
	}

	@Override
	public void injectMembers(VolumeListActivity object) {
		// This depends on attach having run, since both binding fields stay null until then.
		object.fragmentClass = fragmentClassBinding.get();
		appCompatActivityBinding.injectMembers(object);
	}

	@Override
	public VolumeListActivity get() {
		VolumeListActivity result = new VolumeListActivity();
		injectMembers(result);
		return result;
	}
}
