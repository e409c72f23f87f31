/*
 * Serializes AggPhysicalHistory with the model's localID renamed to weightID, and deserializes it
 * by plain reflective binding with no renaming.
 */
package ixsanex.app.base.model;

import ixsanex.app.base.model.scale.AggPhysicalHistory;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * This class is responsible to manipulating AggPhysicalHistory JSON object. 
 *
 */
public class AggPhysicalDataAdapter implements JsonSerializer<AggPhysicalHistory>, JsonDeserializer<AggPhysicalHistory> {

	final Gson gson = new Gson();
	
	@Override
	public AggPhysicalHistory deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {

		// No renaming on the way in: a weightID property is not copied into localID here.
		return gson.fromJson(json, AggPhysicalHistory.class);
	}

	@Override /**
	 * Renames the 'localID' field to 'weightID'.
	 */
	public JsonElement serialize(AggPhysicalHistory src, Type typeOfSrc, JsonSerializationContext context) {
		final JsonObject jo = (JsonObject) gson.toJsonTree(src);
		// Unlike the null-guarded renames in the other adapters, weightID is put into the tree
		// even without a local ID, as JsonNull.
		jo.remove("localID");
		jo.add("weightID", src.getLocalID() == null ? JsonNull.INSTANCE : new JsonPrimitive(src.getLocalID()));
		return jo;
	}

}
