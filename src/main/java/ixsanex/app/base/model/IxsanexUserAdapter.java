/*
 * Builds an IxsanexUser from server JSON by hand instead of by reflection. First it rewrites a
 * plain maxHR number into the timestamp-keyed map form inside the input object. Then it copies
 * each known property through its setter, preferring currentHeight and currentWeight over height
 * and weight. Finally it parses the nested hlsData text and updates the HLS profile held in
 * IxsanexCache. getUserStatus turns the status text into an HLSStatus for that last step.
 */
package ixsanex.app.base.model;

import ixsanex.app.base.model.enummodel.HLSStatus;
import ixsanex.app.base.model.hls.HLSProfile;
import ixsanex.app.base.model.user.IxsanexUser;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.JsonHelper;
import com.ixsanex.ixsanex.util.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.HashMap;

/**
 * This class is responsible to convert the JSON object to IxsanexUser Object. This
 * class can handle the properties name diversity from different server API.
 *
 */
public class IxsanexUserAdapter implements JsonDeserializer<IxsanexUser> {

	/**
	 * Builds an IxsanexUser field by field, so any property absent from the JSON keeps the IxsanexUser
	 * default. Also writes HLS profile and corporate flag into IxsanexCache as a side effect.
	 */
	@Override
	public IxsanexUser deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

		// getAsJsonObject returns the same object, so the maxHR rewrite below also changes the
		// caller's tree. Input that is not an object throws here.
		final JsonObject jo = json.getAsJsonObject();

		if (jo.has("maxHR")) {
			JsonElement maxHRElement = jo.get("maxHR");
			if (maxHRElement != null && !maxHRElement.isJsonNull()) {
				// toString gives the element's JSON text, so an object starts with "{" while a
				// number such as 180 or 180.5 reads as its digits.
				String value = maxHRElement.toString();
				boolean isServerHRObject = value.startsWith("{") ? true : false;
				Logger.info(IxsanexUserAdapter.class, "#IxsanexUser - deserialize: " + isServerHRObject + ", String value> " + value + ", int: ");
				// A plain value is wrapped in a one-entry map keyed by the current time, formatted
				// by GeneralUtil. That gives it the object shape, so the maxHR binding further
				// down handles both forms the same way.
				if (!value.startsWith("{")) { // not new server maxHR object
					// has to convert current maxHR value to new server maxHR object
					String key_date = GeneralUtil.getFormattedDateStringFromServer(Long.toString(Calendar.getInstance().getTimeInMillis()), "yyyy-MM-dd'T'HH:mm:ss");
					Logger.info(IxsanexUserAdapter.class, "#IxsanexUser - deserialize: key_date: " + key_date);
					HashMap<String, Integer> hrMap = new HashMap<>();
					if (value.contains(".")) {
						// Decimal text is rounded to the nearest whole number: "180.5" gives 181
						// and "179.4" gives 179.
						int hrFloor = Math.round(Float.valueOf(value));
						Logger.info(IxsanexUserAdapter.class, "#IxsanexUser - deserialize: hr int: " + hrFloor);
						hrMap.put(key_date, hrFloor);
					} else {
						// hrFloor is used only for the log line. The map gets Integer.valueOf of
						// the same text.
						String hrFloor = String.valueOf(Integer.valueOf(value));
						Logger.info(IxsanexUserAdapter.class, "#IxsanexUser - deserialize: hr int: " + hrFloor);
						hrMap.put(key_date, Integer.valueOf(value));
					}
					// converts current maxHR to new maxHR object
					JsonElement jsonhr = new Gson().toJsonTree(hrMap);
					Logger.info(IxsanexUserAdapter.class, "#IxsanexUser - deserialize: jsonhr: " + jsonhr);

					// replace the plain value with the converted object
					jo.remove("maxHR");
					// maxHR now holds an object, e.g. 180 becomes one timestamp key mapped to 180,
					// which the TypeToken binding below reads as HashMap<String, Integer>.
					jo.add("maxHR", jsonhr);

				}
			}
		}

		// Create IxsanexUser instance
		final IxsanexUser user = new IxsanexUser();

		/** Properties to bind with IxsanexUser object **/
		// activeMinutesGoal
		if (jo.has("activeMinutesGoal")) {user.setActiveMinutesGoal(jo.get("activeMinutesGoal").getAsFloat());}
		// ixsanexDevices
		if (jo.has("ixsanexDevices")) {user.setIxsanexDevices(JsonHelper.extractDeviceList(jo.toString()));}
		// automaticTimeZone
		if (jo.has("automaticTimeZone")) {user.setAutomaticTimeZone(jo.get("automaticTimeZone").getAsInt());}
		// burntCaloriesGoal
		if (jo.has("burntCaloriesGoal")) {user.setBurntCaloriesGoal(jo.get("burntCaloriesGoal").getAsFloat());}
		// country
		if (jo.has("country")) {user.setCountry(jo.get("country").getAsString());}
		// distanceGoal
		if (jo.has("distanceGoal")) {user.setDistanceGoal(jo.get("distanceGoal").getAsFloat());}
		// email
		if (jo.has("email")) {user.setEmail(jo.get("email").getAsString());}
		// hadScale
		if (jo.has("hadScale")) {user.setHadScale(jo.get("hadScale").getAsBoolean());}
		// hadTracker
		if (jo.has("hadTracker")) {user.setHadTracker(jo.get("hadTracker").getAsBoolean());}
		// hadSpur
		if (jo.has("hadSpur")) {user.setHadSpur(jo.get("hadSpur").getAsBoolean());}
		// hadSpurPlus
		if (jo.has("hadSpurPlus")) {user.setHadSpurPlus(jo.get("hadSpurPlus").getAsBoolean());}
		// hadGlo
		if (jo.has("hadGlo")) {user.setHadGlo(jo.get("hadGlo").getAsBoolean());}
		// hadSpark
		if (jo.has("hadSpark")) {user.setHadSpark(jo.get("hadSpark").getAsBoolean());}
		// hadSparkPlus
		if (jo.has("hadSparkPlus")) {user.setHadSparkPlus(jo.get("hadSparkPlus").getAsBoolean());}
        // hadSwift
        if (jo.has("hadSwift")) {user.setHadSwift(jo.get("hadSwift").getAsBoolean());}
        // hadSwiftPlus, stored through setHadSwift
        if (jo.has("hadSwiftPlus")) {user.setHadSwift(jo.get("hadSwiftPlus").getAsBoolean());}
        // heightUnit
		if (jo.has("heightUnit")) {user.setHeightUnit(jo.get("heightUnit").getAsString());}
		// maxHR json object
		if (jo.has("maxHR")) {HashMap<String, Integer> maxHR = new Gson().fromJson(jo.get("maxHR"), new TypeToken<HashMap<String, Integer>>(){}.getType());user.setMaxHR(maxHR);}
		// preferredLanguage
		if (jo.has("preferredLanguage")) {user.setPreferredLanguage(jo.get("preferredLanguage").getAsString());}
		// preferredLengthUnit
		if (jo.has("preferredLengthUnit")) {user.setPreferredLengthUnit(jo.get("preferredLengthUnit").getAsString());}
		// preferredWeightUnit
		if (jo.has("preferredWeightUnit")) {user.setPreferredWeightUnit(jo.get("preferredWeightUnit").getAsString());}
		// selectedDevice
		if (jo.has("selectedDevice")) {user.setSelectedDevice(jo.get("selectedDevice").getAsInt());}
		// sleepTimeGoal
		if (jo.has("sleepTimeGoal")) {user.setSleepTimeGoal(jo.get("sleepTimeGoal").getAsFloat());}
		// status
		if (jo.has("status")) {user.setSignUpStatus(jo.get("status").getAsInt());}
		// stepsGoal
		if (jo.has("stepsGoal")) {user.setStepsGoal(jo.get("stepsGoal").getAsFloat());}
		// strideDistance
		if (jo.has("strideDistance")) {user.setStrideDistance(jo.get("strideDistance").getAsFloat());}
		// strideDistanceUnit
		if (jo.has("strideDistanceUnit")) {user.setStrideDistanceUnit(jo.get("strideDistanceUnit").getAsString());}
		// timeFormat
		if (jo.has("timeFormat")) {user.setTimeFormat(jo.get("timeFormat").getAsInt());}
		// timeZone
		if (jo.has("timeZone")) {user.setTimeZone(jo.get("timeZone").getAsString());}
		// userID
		if (jo.has("userID")) {user.setUserID(jo.get("userID").getAsInt());}
		// weightUnit
		if (jo.has("weightUnit")) {user.setWeightUnit(jo.get("weightUnit").getAsString());}

		// activityLevel
		if (jo.has("activityLevel")) {user.setActivityLevel(jo.get("activityLevel").getAsInt());}
		// birthDate
		if (jo.has("birthDate")) {user.setBirthDate(jo.get("birthDate").getAsString());}
		// createdAt
		if (jo.has("createdAt")) {user.setCreatedAt(jo.get("createdAt").getAsString());}
		// gender
		if (jo.has("gender")) {user.setGender(jo.get("gender").getAsString());}
		// currentHeight, falling back to height
		if (jo.has("currentHeight")) {
			// currentHeight wins. height is consulted only when currentHeight is absent, and both
			// are read as int.
			user.setHeight(jo.get("currentHeight").getAsInt());
		} else {
			if (jo.has("height")) {user.setHeight(jo.get("height").getAsInt());}
		}
		// updatedAt
		if (jo.has("updatedAt")) {user.setUpdatedAt(jo.get("updatedAt").getAsString());}
		// userName
		if (jo.has("userName")) {user.setUserName(jo.get("userName").getAsString());}
		// currentWeight, falling back to weight
		if (jo.has("currentWeight")) {
			// The same priority holds for weight: currentWeight first, then weight, both read as
			// float.
			user.setWeight(jo.get("currentWeight").getAsFloat());
		} else {
			if (jo.has("weight")) {user.setWeight(jo.get("weight").getAsFloat());}
		}
		// weightGoal
		if (jo.has("weightGoal")) {user.setWeightGoal(jo.get("weightGoal").getAsFloat());}
		// The server name intensityMinsGoal feeds setIntensityMinutesGoal.
		if (jo.has("intensityMinsGoal")) {user.setIntensityMinutesGoal(jo.get("intensityMinsGoal").getAsInt());}
		// hasDiabeticHistory
		if (jo.has("hasDiabeticHistory")) {user.setHasDiabeticHistory(jo.get("hasDiabeticHistory").getAsBoolean());}
		// profilePicture
		if (jo.has("profilePicture")) {user.setProfilePicture(jo.get("profilePicture").getAsString());}
		if (jo.has("bgmProfileID")) {user.setBgmProfileID(jo.get("bgmProfileID").getAsInt());}

        // corpParticipant
        if (jo.has("corpParticipant")) {Boolean isCorpUser = jo.get("corpParticipant").getAsBoolean();IxsanexCache.getInstance().setCorpParticipant(isCorpUser);}

		/** HLS related data **/
		// hlsData
        if (jo.has("hlsData")) {
            // hlsData is JSON text inside a string, so it is read with getAsString and parsed
            // again. The cast requires that text to be an object.
            String value = jo.get("hlsData").getAsString();
            JsonObject json_object = (JsonObject) new JsonParser().parse(value);

            if(json_object != null) {
                // user_activation
                if (json_object.has("user_activation")) {
                    String auth_id = json_object.get("user_activation").getAsString();
                    // Only whether the key is empty is logged. A non-empty value is masked as
                    // "***".
                    Logger.info(IxsanexUserAdapter.class, "auth_id: " + (auth_id.isEmpty() ? "" : "***"));

                    // With an empty activation key, neither the user's HLS flag nor the cached
                    // profile is touched.
                    if(!auth_id.equalsIgnoreCase("")) {
                        // user_status
                        HLSStatus userStatus = null;
                        if (json_object.has("user_status")) {
                            String statusTxt = json_object.get("user_status").getAsString();
                            // Matching is case-insensitive. Unrecognised text leaves userStatus
                            // null.
                            userStatus = getUserStatus(statusTxt);
                            Logger.info(IxsanexUserAdapter.class, "HLS participant status: " + userStatus);
                        }

                        // Only ACTIVE and SUSPEND make the user an HLS user. PENDING, DEACTIVATE,
                        // a missing status or an unrecognised one all clear the cached profile
                        // instead.
                        if(userStatus == HLSStatus.ACTIVE || userStatus == HLSStatus.SUSPEND) {
                            user.setHLSUser(true);
                            // The cached profile is updated field by field and then written back
                            // with setHLSProfile after the optional fields.
                            HLSProfile hlsProfile = IxsanexCache.getInstance().getHLSProfile();

                            // auth_id
                            hlsProfile.setActivationKey(auth_id);
                            Logger.info(IxsanexUserAdapter.class, "cache auth_id: " + (hlsProfile.getActivationKey() == null ? null : "***"));

                            // user_status
                            hlsProfile.setUserStatus(userStatus);
                            Logger.info(IxsanexUserAdapter.class, "cache hls participant status: " + hlsProfile.getUserStatus());

                            // profile_id
                            if (json_object.has("profile_id")) {
                                // profile_id, institution_id and institution_name overwrite only
                                // when present, so absent keys keep whatever the cached profile
                                // already held.
                                String profileId = json_object.get("profile_id").getAsString();
                                hlsProfile.setProfileID(profileId);
                                Logger.info(IxsanexUserAdapter.class, "profile id: " + hlsProfile.getProfileID());
                            }

                            // institution_id
                            if (json_object.has("institution_id")) {
                                String institution_id = json_object.get("institution_id").getAsString();
                                hlsProfile.setInstitutionID(institution_id);
                                Logger.info(IxsanexUserAdapter.class, "hls institution id: " + hlsProfile.getInstitutionID());
                            }

                            // institution_name
                            if (json_object.has("institution_name")) {
                                String institution_name = json_object.get("institution_name").getAsString();
                                hlsProfile.setInstitutionName(institution_name);
                                Logger.info(IxsanexUserAdapter.class, "hls institution name: " + hlsProfile.getInstitutionName());
                            }

                            IxsanexCache.getInstance().setHLSProfile(hlsProfile);
                        }
                        else {
                            // status pending, deactivate or unknown
                            user.setHLSUser(false);
                            // Storing null removes any earlier HLS details from the cache for this
                            // user.
                            IxsanexCache.getInstance().setHLSProfile(null);
                        }
                    }
                }
            }
        }

		// By this point IxsanexCache may already hold new corpParticipant and HLS values, even
		// though the caller only receives the user.
		return user;
	}

    /**
     * Maps the four status names case-insensitively, e.g. "active" gives ACTIVE and "Suspend"
     * gives SUSPEND. Any other text, such as "inactive", gives null.
     */
    private static HLSStatus getUserStatus(String input) {
        if(input.equalsIgnoreCase("ACTIVE")) {
            return HLSStatus.ACTIVE;
        }
        else if(input.equalsIgnoreCase("PENDING")) {
            return HLSStatus.PENDING;
        }
        else if(input.equalsIgnoreCase("SUSPEND")) {
            return HLSStatus.SUSPEND;
        }
        else if(input.equalsIgnoreCase("DEACTIVATE")) {
            return HLSStatus.DEACTIVATE;
        }
        return null;
    }

}
