/*
 * Turns healthy living score responses from the server into app values. Each extract method parses
 * the raw response text into an untyped map through GsonHelper and hands it to the matching
 * process method. Any exception, including a null map or a failed cast, becomes a log line and a
 * fallback result of an empty string or null. The process methods read fixed keys. Only
 * processAuthorizationMap has side effects: when the status reads success, it stores the token and
 * the last aggregation cycle in IxsanexCache.
 */
package com.ixsanex.ixsanex.util;

import ixsanex.app.base.model.enummodel.Category;
import ixsanex.app.base.model.enummodel.TimeUnit;
import ixsanex.app.base.model.hls.HLSData;
import ixsanex.app.base.model.hls.HLSProfile;
import ixsanex.app.base.model.user.IxsanexUser;

import com.ixsanex.ixsanex.IxsanexCache;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.Map;

public class HLSJsonHelper {
    // parse string from server and get the authorization
    public static String extractAuthorizationData(String responseString) {
        // Stays empty when parsing or processing throws, so callers get "" both for a failed parse
        // and for a response without a status.
        String authorization = "";
        try {
            Map<String, Object> authorizationDataMap = GsonHelper.getInstance().parseJSONStringMap(responseString);
            Logger.info(HLSJsonHelper.class, "Processing Authorization...");
            authorization = processAuthorizationMap(authorizationDataMap);
        } catch (Exception e) {
            String errorMsg = String.valueOf(e);
            Logger.info(HLSJsonHelper.class, "json exception: " + errorMsg);
        }

        return authorization;
    }

    /**
     * reads the status and, on success, stores the token and last aggregation cycle from "data" in the cache
     *
     * @param hlsDataMap ; map of the parsed response
     * @return the status
     **/
    public static String processAuthorizationMap(final Map<String, Object> hlsDataMap) {
        // Retrieve the status
        String status = "";
        if (hlsDataMap.containsKey("status")) {
            // The value goes through toString. A string status comes back as is, but a numeric
            // status such as 1 would read as "1.0", because the untyped map holds numbers as
            // Double.
            status = hlsDataMap.get("status").toString();
        }
        // Retrieve struct.data
        if (status.equalsIgnoreCase("success")) {
            if (hlsDataMap.containsKey("data")) {
                // This cast is unchecked. If "data" is not a JSON object it throws
                // ClassCastException, which extractAuthorizationData catches and turns into "".
                Map<String, Object> struct = (Map<String, Object>) hlsDataMap.get("data");
                if (struct != null) {
                    if (struct.containsKey("token_id")) {
                        // Only the token is changed on the profile read from the cache, and then
                        // the profile is stored back.
                        final HLSProfile profileHealthyLivingScore = IxsanexCache.getInstance().getHLSProfile();
                        profileHealthyLivingScore.setTokenID(struct.get("token_id").toString());
                        IxsanexCache.getInstance().setHLSProfile(profileHealthyLivingScore);
                    }
                    if (struct.containsKey("last_aggr_cycle")) {
                        // The stored value is read straight back, only to be logged.
                        IxsanexCache.getInstance().setHlsLastDataDate(struct.get("last_aggr_cycle").toString());
                        String latestAggr = IxsanexCache.getInstance().getHlsLastDataDate();
                        Logger.info(HLSJsonHelper.class, "check aggr" + latestAggr);
                    }
                }

            }
        }
        return status;
    }

    // parse string from server and get the hls data
    public static HLSData extractHLSData(String responseString) {
        // Stays null on any exception, which is the same result processHLSData gives when the
        // score is missing.
        HLSData hlsData = null;
        try {
            Map<String, Object> authorizationDataMap = GsonHelper.getInstance().parseJSONStringMap(responseString);
            Logger.info(HLSJsonHelper.class, "Processing Authorization...");
            hlsData = processHLSData(authorizationDataMap);
        } catch (Exception e) {
            String errorMsg = String.valueOf(e);
            Logger.info(HLSJsonHelper.class, "json exception: " + errorMsg);
        }

        return hlsData;
    }

    /**
     * reads the weekly healthy living score from "data"
     *
     * @param hlsDataMap ; map of the parsed response
     * @return the weekly score, or null if it is missing
     **/
    public static HLSData processHLSData(final Map<String, Object> hlsDataMap) {
        // Retrieve struct.data
        if (hlsDataMap.containsKey("data")) {
            final Map<String, Object> struct = (Map<String, Object>) hlsDataMap.get("data");
            if (struct != null) {
                if (struct.containsKey("obtainHealtyLivingScore")) {
                    // The score arrives as a JSON document nested inside a string, so Gson leaves
                    // it as escaped text rather than as a map.
                    final String json = struct.get("obtainHealtyLivingScore").toString();
                    // unescape the embedded JSON string so it can be parsed as an object
                    final String convertedJson = json.replace("\\", "").replace("}\"", "}").replace("\"{", "{");
                    // Take the value {"weeklyScore":"{\"hls\":70}"}. Dropping every backslash,
                    // then the quote after a closing brace, then the quote before an opening brace
                    // leaves {"weeklyScore":{"hls":70}}, which parses as an object. Backslashes
                    // inside ordinary text values are removed as well.
                    final JsonObject jsonObject = new Gson().fromJson(convertedJson, JsonObject.class);
                    // Without weeklyScore, the method returns null rather than an empty HLSData.
                    if (jsonObject.has("weeklyScore")) {
                        final HLSData hlsData = new HLSData();
                        // The weeklyScore element is printed back to JSON text and parsed again as
                        // its own object.
                        final String weeklyScoreJson = jsonObject.get("weeklyScore").toString();
                        final JsonObject weeklyScoreObj = new Gson().fromJson(weeklyScoreJson, JsonObject.class);
                        if (weeklyScoreObj.has("aggrStartDate")) {
                            hlsData.setStartDate(weeklyScoreObj.get("aggrStartDate").getAsString());
                        }
                        if (weeklyScoreObj.has("aggrEndDate")) {
                            hlsData.setEndDate(weeklyScoreObj.get("aggrEndDate").getAsString());
                        }

                        if (weeklyScoreObj.has("hls")) {
                            // getAsInt reads a numeric score such as 72. A non-numeric value
                            // throws, and extractHLSData then returns null.
                            hlsData.setScore(weeklyScoreObj.get("hls").getAsInt());
                        }

                        if (weeklyScoreObj.has("hlsCategory")) {
                            final String category = weeklyScoreObj.get("hlsCategory").getAsString();
                            // Matching ignores case, so "Below Avg" gives BelowAverage. Any text
                            // not listed in these branches, "excellent" included, falls through to
                            // Excellent.
                            if (category.equalsIgnoreCase("very poor")) {
                                hlsData.setCategory(Category.VeryPoor);
                            } else if (category.equalsIgnoreCase("poor")) {
                                hlsData.setCategory(Category.Poor);
                            } else if (category.equalsIgnoreCase("below avg")) {
                                hlsData.setCategory(Category.BelowAverage);
                            } else if (category.equalsIgnoreCase("average")) {
                                hlsData.setCategory(Category.Average);
                            } else if (category.equalsIgnoreCase("good")) {
                                hlsData.setCategory(Category.Good);
                            } else if (category.equalsIgnoreCase("very good")) {
                                hlsData.setCategory(Category.VeryGood);
                            } else {
                                hlsData.setCategory(Category.Excellent);
                            }
                        }
                        // Every score this method returns has its time unit set to Week.
                        hlsData.setTimeUnit(TimeUnit.Week);
                        return hlsData;
                    }
                }
            }
        }
        return null;
    }

    /**
     * parse string from server and get the check token status
     *
     * @param responseString ; response from server
     * @return the status
     **/
    public static String extractCheckTokenData(String responseString) {
        // As in extractAuthorizationData, "" means either a failed parse or a response without a
        // status.
        String authorization = "";
        try {
            Map<String, Object> authorizationDataMap = GsonHelper.getInstance().parseJSONStringMap(responseString);
            Logger.info(HLSJsonHelper.class, "Processing Authorization...");
            authorization = processCheckToken(authorizationDataMap);
        } catch (Exception e) {
            String errorMsg = String.valueOf(e);
            Logger.info(HLSJsonHelper.class, "json exception: " + errorMsg);
        }

        return authorization;
    }

    /**
     * reads the status of the check token response
     *
     * @param requestDataMap ; map of the parsed response
     * @return the status, or empty if missing
     **/
    public static String processCheckToken(final Map<String, Object> requestDataMap) {
        // Only reads the status. Unlike processAuthorizationMap, it writes nothing to the cache,
        // whatever the status is.
        String status = "";
        if (requestDataMap.containsKey("status")) {
            status = requestDataMap.get("status").toString();
        }
        return status;
    }

    /**
     * parse string from server and get the user data
     *
     * @param responseString ; response from server
     * @return IxsanexUser data
     **/
    public static IxsanexUser extractUserData(String responseString) {
        IxsanexUser ixsanexUser = null;
        try {
            final Map<String, Object> ixsanexUserDataMap = GsonHelper.getInstance().parseJSONStringMap(responseString);
            Logger.info(JsonHelper.class, "Processing user...");
            ixsanexUser = processUserData(ixsanexUserDataMap);
        } catch (Exception e) {
            String errorMsg = String.valueOf(e);
            Logger.info(ChallengeJsonHelper.class, "json exception: " + errorMsg);
        }

        return ixsanexUser;
    }


    public static IxsanexUser processUserData(final Map<String, Object> ixsanexUser) {
        // Always returns a new IxsanexUser, with only gender and birthDate filled from top-level
        // keys; all other keys are ignored. A null map throws NullPointerException, which
        // extractUserData catches and turns into null.
        IxsanexUser user = new IxsanexUser();
        if (ixsanexUser.containsKey("gender")) {
            user.setGender(ixsanexUser.get("gender").toString());
        }
        if (ixsanexUser.containsKey("birthDate")) {
            user.setBirthDate(ixsanexUser.get("birthDate").toString());
        }
        return user;
    }

    /**
     * parse string from server and map it into a Healthy Living Score profile
     *
     * @param responseString ; response from server
     * @return health living score profile
     **/
    public static HLSProfile extractHLSDataFromGetProfile(String responseString) {
        // Null here means parsing or processing threw. A response without hlsData still yields a
        // non-null profile with no fields set.
        HLSProfile hlsProfile = null;
        try {
            Map<String, Object> authorizationDataMap = GsonHelper.getInstance().parseJSONStringMap(responseString);
            Logger.info(HLSJsonHelper.class, "Processing Authorization...");
            hlsProfile = processHLSDataFromGetProfile(authorizationDataMap);
        } catch (Exception e) {
            String errorMsg = String.valueOf(e);
            Logger.info(HLSJsonHelper.class, "json exception: " + errorMsg);
        }

        return hlsProfile;
    }

    /**
     * reads the profile fields from "hlsData"
     *
     * @param hlsDataMap ; map of the parsed response
     * @return health living score profile
     **/
    public static HLSProfile processHLSDataFromGetProfile(final Map<String, Object> hlsDataMap) {

        // Created before any checks, so a missing or null hlsData returns an empty profile instead
        // of null.
        final HLSProfile mHlsProfile = new HLSProfile();
        // Retrieve struct.hlsData
        if (hlsDataMap.containsKey("hlsData")) {
            final Map<String, Object> struct = (Map<String, Object>) hlsDataMap.get("hlsData");
            if (struct != null) {
                if (struct.containsKey("user_activation")) {
                    // Values go through toString, so a numeric id such as 15 from the untyped map
                    // would be stored as "15.0".
                    mHlsProfile.setActivationKey(struct.get("user_activation").toString());
                }
                if (struct.containsKey("profile_id")) {
                    mHlsProfile.setProfileID(struct.get("profile_id").toString());
                }
                if (struct.containsKey("institution_id")) {
                    mHlsProfile.setInstitutionID(struct.get("institution_id").toString());
                }
                if (struct.containsKey("institution_name")) {
                    mHlsProfile.setInstitutionName(struct.get("institution_name").toString());
                }
            }
        }

        return mHlsProfile;
    }

}
