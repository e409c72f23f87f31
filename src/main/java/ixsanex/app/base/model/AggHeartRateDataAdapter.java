package ixsanex.app.base.model;

import ixsanex.app.base.model.tracker.AggHeartRateData;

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
 * This class is responsible to convert the JSON object to AggHeartRateData Object. This 
 * class can handle the properties name diversity from different server API.
 * 
 *
 */
public class AggHeartRateDataAdapter implements JsonSerializer<AggHeartRateData>, JsonDeserializer<AggHeartRateData> {

	/**
	 * A plain Gson without this adapter registered, so calling it here does not recurse back into
	 * this adapter.
	 */
	final Gson gson = new Gson();
	
	@Override
	public AggHeartRateData deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {

		return gson.fromJson(json, AggHeartRateData.class);
	}

	/**
	 * When localID is null the JSON is left as Gson produced it, without a heartRateID.
	 */
	@Override /**
	 * Renames the 'localID' field to 'heartRateID'.
	 */
	public JsonElement serialize(AggHeartRateData src, Type typeOfSrc, JsonSerializationContext context) {
		final JsonObject jo = (JsonObject) gson.toJsonTree(src);
		if (src.getLocalID() != null) {
			jo.remove("localID");
			jo.add("heartRateID", new JsonPrimitive(src.getLocalID()));
		}
		return jo;
	}

}
