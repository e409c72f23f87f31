/*
 * Converts WorkoutData to and from JSON for Gson, storing the local ID under workoutID and reading
 * vo2MaxID by hand. Each direction runs a fresh default Gson, then patches these fields.
 */
package ixsanex.app.base.model;

import ixsanex.app.base.model.tracker.WorkoutData;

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

public class WorkoutDataAdapter implements JsonSerializer<WorkoutData>, JsonDeserializer<WorkoutData> {

    @Override
    public WorkoutData deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();

        // A missing workoutID leaves 0, so the parsed object always gets a local ID, "0" in that
        // case.
        int workoutID = 0;
        Integer vo2maxID = null;

        if(jsonObject.has("workoutID"))
            workoutID = jsonObject.get("workoutID").getAsInt();

        if(jsonObject.has("vo2MaxID"))
            vo2maxID = jsonObject.get("vo2MaxID").getAsInt();

        Gson gson = new Gson();
        WorkoutData workoutData = gson.fromJson(json, WorkoutData.class);

        workoutData.setLocalID(Integer.toString(workoutID));
        // A missing vo2MaxID sets null here, replacing whatever the default parse gave.
        workoutData.setVo2maxID(vo2maxID);

        return workoutData;
    }

    @Override
    public JsonElement serialize(WorkoutData src, Type typeOfSrc, JsonSerializationContext context) {
        Gson gson = new Gson();
        JsonObject jsonObject = (JsonObject) gson.toJsonTree(src);
        // localID is dropped even when null; a local ID of "7" then goes out as workoutID "7", a
        // string.
        jsonObject.remove("localID");

        if(src != null) {
            if (src.getLocalID() != null) {
                jsonObject.add("workoutID", new JsonPrimitive(src.getLocalID()));
            }
        }

        return jsonObject;
    }
}
