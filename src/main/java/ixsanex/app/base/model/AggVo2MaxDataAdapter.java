package ixsanex.app.base.model;

import ixsanex.app.base.model.enummodel.FitnessLevel;
import ixsanex.app.base.model.tracker.AggVo2MaxData;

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
 * This class is responsible to convert the JSON object to AggVo2MaxData Object. This 
 * class can handle the properties name diversity from different server API.
 * 
 *
 */
public class AggVo2MaxDataAdapter implements JsonSerializer<AggVo2MaxData>, JsonDeserializer<AggVo2MaxData> {

	/**
	 * A plain Gson without this adapter registered, so the calls below do not recurse.
	 */
	final Gson gson = new Gson();
	
	@Override
	public AggVo2MaxData deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {

		final JsonObject jo = json.getAsJsonObject();

		
		Integer fitnessLevel = null;
		// fitnessLevel arrives as an ordinal number and is read before plain Gson maps the rest.
		if (jo.has("fitnessLevel")) {
			fitnessLevel = jo.get("fitnessLevel").getAsInt();
		}
		Integer localID = null;
		if (jo.has("aggVo2MaxID")) {
			localID = jo.get("aggVo2MaxID").getAsInt();
		}
		
		final AggVo2MaxData aggVo2MaxData = gson.fromJson(json, AggVo2MaxData.class);
		
		// Fill data that has different property name
		if (fitnessLevel != null) {
			// The number indexes FitnessLevel.values(), so reordering that enum changes the
			// meaning of stored data. Out-of-range numbers throw ArrayIndexOutOfBoundsException.
			aggVo2MaxData.setFitnessLevel(FitnessLevel.values()[fitnessLevel]);
		}
		if (localID != null) {
			aggVo2MaxData.setLocalID(Integer.toString(localID));
		}
		return aggVo2MaxData;
	}

	@Override
	public JsonElement serialize(AggVo2MaxData src, Type typeOfSrc, JsonSerializationContext context) {
		final JsonObject jo = (JsonObject) gson.toJsonTree(src);
		// The Gson enum form is always removed. fitnessLevel is written back only as an ordinal,
		// matching what deserialize reads.
		jo.remove("fitnessLevel");
		if (src.getFitnessLevel() != null) {
			// Only provide fitnessLevel, as its ordinal, if it is set
			jo.add("fitnessLevel", new JsonPrimitive(src.getFitnessLevel().ordinal()));
		}
		if (src.getLocalID() != null) {
			jo.remove("localID");
			jo.add("aggVo2MaxID", new JsonPrimitive(src.getLocalID()));
		}
		return jo;
	}

}
