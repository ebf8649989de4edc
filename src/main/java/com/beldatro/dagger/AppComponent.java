/*
 * Declares the injection entry points for the app's screens. Each inject overload takes an object
 * that already exists and fills its injected fields from the bindings in AppModule and RoomModule.
 * The component does not create these objects, so their injected fields stay unset until one of
 * these methods is called on them. DaggerAppComponent implements this interface and sends each
 * overload to its own field-setting method.
 */
package com.beldatro.dagger;

import com.beldatro.MainActivity;
import com.beldatro.SplashScreen;
import com.beldatro.common.activities.BrandSelectionActivity;
import com.beldatro.common.activities.ModelSelectionActivity;
import com.beldatro.common.activities.TypeSelectionActivity;
import com.beldatro.rent.MyRentTrList;
import com.beldatro.rent.RentTractor1;
import com.beldatro.rent.RentTractorDetails;
import com.beldatro.sell.SellTractor1;
import com.beldatro.usedTractor.EnquiryActivity;
import com.beldatro.usedTractor.GetUsedTrSellerDetails;
import com.beldatro.usedTractor.OthersUsedTractorList;
import com.beldatro.usedTractor.OthersUsedTractorListFilter;
import com.beldatro.usedTractor.UsedTractorDetails;
import com.beldatro.usedTractor.UsedTractorsList;
import com.beldatro.user.EditProfileActivity;
import com.beldatro.user.Feedback;
import com.beldatro.user.LoginActivity;
import com.beldatro.user.SocialMediaLoginOTP;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = {AppModule.class, RoomModule.class})
public interface AppComponent{
    void inject(UsedTractorDetails target);
    void inject(UsedTractorsList target);
    void inject(RentTractor1 target);
    void inject(OthersUsedTractorList target);
    void inject(RentTractorDetails target);
    void inject(GetUsedTrSellerDetails target);
    void inject(SellTractor1 target);
    void inject(EnquiryActivity target);
    void inject(SplashScreen target);
    void inject(MyRentTrList target);
    void inject(Feedback target);
    void inject(OthersUsedTractorListFilter target);
    void inject(BrandSelectionActivity target);
    void inject(TypeSelectionActivity target);
    void inject(ModelSelectionActivity target);
    void inject(MainActivity target);
    void inject(LoginActivity loginActivity);
    void inject(EditProfileActivity editProfileActivity);
    void inject(SocialMediaLoginOTP otpActivity);
}
