package jp.co.welbeno.fragments;

import androidx.fragment.app.Fragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import jp.co.welbeno.factory.ISettingMenuFactory;

/**
 * Binds and injects dependencies necessary to create {@code
 * SettingMenuFragment} types.
 */
public final class SettingMenuFragment$$InjectAdapter extends Binding<SettingMenuFragment> implements MembersInjector<SettingMenuFragment>, Provider<SettingMenuFragment> {
  private Binding<ISettingMenuFactory> menuFactory;
  private Binding<Fragment> supertype;

  public SettingMenuFragment$$InjectAdapter() {
    // The false marks it as not a singleton, so each get() creates a new fragment.
    super("jp.co.welbeno.fragments.SettingMenuFragment", "members/jp.co.welbeno.fragments.SettingMenuFragment", false, SettingMenuFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    menuFactory = (Binding<ISettingMenuFactory>)linker.requestBinding("jp.co.welbeno.factory.ISettingMenuFactory", SettingMenuFragment.class, getClass().getClassLoader());
    // The Fragment members binding lets superclass injection run after this class's own fields.
    supertype = (Binding<Fragment>)linker.requestBinding("members/androidx.fragment.app.Fragment", SettingMenuFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally to gather dependencies for bindings/providers. Add
   * the hierarchy of members that require injection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both bindings are members-injection dependencies; neither is a constructor argument.
    injectMembersBindings.add(menuFactory);
    injectMembersBindings.add(supertype);
  }

  /**
   * Injects dependencies into the fields and methods of {@code instance}.
   */
  @Override
  public void injectMembers(SettingMenuFragment instance) {
    instance.menuFactory = menuFactory.get();
    // The own field is set first, then supertype injection runs on the same instance.
    supertype.injectMembers(instance);
  }

  /**
   * Returns a new instance of {@code SettingMenuFragment} with its
   * dependencies injected.
   */
  @Override
  public SettingMenuFragment get() {
    // Built with the no-argument constructor, then its members are injected.
    SettingMenuFragment result = new SettingMenuFragment();
    injectMembers(result);
    return result;
  }

}
