/*
 * Converts RestHRData to and from JSON, storing its local identifier under "restHRID" on the wire
 * and leaving every other field to a plain Gson.
 */
package ixsanex.app.base.model;

import ixsanex.app.base.model.tracker.RestHRData;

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

public class RestHRDataAdapter implements JsonSerializer<RestHRData>, JsonDeserializer<RestHRData> {

    @Override
    public RestHRData deserialize(JsonElement element, Type type, JsonDeserializationContext jdc) throws JsonParseException {
        JsonObject jo = element.getAsJsonObject();
        Gson gson = new Gson();
        RestHRData obj = gson.fromJson(element, RestHRData.class);

        // get returns null only for an absent key; a numeric 15 becomes localID "15".
        if (jo.get("restHRID") != null) {
            obj.setLocalID(Integer.toString(jo.get("restHRID").getAsInt()));
        }

        return obj;
    }

    @Override
    public JsonElement serialize(RestHRData obj, Type type, JsonSerializationContext jsc) {
        Gson gson = new Gson();
        JsonObject jo = (JsonObject) gson.toJsonTree(obj);
        if (obj.getLocalID() != null) {
            jo.remove("localID");
            // Written as a string, e.g. "restHRID": "15".
            jo.add("restHRID", new JsonPrimitive(obj.getLocalID()));
        }
        // Gson omits null fields by default, so after this removal no "synched" entry is sent
        // either way.
        if (obj.getSynched() != null) {
            jo.remove("synched");
        }
        return jo;
    }
}
