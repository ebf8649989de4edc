/*
 * Implements AppComponent by building one provider per binding when the component is constructed.
 * Each inject overload then pulls values from those providers and hands them to the matching
 * per-class MembersInjector setter. A Builder must be given both modules before build is called.
 * initialize wraps the repository, session and Application providers in DoubleCheck, so each
 * yields one shared instance, while the User provider is left unwrapped and asks the module on
 * every call.
 */
package com.beldatro.dagger;

import android.app.Application;

import com.beldatro.MainActivity;
import com.beldatro.MainActivity_MembersInjector;
import com.beldatro.SplashScreen;
import com.beldatro.SplashScreen_MembersInjector;
import com.beldatro.common.activities.BrandSelectionActivity;
import com.beldatro.common.activities.BrandSelectionActivity_MembersInjector;
import com.beldatro.common.activities.ModelSelectionActivity;
import com.beldatro.common.activities.ModelSelectionActivity_MembersInjector;
import com.beldatro.common.activities.TypeSelectionActivity;
import com.beldatro.common.activities.TypeSelectionActivity_MembersInjector;
import com.beldatro.model.User;
import com.beldatro.rent.MyRentTrList;
import com.beldatro.rent.MyRentTrList_MembersInjector;
import com.beldatro.rent.RentTractor1;
import com.beldatro.rent.RentTractor1_MembersInjector;
import com.beldatro.rent.RentTractorDetails;
import com.beldatro.rent.RentTractorDetails_MembersInjector;
import com.beldatro.room.repository.BrandRepository;
import com.beldatro.room.repository.CityRepository;
import com.beldatro.room.repository.ModelRepository;
import com.beldatro.room.repository.TypeRepository;
import com.beldatro.sell.SellTractor1;
import com.beldatro.sell.SellTractor1_MembersInjector;
import com.beldatro.usedTractor.EnquiryActivity;
import com.beldatro.usedTractor.EnquiryActivity_MembersInjector;
import com.beldatro.usedTractor.GetUsedTrSellerDetails;
import com.beldatro.usedTractor.GetUsedTrSellerDetails_MembersInjector;
import com.beldatro.usedTractor.OthersUsedTractorList;
import com.beldatro.usedTractor.OthersUsedTractorListFilter;
import com.beldatro.usedTractor.OthersUsedTractorListFilter_MembersInjector;
import com.beldatro.usedTractor.OthersUsedTractorList_MembersInjector;
import com.beldatro.usedTractor.UsedTractorDetails;
import com.beldatro.usedTractor.UsedTractorDetails_MembersInjector;
import com.beldatro.usedTractor.UsedTractorsList;
import com.beldatro.usedTractor.UsedTractorsList_MembersInjector;
import com.beldatro.user.EditProfileActivity;
import com.beldatro.user.EditProfileActivity_MembersInjector;
import com.beldatro.user.Feedback;
import com.beldatro.user.Feedback_MembersInjector;
import com.beldatro.user.LoginActivity;
import com.beldatro.user.LoginActivity_MembersInjector;
import com.beldatro.user.SocialMediaLoginOTP;
import com.beldatro.user.SocialMediaLoginOTP_MembersInjector;
import com.beldatro.user.UserSessionManager;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerAppComponent implements AppComponent {
  /**
   * Every provider field is set once in initialize and only read afterwards. The only constructor
   * runs initialize, and initialize assigns all seven fields, so none of them is null by the time
   * an inject overload runs.
   */
  private Provider<Application> providesApplicationProvider;

  private Provider<BrandRepository> providesBrandRepositoryProvider;

  private Provider<CityRepository> providesCityRepositoryProvider;

  private Provider<ModelRepository> providesModelRepositoryProvider;

  private Provider<UserSessionManager> providesSessionProvider;

  private Provider<TypeRepository> providesTypeRepositoryProvider;

  /**
   * Unlike the six other fields, this provider caches nothing, so each get goes back to
   * AppModule.providesUser.
   */
  private Provider<User> providesUserProvider;

  /**
   * Private, so Builder.build is the only way in, and build has already checked that both modules
   * are present before initialize reads them.
   */
  private DaggerAppComponent(Builder builder) {
    initialize(builder);

  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * The order of these assignments carries no meaning: every factory takes only a module, never
   * another provider, so reordering them changes nothing.
   */
  private void initialize(final Builder builder) {
    // DoubleCheck keeps the first result of get. BrandSelectionActivity and
    // OthersUsedTractorListFilter therefore receive the same BrandRepository, and later calls
    // return it without calling RoomModule again.
    this.providesBrandRepositoryProvider = DoubleCheck.provider(RoomModule_ProvidesBrandRepositoryFactory.create(builder.roomModule));
    this.providesModelRepositoryProvider = DoubleCheck.provider(RoomModule_ProvidesModelRepositoryFactory.create(builder.roomModule));
    // The User is read from the session at each injection, so a screen injected after a logout
    // and a new sign-in receives the new User.
    this.providesUserProvider = AppModule_ProvidesUserFactory.create(builder.appModule);
    this.providesTypeRepositoryProvider = DoubleCheck.provider(RoomModule_ProvidesTypeRepositoryFactory.create(builder.roomModule));
    this.providesCityRepositoryProvider = DoubleCheck.provider(RoomModule_ProvidesCityRepositoryFactory.create(builder.roomModule));
    // AppModule already returns the single UserSessionManager made in its constructor, and
    // DoubleCheck keeps that first result, so every screen injected with a session gets the same
    // object.
    this.providesSessionProvider = DoubleCheck.provider(AppModule_ProvidesSessionFactory.create(builder.appModule));
    this.providesApplicationProvider = DoubleCheck.provider(AppModule_ProvidesApplicationFactory.create(builder.appModule));

    }

  /**
   * Each public overload only forwards to a private inject method. The private methods return the
   * instance, but the overloads ignore that value.
   */
  @Override
  public void inject(BrandSelectionActivity target) {
    injectBrandSelectionActivity(target);
  }

  @Override
  public void inject(ModelSelectionActivity target) {
    injectModelSelectionActivity(target);
  }

  @Override
  public void inject(SellTractor1 target) {
    injectSellTractor1(target);
  }

  @Override
  public void inject(TypeSelectionActivity target) {
    injectTypeSelectionActivity(target);
  }

  @Override
  public void inject(RentTractor1 target) {
    injectRentTractor1(target);
  }

  @Override
  public void inject(UsedTractorsList target) {
    injectUsedTractorsList(target);
  }

  @Override
  public void inject(OthersUsedTractorListFilter target) {
    injectOthersUsedTractorListFilter(target);
  }

  @Override
  public void inject(OthersUsedTractorList target) {
    injectOthersUsedTractorList(target);
  }

  @Override
  public void inject(MainActivity target) {
    injectMainActivity(target);
  }

  @Override
  public void inject(UsedTractorDetails target) {
    injectUsedTractorDetails(target);
  }

  @Override
  public void inject(SplashScreen target) {
    injectSplashScreen(target);
  }

  @Override
  public void inject(EnquiryActivity target) {
    injectEnquiryActivity(target);
  }

  @Override
  public void inject(MyRentTrList target) {
    injectMyRentTrList(target);
  }

  @Override
  public void inject(GetUsedTrSellerDetails target) {
    injectGetUsedTrSellerDetails(target);
  }

  @Override
  public void inject(RentTractorDetails target) {
    injectRentTractorDetails(target);
  }

  @Override
  public void inject(Feedback target) {
    injectFeedback(target);
  }

  @Override
  public void inject(EditProfileActivity target) {
    injectEditProfileActivity(target);
  }

  @Override
  public void inject(LoginActivity target) {
    injectLoginActivity(target);
  }

  @Override
  public void inject(SocialMediaLoginOTP target) {
    injectSocialMediaLoginOTP(target);
  }

  /**
   * get is called at injection time, not in initialize. A repository is therefore constructed by
   * the first injection that needs it, for example the first BrandSelectionActivity injected,
   * rather than when the component is built.
   */
  private BrandSelectionActivity injectBrandSelectionActivity(BrandSelectionActivity instance) {
    BrandSelectionActivity_MembersInjector.injectBrandRepository(instance, providesBrandRepositoryProvider.get());
    return instance;
  }

  private ModelSelectionActivity injectModelSelectionActivity(ModelSelectionActivity instance) {
    ModelSelectionActivity_MembersInjector.injectModelRepository(instance, providesModelRepositoryProvider.get());
    return instance;
  }

  /**
   * The User is read from the session at the moment of this call. If getUser returns null, the
   * factory throws a NullPointerException and the field is left unset.
   */
  private SellTractor1 injectSellTractor1(SellTractor1 instance) {
    SellTractor1_MembersInjector.injectUser(instance, providesUserProvider.get());
    return instance;
  }

  private TypeSelectionActivity injectTypeSelectionActivity(TypeSelectionActivity instance) {
    TypeSelectionActivity_MembersInjector.injectTypeRepository(instance, providesTypeRepositoryProvider.get());
    return instance;
  }

  private RentTractor1 injectRentTractor1(RentTractor1 instance) {
    RentTractor1_MembersInjector.injectUser(instance, providesUserProvider.get());
    return instance;
  }

  private UsedTractorsList injectUsedTractorsList(UsedTractorsList instance) {
    UsedTractorsList_MembersInjector.injectUser(instance, providesUserProvider.get());
    return instance;
  }

  /**
   * The three repositories come from three separate singleton providers. Brand and Model are the
   * same objects given to BrandSelectionActivity and ModelSelectionActivity, while the City
   * provider is used by no other method in this class.
   */
  private OthersUsedTractorListFilter injectOthersUsedTractorListFilter(
      OthersUsedTractorListFilter instance) {
    OthersUsedTractorListFilter_MembersInjector.injectBrandRepository(instance, providesBrandRepositoryProvider.get());
    OthersUsedTractorListFilter_MembersInjector.injectModelRepository(instance, providesModelRepositoryProvider.get());
    OthersUsedTractorListFilter_MembersInjector.injectCityRepository(instance, providesCityRepositoryProvider.get());
    return instance;
  }

  private OthersUsedTractorList injectOthersUsedTractorList(OthersUsedTractorList instance) {
    OthersUsedTractorList_MembersInjector.injectUser(instance, providesUserProvider.get());
    return instance;
  }

  /**
   * MainActivity, SplashScreen, EditProfileActivity, LoginActivity and SocialMediaLoginOTP take
   * the session rather than a User. Their injection never calls getUser, so it succeeds even when
   * getUser would return null.
   */
  private MainActivity injectMainActivity(MainActivity instance) {
    MainActivity_MembersInjector.injectSession(instance, providesSessionProvider.get());
    return instance;
  }

  private UsedTractorDetails injectUsedTractorDetails(UsedTractorDetails instance) {
    UsedTractorDetails_MembersInjector.injectUser(instance, providesUserProvider.get());
    return instance;
  }

  private SplashScreen injectSplashScreen(SplashScreen instance) {
    SplashScreen_MembersInjector.injectSessionManager(instance, providesSessionProvider.get());
    return instance;
  }

  private EnquiryActivity injectEnquiryActivity(EnquiryActivity instance) {
    EnquiryActivity_MembersInjector.injectUser(instance, providesUserProvider.get());
    return instance;
  }

  private MyRentTrList injectMyRentTrList(MyRentTrList instance) {
    MyRentTrList_MembersInjector.injectUser(instance, providesUserProvider.get());
    return instance;
  }

  private GetUsedTrSellerDetails injectGetUsedTrSellerDetails(GetUsedTrSellerDetails instance) {
    GetUsedTrSellerDetails_MembersInjector.injectUser(instance, providesUserProvider.get());
    return instance;
  }

  /**
   * The User is injected before the session. A null from getUser throws at the first line, so the
   * session field is then never set.
   */
  private RentTractorDetails injectRentTractorDetails(RentTractorDetails instance) {
    RentTractorDetails_MembersInjector.injectUser(instance, providesUserProvider.get());
    RentTractorDetails_MembersInjector.injectSession(instance, providesSessionProvider.get());
    return instance;
  }

  /**
   * The Application is set before the User. If getUser returns null, the exception comes after the
   * Application field has already been filled.
   */
  private Feedback injectFeedback(Feedback instance) {
    Feedback_MembersInjector.injectApplication(instance, providesApplicationProvider.get());
    Feedback_MembersInjector.injectUser(instance, providesUserProvider.get());
    return instance;
  }

  private EditProfileActivity injectEditProfileActivity(EditProfileActivity instance) {
    EditProfileActivity_MembersInjector.injectSession(instance, providesSessionProvider.get());
    return instance;
  }

  private LoginActivity injectLoginActivity(LoginActivity instance) {
    LoginActivity_MembersInjector.injectSession(instance, providesSessionProvider.get());
    return instance;
  }

  private SocialMediaLoginOTP injectSocialMediaLoginOTP(SocialMediaLoginOTP instance) {
    SocialMediaLoginOTP_MembersInjector.injectSession(instance, providesSessionProvider.get());
    return instance;
  }

  /**
   * Collects the two modules. Each setter rejects null at once with a NullPointerException, and
   * build rejects a module that was never set.
   */
  public static final class Builder {
    private AppModule appModule;

    private RoomModule roomModule;

    private Builder() {
    }

    /**
     * RoomModule is checked first, so when both modules are missing the exception names
     * RoomModule. The message is the module's canonical class name followed by "must be set".
     */
    public AppComponent build() {
      if (roomModule == null) {
        throw new IllegalStateException(RoomModule.class.getCanonicalName() + " must be set");
      }
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerAppComponent(this);
    }

    /**
     * Calling a setter twice keeps only the last module. Returning the builder allows calls to be
     * chained.
     */
    public Builder appModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public Builder roomModule(RoomModule roomModule) {
      this.roomModule = Preconditions.checkNotNull(roomModule);
      return this;
    }
  }
}
