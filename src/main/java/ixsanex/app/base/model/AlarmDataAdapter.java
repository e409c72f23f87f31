/*
 * Converts AlarmData to and from JSON. On read, the reflective binding runs first, and then the
 * server's separate hour and minutes values are merged into one "HH:mm" time string, and state is
 * copied into the enabled setting. A time already in the object but shorter than five characters
 * is padded again. On write, localID is renamed to localAlarmID.
 */
package ixsanex.app.base.model;

import ixsanex.app.base.Bluetooth.StringUtils;
import ixsanex.app.base.model.tracker.AlarmData;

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
import java.text.MessageFormat;

/**
 * This class is responsible to convert the JSON object to AlarmData Object
 * 
 *
 */
public class AlarmDataAdapter implements JsonSerializer<AlarmData>, JsonDeserializer<AlarmData> {

	@Override
	public AlarmData deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		AlarmData data = new Gson().fromJson(json, AlarmData.class);

		JsonObject jo = json.getAsJsonObject();		
		// Both parts are needed. Each is passed as a string through StringUtils.pad with "0" and
		// width 2, so MessageFormat applies no number formatting to them.
		if (jo.get("hour") != null && jo.get("minutes") != null) {
			// Format time as '00:00'
			data.setTime(MessageFormat.format("{0}:{1}", StringUtils.pad(jo.get("hour").getAsString(), "0", 2, true), StringUtils.pad(jo.get("minutes").getAsString(), "0", 2, true)));
		}
		if (jo.get("state") != null) {
			// state is read as an int, so a boolean or text value here fails in getAsInt.
			data.setEnabled(jo.get("state").getAsInt());
		}

		// Relies on the time holding one colon, e.g. "7:30" splits into "7" and "30" before both
		// parts are padded again.
		if (data.getTime() != null && data.getTime().length() < 5) {
			String[] hourAndMinutes = data.getTime().split(":");
			data.setTime(MessageFormat.format("{0}:{1}", StringUtils.pad(hourAndMinutes[0], "0", 2, true), StringUtils.pad(hourAndMinutes[1], "0", 2, true)));
		}

		return data;

	}

	@Override
	public JsonElement serialize(AlarmData src, Type typeOfSrc, JsonSerializationContext context) {
		final JsonObject jo = (JsonObject) new Gson().toJsonTree(src);
		// localID is dropped in every case, and localAlarmID is written only when there is an ID
		// to carry.
		jo.remove("localID");
		if (src.getLocalID() != null) {
			jo.add("localAlarmID", new JsonPrimitive(src.getLocalID()));
		}
		return jo;
	}


}
