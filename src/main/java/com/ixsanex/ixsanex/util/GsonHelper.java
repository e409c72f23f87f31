/*
 * Serializes and parses JSON for the app through one shared Gson instance. The instance is built
 * once, when the class loads, with a custom type adapter for each model class set up in the
 * constructor, and it writes long values as JSON strings. Callers get it from getInstance and pick
 * a method by input shape: a String, a Reader or a JsonElement, and a single class, a list of a
 * class or an untyped map. Untyped maps come back in Gson's generic shapes, and the other JSON
 * helpers rely on those shapes when they cast values.
 */
package com.ixsanex.ixsanex.util;

import ixsanex.app.base.model.IxsanexDevice;
import ixsanex.app.base.model.IxsanexDeviceAdapter;
import ixsanex.app.base.model.IxsanexUserAdapter;
import ixsanex.app.base.model.AggHeartRateDataAdapter;
import ixsanex.app.base.model.AggIntensityMinsDataAdapter;
import ixsanex.app.base.model.AggVo2MaxDataAdapter;
import ixsanex.app.base.model.AggWorkoutDataAdapter;
import ixsanex.app.base.model.AlarmDataAdapter;
import ixsanex.app.base.model.AllDayHRDataAdapter;
import ixsanex.app.base.model.HeartRateDataAdapter;
import ixsanex.app.base.model.LasSyncDateDataAdapter;
import ixsanex.app.base.model.NextRecordDataAdapter;
import ixsanex.app.base.model.RequiredDataAdapter;
import ixsanex.app.base.model.RestHRDataAdapter;
import ixsanex.app.base.model.SyncDate;
import ixsanex.app.base.model.Vo2MaxDataAdapter;
import ixsanex.app.base.model.WeightDataAdapter;
import ixsanex.app.base.model.WorkoutDataAdapter;
import ixsanex.app.base.model.scale.WeightData;
import ixsanex.app.base.model.tracker.AggHeartRateData;
import ixsanex.app.base.model.tracker.AggIntensityMinsData;
import ixsanex.app.base.model.tracker.AggVo2MaxData;
import ixsanex.app.base.model.tracker.AggWorkoutData;
import ixsanex.app.base.model.tracker.AlarmData;
import ixsanex.app.base.model.tracker.AllDayHRData;
import ixsanex.app.base.model.tracker.HeartRateData;
import ixsanex.app.base.model.tracker.RestHRData;
import ixsanex.app.base.model.tracker.Vo2MaxData;
import ixsanex.app.base.model.tracker.WorkoutData;
import ixsanex.app.base.model.user.IxsanexUser;
import ixsanex.app.base.server.NextRecord;

import com.ixsanex.ixsanex.model.RequiredData;
import com.ixsanex.ixsanex.util.gson.ListParameterizedType;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.LongSerializationPolicy;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GsonHelper {
    /**
     * Created eagerly, so every caller shares the same configured Gson. The constructor is
     * private, which leaves getInstance as the only way in.
     */
    private static GsonHelper ourInstance = new GsonHelper();

    private Gson gson;

    private GsonHelper() {
        final GsonBuilder builder = new GsonBuilder();
        // Each adapter replaces Gson's reflective handling for exactly that class, both when
        // writing and when reading. Subclasses of a listed class are not covered by a registration
        // made this way.
        builder.registerTypeAdapter(IxsanexDevice.class, new IxsanexDeviceAdapter());
        builder.registerTypeAdapter(WeightData.class, new WeightDataAdapter());
        builder.registerTypeAdapter(AlarmData.class, new AlarmDataAdapter());
        builder.registerTypeAdapter(HeartRateData.class, new HeartRateDataAdapter());
        builder.registerTypeAdapter(RestHRData.class, new RestHRDataAdapter());
        builder.registerTypeAdapter(AggHeartRateData.class, new AggHeartRateDataAdapter());
        builder.registerTypeAdapter(WorkoutData.class, new WorkoutDataAdapter());
        builder.registerTypeAdapter(AggWorkoutData.class, new AggWorkoutDataAdapter());
        builder.registerTypeAdapter(SyncDate.class, new LasSyncDateDataAdapter());
        builder.registerTypeAdapter(RequiredData.class, new RequiredDataAdapter());
        builder.registerTypeAdapter(NextRecord.class, new NextRecordDataAdapter());
        builder.registerTypeAdapter(AggVo2MaxData.class, new AggVo2MaxDataAdapter());
        builder.registerTypeAdapter(Vo2MaxData.class, new Vo2MaxDataAdapter());
        builder.registerTypeAdapter(AllDayHRData.class, new AllDayHRDataAdapter());
        builder.registerTypeAdapter(AggIntensityMinsData.class, new AggIntensityMinsDataAdapter());
        builder.registerTypeAdapter(IxsanexUser.class, new IxsanexUserAdapter());
        // With the STRING policy, a long or Long field holding 42 is written as "42" rather than
        // 42. The policy affects output only.
        builder.setLongSerializationPolicy(LongSerializationPolicy.STRING);
        gson = builder.create();
    }

    public static GsonHelper getInstance() {
        return ourInstance;
    }

    // Serialize an object to JSon document
    public String toJson(final Object obj) {
        return gson.toJson(obj);
    }

    /**
     * Converts obj to a Gson tree that must be an array. A two-item list gives a two-element
     * JsonArray, while a single non-collection object makes getAsJsonArray throw
     * IllegalStateException.
     */
    public JsonArray parseListObjectToJsonArray(final Object obj) {
        final JsonElement jsonElement = gson.toJsonTree(obj);
        return jsonElement.getAsJsonArray();
    }

    // Serialize an object of the given type to JSon document
    public String toJson(final Object obj, final Type type) {
        // Passing type makes Gson use the declared generic type, such as a List of a model class,
        // instead of the runtime class of obj, whose element type is erased.
        return gson.toJson(obj, type);
    }

    // Parse JSon document into an object
    public <T> T parseJSONString(final String s, final Class<T> t) {
        return gson.fromJson(s, t);
    }

    // Parse JSon document into an object
    public <T> T parseJSONElement(final JsonElement s, final Class<T> t) {
        return gson.fromJson(s, t);
    }

    // Parse JSon document into an object
    public <T> T parseJSONReader(final Reader reader, final Class<T> t) {
        return gson.fromJson(reader, t);
    }

    // Parse JSon document into a list of objects
    public <T> List<T> parseJSONStringList(final String s, final Class<T> cl) {
        // A plain Class cannot carry a List's element type, so a Type built from cl is handed to
        // Gson instead.
        final Type ftype = new ListParameterizedType(cl);
        return gson.fromJson(s, ftype);
    }

    /**
     * Parse JSon document into a Map<String, Object>
     * Note that nested properties are put within another Map<String, Object> for each property
     *
     * @param reader : reader
     * @return a Map<String, Object>
     **/
    public Map<String, Object> parseJSONStringMap(final Reader reader) {
        // The anonymous TypeToken subclass keeps the generic Map type at runtime. Gson fills the
        // Object values with its defaults: a JSON number 7 becomes the Double 7.0, objects become
        // nested maps and arrays become lists. Null input, or input already at its end, gives null
        // rather than a map.
        final Type ftype = new TypeToken<Map<String, Object>>() {
        }.getType();
        return gson.fromJson(reader, ftype);
    }

    /**
     * Parse JSon document into a Map<String, Object>
     * Note that nested properties are put within another Map<String, Object> for each property
     *
     * @param s : String
     * @return a Map<String, Object>
     **/
    public Map<String, Object> parseJSONStringMap(final String s) {
        final Type ftype = new TypeToken<Map<String, Object>>() {
        }.getType();
        return gson.fromJson(s, ftype);
    }

    public HashMap<String, Object> parseJSONStringHashMap(final String s) {
        // Asking for HashMap makes Gson build a HashMap, instead of the map class it chooses when
        // only the Map interface is requested.
        final Type ftype = new TypeToken<HashMap<String, Object>>() {
        }.getType();
        return gson.fromJson(s, ftype);
    }

    /**
     * The explicit class makes Gson serialize obj as cl, so the adapter registered for cl is used
     * even when obj is an instance of a subclass.
     */
    public JsonElement getJsonObject(final Object obj, Class cl) {
        return gson.toJsonTree(obj, cl);
    }

}
