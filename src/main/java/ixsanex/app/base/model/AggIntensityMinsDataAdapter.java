/*
 * Converts AggIntensityMinsData to and from JSON, carrying the server's aggIntensityMinsID
 * property in and out of the model's localID. On read, the ID is taken from the raw object first,
 * then the rest is bound by reflection and the ID is set afterwards. On write, the reflective tree
 * is built and localID is swapped for aggIntensityMinsID.
 */
package ixsanex.app.base.model;

import ixsanex.app.base.model.tracker.AggIntensityMinsData;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * This class is responsible to convert the JSON object to AggIntensityMinsData Object. This
 * class can handle the properties name diversity from different server API.
 *
 */
public class AggIntensityMinsDataAdapter implements JsonSerializer<AggIntensityMinsData>, JsonDeserializer<AggIntensityMinsData> {

    /**
     * A plain Gson with no adapters registered, so the reflective binding below never calls back
     * into this adapter.
     */
    final Gson gson = new Gson();

    @Override
    public AggIntensityMinsData deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        final JsonObject jo = json.getAsJsonObject();

        Integer localID = null;
        // The ID arrives as a number under aggIntensityMinsID and is stored as text, e.g. 42
        // becomes "42".
        if (jo.has("aggIntensityMinsID")) {
            localID = jo.get("aggIntensityMinsID").getAsInt();
        }
        final AggIntensityMinsData aggIntensityMinsData = gson.fromJson(json, AggIntensityMinsData.class);

        // Fill data that has different property name
        if (localID != null) {
            aggIntensityMinsData.setLocalID(Integer.toString(localID));
        }
        return aggIntensityMinsData;
    }

    @Override
    public JsonElement serialize(AggIntensityMinsData src, Type typeOfSrc, JsonSerializationContext context) {
        final JsonObject jo = (JsonObject) gson.toJsonTree(src);
        // Gson drops null fields by default, so with no local ID neither key appears in the
        // output.
        if (src.getLocalID() != null) {
            jo.remove("localID");
            jo.add("aggIntensityMinsID", new JsonPrimitive(src.getLocalID()));
        }
        return jo;
    }

}
