/*
 * Converts AllDayHRData to and from JSON, moving its local identifier between the object's localID
 * and the wire key "allDayHRID". Both directions run a plain Gson over the whole object and then
 * patch only that key, so every other field keeps Gson's default mapping.
 */
package ixsanex.app.base.model;

import ixsanex.app.base.model.tracker.AllDayHRData;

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

public class AllDayHRDataAdapter implements JsonSerializer<AllDayHRData>, JsonDeserializer<AllDayHRData> {
    @Override
    public AllDayHRData deserialize(
            JsonElement json, Type typeOfT, JsonDeserializationContext context
    ) throws JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();
        Integer allDayHRID = jsonObject.has("allDayHRID") ? jsonObject.get("allDayHRID").getAsInt() : null;
        // A fresh Gson has no adapters registered, so parsing here does not call back into this
        // deserializer.
        Gson gson = new Gson();
        AllDayHRData allDayHRData = gson.fromJson(json, AllDayHRData.class);
        if (allDayHRID != null) {
            allDayHRData.setLocalID(Integer.toString(allDayHRID));
        }
        return allDayHRData;
    }

    @Override
    public JsonElement serialize(
            AllDayHRData allDayHRData, Type typeOfT, JsonSerializationContext context
    ) {
        Gson gson = new Gson();
        JsonObject jsonObject = (JsonObject) gson.toJsonTree(allDayHRData);

        if (allDayHRData.getLocalID() != null)  {
            jsonObject.remove("localID");
            // The ID goes out as a JSON string, e.g. localID "42" becomes "allDayHRID": "42";
            // getAsInt still reads it back as 42.
            jsonObject.add("allDayHRID", new JsonPrimitive(allDayHRData.getLocalID()));
        }

        return jsonObject;
    }
}
