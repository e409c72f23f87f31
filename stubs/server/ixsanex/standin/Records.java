// Part of the backend stand-in (stubs/server): the synced data kinds of the app backend, how
// each is keyed, dated and asked for.
package ixsanex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each kind is named as its list in GeneralRequest and GeneralResponse (both use the same JSON
 * names), keyed by the fields that make a record the same record again (an upload replaces it),
 * dated by the field that places it on a day.
 */
final class Records {

    static final class Kind {
        final String list;
        final String dateField;
        final List<String> keyFields;

        Kind(String list, String dateField, String... keyFields) {
            this.list = list;
            this.dateField = dateField;
            this.keyFields = Arrays.asList(keyFields);
        }
    }

    static final Kind FITNESS = new Kind("fitnessDataSyncs", "date", "date", "timeUnit", "stepsTrackerToken");
    static final Kind SLEEP = new Kind("sleepPatterns", "startDate", "startDate");
    static final Kind WEIGHT = new Kind("physicalHistories", "date", "accountID", "userID", "date");
    static final Kind AGG_WEIGHT = new Kind("aggPhysicalHistories", "date", "timeUnit", "date");
    static final Kind HEART_RATE = new Kind("heartRateDataList", "date", "date", "activityMode", "workoutID");
    static final Kind WORKOUT = new Kind("workoutDataList", "startDate", "startDate", "deviceUniqueID");
    static final Kind AGG_HEART_RATE = new Kind("aggHeartRateDataList", "date", "timeUnit", "date");
    static final Kind AGG_WORKOUT = new Kind("aggWorkoutDataList", "startDate", "timeUnit", "startDate");
    static final Kind REST_HR = new Kind("restHRList", "startDate", "startDate");
    static final Kind ALL_DAY_HR = new Kind("allDayHRDatas", "date", "date");
    static final Kind BGM = new Kind("bgmDatas", "startDate", "startDate");
    static final Kind AGG_BGM = new Kind("aggBGMDatas", "date", "timeUnit", "date");
    static final Kind VO2MAX = new Kind("vo2MaxDatas", null, "vo2MaxID");
    static final Kind AGG_VO2MAX = new Kind("aggVo2MaxDatas", "date", "timeUnit", "date");
    static final Kind AGG_INTENSITY = new Kind("aggIntensityMinsDatas", "date", "timeUnit", "date");
    static final Kind FILTERED_HR = new Kind("filteredHRs", null, "workoutID");

    static final List<Kind> ALL = Arrays.asList(FITNESS, SLEEP, WEIGHT, AGG_WEIGHT, HEART_RATE, WORKOUT,
            AGG_HEART_RATE, AGG_WORKOUT, REST_HR, ALL_DAY_HR, BGM, AGG_BGM, VO2MAX, AGG_VO2MAX, AGG_INTENSITY,
            FILTERED_HR);

    /**
     * RequiredDataType in declaration order (the app sends the ordinal): the kinds each type
     * brings back. Workouts bring their VO2max records, filtered heart rates and heart rates
     * along; weekly aggregates of workouts bring the VO2max and intensity-minute aggregates.
     */
    static final List<List<Kind>> BY_REQUIRED_TYPE = Arrays.asList(
            Arrays.asList(FITNESS),                              // FitnessData
            Arrays.asList(AGG_HEART_RATE),                       // AggHeartRateData
            Arrays.asList(AGG_WORKOUT, AGG_VO2MAX, AGG_INTENSITY), // AggWorkoutData
            Arrays.asList(AGG_WEIGHT),                           // AggPhysicalHistoryData
            Arrays.asList(WEIGHT),                               // PhysicalHistoryData
            Arrays.asList(SLEEP),                                // SleepPatternData
            Arrays.asList(WORKOUT),                              // WorkoutData
            Arrays.asList(HEART_RATE),                           // HeartRateData
            Arrays.asList(REST_HR),                              // RestHRData
            Arrays.asList(ALL_DAY_HR),                           // AllDayHRData
            Arrays.asList(BGM, AGG_BGM));                        // BgmData

    private Records() {
    }

    static String key(Kind kind, JsonObject record) {
        StringBuilder sb = new StringBuilder();
        boolean any = false;
        for (String field : kind.keyFields) {
            JsonElement e = record.get(field);
            if (e != null && !e.isJsonNull()) {
                any = true;
                sb.append(e.isJsonPrimitive() ? e.getAsString() : e.toString());
            }
            sb.append('|');
        }
        return any ? sb.toString() : record.toString();
    }

    static String day(Kind kind, JsonObject record) {
        if (kind.dateField == null || !record.has(kind.dateField) || record.get(kind.dateField).isJsonNull()) {
            return null;
        }
        return Dates.day(record.get(kind.dateField).getAsString());
    }

    static boolean isDeleted(JsonObject record) {
        JsonElement e = record.get("isDeleted");
        return e != null && e.isJsonPrimitive() && (e.getAsJsonPrimitive().isBoolean() ? e.getAsBoolean()
                : e.getAsString().equals("1") || e.getAsString().equalsIgnoreCase("true"));
    }

    /**
     * Stores the records of this kind the request carries (a record marked isDeleted removes the
     * stored one) and returns how many it took.
     */
    static int upsert(Map<String, JsonObject> stored, Kind kind, JsonArray incoming) {
        if (incoming == null) {
            return 0;
        }
        int n = 0;
        for (JsonElement e : incoming) {
            if (!e.isJsonObject()) {
                continue;
            }
            JsonObject record = e.getAsJsonObject().deepCopy();
            String key = key(kind, record);
            if (isDeleted(record)) {
                stored.remove(key);
            } else {
                record.addProperty("synched", 1);
                stored.put(key, record);
            }
            n++;
        }
        return n;
    }

    static int delete(Map<String, JsonObject> stored, Kind kind, JsonArray incoming) {
        if (incoming == null) {
            return 0;
        }
        int n = 0;
        for (JsonElement e : incoming) {
            if (e.isJsonObject() && stored.remove(key(kind, e.getAsJsonObject())) != null) {
                n++;
            }
        }
        return n;
    }

    /** Records dated from..to (inclusive days; a null bound is open), oldest first. */
    static JsonArray between(Collection<JsonObject> records, Kind kind, String from, String to) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : records) {
            String d = day(kind, r);
            if (d == null) {
                continue;
            }
            if ((from == null || d.compareTo(from) >= 0) && (to == null || d.compareTo(to) <= 0)) {
                list.add(r);
            }
        }
        list.sort((a, b) -> day(kind, a).compareTo(day(kind, b)));
        JsonArray array = new JsonArray();
        for (JsonObject r : list) {
            array.add(r.deepCopy());
        }
        return array;
    }

    /** The date (as stored) of the newest record before this day, or null. */
    static String newestBefore(Collection<JsonObject> records, Kind kind, String day) {
        String best = null;
        String bestDate = null;
        for (JsonObject r : records) {
            String d = day(kind, r);
            if (d != null && d.compareTo(day) < 0 && (best == null || d.compareTo(best) > 0)) {
                best = d;
                bestDate = r.get(kind.dateField).getAsString();
            }
        }
        return bestDate;
    }

    /** The values of one field over these records (e.g. the workouts' IDs), as strings. */
    static Set<String> values(JsonArray records, String field) {
        Set<String> set = new LinkedHashSet<>();
        for (JsonElement e : records) {
            JsonElement v = e.getAsJsonObject().get(field);
            if (v != null && !v.isJsonNull()) {
                set.add(v.getAsString());
            }
        }
        return set;
    }

    /** The records whose field has one of these values. */
    static JsonArray withValues(Collection<JsonObject> records, String field, Set<String> values) {
        JsonArray array = new JsonArray();
        for (JsonObject r : records) {
            JsonElement v = r.get(field);
            if (v != null && !v.isJsonNull() && values.contains(v.getAsString())) {
                array.add(r.deepCopy());
            }
        }
        return array;
    }
}
