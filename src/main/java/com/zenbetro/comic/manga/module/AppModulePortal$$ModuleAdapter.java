/*
 * Registers AppModulePortal with Dagger's runtime. It lists the member injection keys the module
 * serves, creates the module, and adds three provides bindings keyed by type name strings. Each
 * nested adapter holds the module instance and delegates get to one @Provides method. The key
 * strings must match the types and qualifiers used at the injection sites, or the lookup fails at
 * runtime.
 */
package com.zenbetro.comic.manga.module;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

import jp.co.welbeno.factory.ISettingMenuFactory;
import jp.co.welbeno.factory.SlideMenuFactory;

/**
 * A manifest of {@code @Provides} methods for {@link AppModulePortal}.
 */
public final class AppModulePortal$$ModuleAdapter extends ModuleAdapter<AppModulePortal> {
  /**
   * Each entry is "members/" followed by a class name from the module's injects list. These
   * entries and that list have to stay in the same set.
   */
  private static final String[] INJECTS = { "members/jp.co.welbeno.ad.AdInfoUpdateService", "members/jp.co.welbeno.ad.AppAdInfoUpdateService", "members/jp.co.welbeno.fragments.ComicTopFragment", "members/jp.co.welbeno.fragments.AnticipateListFragment", "members/jp.co.welbeno.fragments.LastPageFragment", "members/jp.co.welbeno.activities.PageViewerActivity", "members/jp.co.welbeno.fragments.VolumeListFragment", "members/jp.co.welbeno.content.ComicInfoUpdateService", "members/jp.co.welbeno.content.VolumeDownloadService", "members/jp.co.raltato.comic.util.ApplicationUpdateManager", "members/jp.co.raltato.comic.util.NoticeManager", "members/jp.co.welbeno.activities.MainActivity", "members/jp.co.welbeno.activities.VolumeListActivity", "members/jp.co.welbeno.activities.SearchListActivity", "members/jp.co.welbeno.fragments.ComicRankingFragment", "members/jp.co.welbeno.fragments.ComicSerializingFragment", "members/jp.co.welbeno.fragments.ComicSerializingTabFragment", "members/jp.co.welbeno.fragments.GenresListFragment", "members/jp.co.welbeno.fragments.NewComicsFragment", "members/jp.co.welbeno.fragments.ComicSpecialFragment", "members/jp.co.welbeno.activities.GenreComicsActivity", "members/jp.co.welbeno.fragments.ComicsGridFragment", "members/jp.co.welbeno.fragments.ComicsCategoryGridFragment", "members/jp.co.welbeno.fragments.SettingMenuFragment", };
  /**
   * Empty, so the module requests no static field injection.
   */
  private static final Class<?>[] STATIC_INJECTIONS = new Class<?>[] {
  };
  /**
   * Empty, so this module pulls in no other modules.
   */
  private static final Class<?>[] INCLUDES = new Class<?>[] {
  };

  public AppModulePortal$$ModuleAdapter() {
    // In order, the flags mean: the module does not override other bindings, it is complete, and
    // it is not a library module.
    super(AppModulePortal.class, INJECTS, STATIC_INJECTIONS, 
        false, INCLUDES, true, false);
  }

  @Override public AppModulePortal newModule() {
    // Builds a fresh module with its no-argument constructor.
    return new AppModulePortal();
  }
  /**
   * Each key has to equal the key string given to the matching adapter's constructor.
   */
  @Override public void getBindings(BindingsGroup binding, AppModulePortal module) {
    binding.contributeProvidesBinding("jp.co.welbeno.factory.SlideMenuFactory", new ProvideSlideMenuFactoryProvidesAdapter(module));
    binding.contributeProvidesBinding("jp.co.welbeno.factory.ISettingMenuFactory", new ProvideISettingMenuFactoryProvidesAdapter(module));
    // The @Named qualifier is part of the key, so this binding matches only a Class requested with
    // Named("VolumeListFragment").
    binding.contributeProvidesBinding("@javax.inject.Named(value=VolumeListFragment)/java.lang.Class", new ProvideVolumeListFragmentProvidesAdapter(module));
  }
  
  /**
   * A {@code ProvidesBinding} for {@code AppModulePortal.provideSlideMenuFactory()}.
   */
  public static final class ProvideSlideMenuFactoryProvidesAdapter extends ProvidesBinding<SlideMenuFactory> implements Provider<SlideMenuFactory> {
    private final AppModulePortal module;
    
    public ProvideSlideMenuFactoryProvidesAdapter(AppModulePortal module) {
      // The arguments are the key, singleton set to true to match @Singleton, and the module class
      // and method name that identify where the binding comes from.
      super("jp.co.welbeno.factory.SlideMenuFactory", true, "com.zenbetro.comic.manga.module.AppModulePortal", "provideSlideMenuFactory");
      this.module = module;
      // Marks the binding as used, so it is not reported as an unused library binding.
      setLibrary(false);
    }
    
    @Override public SlideMenuFactory get() {
      // This is called on every get; reuse of one instance comes from the singleton flag passed to
      // super.
      return module.provideSlideMenuFactory();
    }
  }
  
  /**
   * A {@code ProvidesBinding} for {@code AppModulePortal.provideISettingMenuFactory()}.
   */
  public static final class ProvideISettingMenuFactoryProvidesAdapter extends ProvidesBinding<ISettingMenuFactory> implements Provider<ISettingMenuFactory> {
    private final AppModulePortal module;
    
    public ProvideISettingMenuFactoryProvidesAdapter(AppModulePortal module) {
      // The key is the interface name, so requests for ISettingMenuFactory resolve here and not to
      // the concrete factory class.
      super("jp.co.welbeno.factory.ISettingMenuFactory", true, "com.zenbetro.comic.manga.module.AppModulePortal", "provideISettingMenuFactory");
      this.module = module;
      setLibrary(false);
    }
    
    @Override public ISettingMenuFactory get() {
      // Returns the ComicSettingMenuFactory built by the module. The caller must still call
      // setActivity on it.
      return module.provideISettingMenuFactory();
    }
  }
  
  /**
   * A {@code ProvidesBinding} for {@code AppModulePortal.provideVolumeListFragment()}.
   */
  public static final class ProvideVolumeListFragmentProvidesAdapter extends ProvidesBinding<Class> implements Provider<Class> {
    private final AppModulePortal module;
    
    public ProvideVolumeListFragmentProvidesAdapter(AppModulePortal module) {
      // The key includes the qualifier text exactly, with the raw Class type.
      super("@javax.inject.Named(value=VolumeListFragment)/java.lang.Class", true, "com.zenbetro.comic.manga.module.AppModulePortal", "provideVolumeListFragment");
      this.module = module;
      setLibrary(false);
    }
    
    @Override public Class get() {
      // Returns a Class object, not a fragment instance.
      return module.provideVolumeListFragment();
    }
  }
}
