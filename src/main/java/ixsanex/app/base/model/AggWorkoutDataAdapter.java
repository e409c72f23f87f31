package ixsanex.app.base.model;

import ixsanex.app.base.model.tracker.AggWorkoutData;
import ixsanex.app.base.model.tracker.WorkoutData;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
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
 * This class is responsible to convert the JSON object to AggWorkoutData Object. This 
 * class can handle the properties name diversity from different server API.
 * This class is currently used to handle JSON's with incompatible property namings.
 * 
 *
 */
public class AggWorkoutDataAdapter implements JsonSerializer<AggWorkoutData>, JsonDeserializer<AggWorkoutData> {

	/**
	 * Convert JSON Object to AggWorkout object
	 */
	@Override
	public AggWorkoutData deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {

		final JsonObject jo = json.getAsJsonObject();

		Integer localID = null;
		// jo.get returns null for an absent key, so this check works like has(). An explicit JSON
		// null would still reach getAsInt and throw.
		if (jo.get("workoutID") != null) {
			localID = jo.get("workoutID").getAsInt();
		}

		final AggWorkoutData aggWorkoutData = new Gson().fromJson(json, AggWorkoutData.class);

		// Fill data that has different property name
		if (localID != null) {
			// The integer workoutID is kept as a string local ID, e.g. 7 becomes "7".
			aggWorkoutData.setLocalID(Integer.toString(localID));
		}
		return aggWorkoutData;
	}

	@Override /**
	 * Remove the localID field and replace it with 'workoutID'.
	 */
	public JsonElement serialize(AggWorkoutData src, Type typeOfSrc, JsonSerializationContext context) {
		// A fresh default Gson with this adapter not registered, so the call does not recurse.
		// MyExclusionStrategy is not applied here.
		final JsonObject jo = (JsonObject) new GsonBuilder().create().toJsonTree(src);
		// localID is always dropped. workoutID is added only when there is a value, so a null
		// local ID sends no ID at all.
		jo.remove("localID");
		if (src.getLocalID() != null) {
			jo.add("workoutID", new JsonPrimitive(src.getLocalID()));
		}
		return jo;
	}
	
	private class MyExclusionStrategy implements ExclusionStrategy {
		@Override
		public boolean shouldSkipClass(Class<?> clazz) {
			return false;
		}

		@Override
		public boolean shouldSkipField(FieldAttributes f) {
			// Skips only the vo2MaxID field declared in WorkoutData. Other fields with that name
			// are kept.
			return (f.getDeclaringClass() == WorkoutData.class && f.getName().equals("vo2MaxID"));
		}

	}

}
