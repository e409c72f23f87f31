/*
 * Loads and saves the stored user account, corporate user and HLS profile through the
 * IxsanexPreferenceManager singleton. Each load logs what it found and replaces a missing entry
 * with a new empty object, so callers never receive null. Nothing is written back until the
 * matching save method is called with the object.
 */
package ixsanex.app.base.model.user;

import ixsanex.app.base.model.IxsanexDevice;
import ixsanex.app.base.model.ExternalAuthUser;
import ixsanex.app.base.model.action.UserAction;
import ixsanex.app.base.model.challenge.CorporateUser;
import ixsanex.app.base.model.enummodel.AccountType;
import ixsanex.app.base.model.hls.HLSProfile;

import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.util.Logger;

import java.util.List;

public class UserBuilder {

    //#region User Account
    public IxsanexUser loadIxsanexUser(){
        // Whatever the preference manager returns is logged before the null check, so a missing
        // account appears as "null" in the log.
        IxsanexUser ixsanexUser = IxsanexPreferenceManager.getInstance().getIxsanexUser();
        Logger.info(UserBuilder.class, "loadIxsanexUser: " + ixsanexUser);

        // The empty IxsanexUser returned here is not stored. A later load returns a fresh empty
        // object again unless saveIxsanexUser has been called.
        if(ixsanexUser == null)
            return new IxsanexUser();

        return ixsanexUser;
    }

    public void saveIxsanexUser(IxsanexUser user){
        IxsanexPreferenceManager.getInstance().setIxsanexUser(user);
    }
    //#endregion User Account

    //#region Corporate User Account
    public CorporateUser loadCorporateUser(){
        CorporateUser corporateUser = IxsanexPreferenceManager.getInstance().getCorporateUser();
        Logger.info(UserBuilder.class, "loadCorporateUser: " + corporateUser);

        // Same fallback as for the account: a new empty CorporateUser that stays unsaved until
        // saveCorporateUser is called.
        if(corporateUser == null)
            return new CorporateUser();

        return corporateUser;
    }

    public void saveCorporateUser(CorporateUser user){
        IxsanexPreferenceManager.getInstance().setCorporateUser(user);
    }
    //#endregion Corporate User Account

    //#region HLSProfile
    public HLSProfile loadHLSProfile(){
        // The local variable has the same name as its type. In new HLSProfile() below, the name
        // still refers to the class, because a new expression needs a type.
        HLSProfile HLSProfile = IxsanexPreferenceManager.getInstance().getHLSProfile();
        Logger.info(UserBuilder.class, "loadHLSProfile: " + HLSProfile);

        if(HLSProfile == null)
            return new HLSProfile();

        return HLSProfile;
    }

    public void saveHLSProfile(HLSProfile HLSProfile){
        IxsanexPreferenceManager.getInstance().setHLSProfile(HLSProfile);
    }
    //#endregion HLSProfile

    private List<IxsanexDevice> activeIxsanexDevices;

    private String email;
    private String password;
    private String preferredLanguage;
    private String accountID;
    private String country;

    private ExternalAuthUser externalAuthUser;
    private Integer serviceId;
    private String userID;
    private String gender;
    private String birthDate;
    private Float height;
    private String heightUnit;
    private Float weight;
    private String profilePicture;
    private String weightUnit;
    private Float stepsGoal;
    private Float distanceGoal;
    private Float burntCaloriesGoal;
    private Float activeMinutesGoal;
    private Integer timeFormat;
    private Float weightGoal;
    private Float sleepTimeGoal;
    private Integer activityLevel;
    private String preferredWeightUnit;
    private String preferredLengthUnit;
    private Integer automaticTimeZone;
    private String timeZone;
    private String createdAt;
    private String updatedAt;
    private Float strideDistance;
    private String strideDistanceUnit;
    private Integer status;
    private String userName;
    private Integer selectedDevice;
    private String macAddress;

    private AccountType accountType;
    private Integer subscribeNewsletter;
    private List<UserAction> actions;

    private Integer userNo;
    private String orgHierarchy;
    private String institutionName;
    private Boolean corpParticipant;

    private Boolean hadScale;
    private Boolean hadTracker;
}
