/*
 * Dagger binding that builds MainActivity and injects its members. attach asks the linker for two
 * bindings: the SlideMenuFactory and the members binding of AdAdapterUserAppCompatActivity. It
 * must run before get or injectMembers, which use both. injectMembers sets the factory field first
 * and then passes the object to the parent-class binding.
 */
package jp.co.welbeno.activities;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import jp.co.welbeno.factory.SlideMenuFactory;
import jp.evlaDex.AdAdapter.AdAdapterUserAppCompatActivity;

/**
 * A {@link Binding} to inject dependencies into {@link MainActivity}.
 */
public final class MainActivity$$InjectAdapter extends Binding<MainActivity>
    implements MembersInjector<MainActivity>, Provider<MainActivity> {
  private Binding<SlideMenuFactory> slideMenuFactoryAdapter;
  private Binding<AdAdapterUserAppCompatActivity> superAdapter;

  public MainActivity$$InjectAdapter() {
    // Arguments are the provider key, the members-injection key, a false singleton flag and the
    // class that requires the binding.
    super("jp.co.welbeno.activities.MainActivity", "members/jp.co.welbeno.activities.MainActivity",
        false, MainActivity.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override public void attach(Linker linker) {
    slideMenuFactoryAdapter = (Binding<SlideMenuFactory>)
        linker.requestBinding("jp.co.welbeno.factory.SlideMenuFactory",
            MainActivity.class, getClass().getClassLoader());
    // The false flag lets the parent class be linked even if it declares no injected members of
    // its own.
    superAdapter = (Binding<AdAdapterUserAppCompatActivity>)
        linker.requestBinding("members/jp.evlaDex.AdAdapter.AdAdapterUserAppCompatActivity",
            MainActivity.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally to collect dependencies for a given graph.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both bindings are reported as members-injection dependencies, because they are used only to
    // fill fields.
    injectMembersBindings.add(slideMenuFactoryAdapter);
    injectMembersBindings.add(superAdapter);
  }

  @Override
  public MainActivity get() {
    MainActivity result = new MainActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(MainActivity object) {
    object.slideMenuFactory = slideMenuFactoryAdapter.get();
    superAdapter.injectMembers(object);
  }

}
