package jp.co.welbeno.activities;

import androidx.appcompat.app.AppCompatActivity;

import dagger.MembersInjector;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding that sets fragmentClass and then injects the AppCompatActivity members.
 */
public final class VolumeListActivity$$InjectAdapter extends dagger.internal.b_2<VolumeListActivity> implements MembersInjector<VolumeListActivity>, Provider<VolumeListActivity> {
	private dagger.internal.b_2<Class> fragmentClassBinding;
	private dagger.internal.b_2<AppCompatActivity> appCompatActivityBinding;

	public VolumeListActivity$$InjectAdapter() {
		super("jp.co.welbeno.activities.VolumeListActivity", "members/jp.co.welbeno.activities.VolumeListActivity", false, VolumeListActivity.class);
	}

	@Override
	public void attach(Linker linker) {
		// This key has to match the @Named("VolumeListFragment") qualifier on the field, or the
		// binding cannot be resolved.
		fragmentClassBinding = (dagger.internal.b_2<Class>) linker.a("@javax.inject.Named(value=VolumeListFragment)/java.lang.Class", VolumeListActivity.class, (this.getClass().getClassLoader()));
		appCompatActivityBinding = (dagger.internal.b_2<AppCompatActivity>) linker.a("members/androidx.appcompat.app.AppCompatActivity", VolumeListActivity.class, (this.getClass().getClassLoader()), false);
	}

	@Override
	public void getDependencies(Set dependencies, Set dependencies2) {
		dependencies2.add(fragmentClassBinding);
		dependencies2.add(appCompatActivityBinding);
	}

	@Override
	public void injectMembers(VolumeListActivity object) {
		object.fragmentClass = fragmentClassBinding.get();
		// The activity's own field is assigned before the superclass members are injected.
		appCompatActivityBinding.injectMembers(object);
	}

	@Override
	public VolumeListActivity get() {
		// Builds the instance with the no-argument constructor, then injects its members.
		VolumeListActivity result = new VolumeListActivity();
		injectMembers(result);
		return result;
	}
}
