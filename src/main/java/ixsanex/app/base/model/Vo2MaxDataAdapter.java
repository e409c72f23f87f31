/*
 * Converts Vo2MaxData to and from JSON for Gson, writing the fitness level as its enum ordinal and
 * the local ID under the key vo2MaxID. Each direction first runs a fresh default Gson over the
 * object, then patches these two fields by hand.
 */
package ixsanex.app.base.model;

import ixsanex.app.base.model.enummodel.FitnessLevel;
import ixsanex.app.base.model.tracker.Vo2MaxData;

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

public class Vo2MaxDataAdapter implements JsonSerializer<Vo2MaxData>, JsonDeserializer<Vo2MaxData> {
    @Override
    public Vo2MaxData deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        // Both keys are read before the default parse so they can be mapped by hand afterwards.
        JsonObject jsonObject = json.getAsJsonObject();
        Integer fitnessLevelJson = null;
        Integer vo2MaxID = null;

        if(jsonObject.has("fitnessLevel"))
            fitnessLevelJson = jsonObject.get("fitnessLevel").getAsInt();

        if(jsonObject.has("vo2MaxID"))
            vo2MaxID = jsonObject.get("vo2MaxID").getAsInt();

        Gson gson = new Gson();

        // A new Gson has no custom adapters, so this parse cannot call back into deserialize; a
        // level of 2 then becomes the third FitnessLevel constant.
        Vo2MaxData vo2MaxData = gson.fromJson(json, Vo2MaxData.class);
        // Both keys are optional; the serializer omits them when unset
        if(fitnessLevelJson != null)
            vo2MaxData.setFitnessLevel(FitnessLevel.values()[fitnessLevelJson]);
        if(vo2MaxID != null)
            vo2MaxData.setLocalID(Integer.toString(vo2MaxID));

        return vo2MaxData;
    }

    @Override
    public JsonElement serialize(Vo2MaxData src, Type typeOfSrc, JsonSerializationContext context) {
        Gson gson = new Gson();
        JsonObject jsonObject = (JsonObject) gson.toJsonTree(src);
        // The default fitnessLevel entry is always removed, so a null level leaves no key and a
        // set one is written as its ordinal.
        jsonObject.remove("fitnessLevel");

        if(src.getFitnessLevel() != null)
            jsonObject.add("fitnessLevel", new JsonPrimitive(src.getFitnessLevel().ordinal()));

        // The ID is written as a string primitive while deserialize reads it with getAsInt, so
        // only numeric ID text such as "42" reads back.
        if(src.getLocalID() != null){
            jsonObject.remove("localID");
            jsonObject.add("vo2MaxID", new JsonPrimitive(src.getLocalID()));
        }

        return jsonObject;
    }
}
