/*
 * Converts WeightData to and from JSON for Gson; reading is a plain default parse, while writing
 * logs the default tree and renames the localID key to physicalHistoryID when a local ID is set.
 */
package ixsanex.app.base.model;

import ixsanex.app.base.model.scale.WeightData;

import com.ixsanex.ixsanex.util.Logger;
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
 * Weight data adapter used as JSON converter
 */
public class WeightDataAdapter implements JsonSerializer<WeightData>, JsonDeserializer<WeightData> {
    @Override
    public WeightData deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        // A fresh Gson carries no custom adapters, so this parse does not call back into this
        // adapter.
        Gson gson = new Gson();

        return gson.fromJson(json, WeightData.class);
    }

    @Override
    public JsonElement serialize(WeightData src, Type typeOfSrc, JsonSerializationContext context) {
        Gson gson = new Gson();
        JsonObject jsonObject = (JsonObject) gson.toJsonTree(src);

        // The logged text is the tree before the rename, so it still shows localID.
        String jsonStr = String.valueOf(jsonObject);

       Logger.info(WeightDataAdapter.class, "#Weight -serialize: " + jsonStr);

        if(src.getLocalID() != null){
            jsonObject.remove("localID");
            jsonObject.add("physicalHistoryID", new JsonPrimitive(src.getLocalID()));
        }

        return jsonObject;
    }
}
