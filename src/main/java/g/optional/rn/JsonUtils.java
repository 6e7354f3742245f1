package g.optional.rn;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * JSON helper for the module calls: builds the error answer and reads a call's options.
 */
public class JsonUtils {

    /** The error answer {"code":-1,"msg":msg}. */
    public static String error(String msg) {
        try {
            return new JSONObject().put("code", -1).put("msg", msg).toString();
        } catch (JSONException e) {
            // The keys are fixed and not null, so put is not expected to fail; rethrowing
            // unchecked keeps JSONException out of the signature.
            throw new IllegalArgumentException(e);
        }
    }

    /** The top-level values of a JSON object, or an empty map when json is not one. */
    public static Map<String, Object> toMap(String json) {
        Map<String, Object> values = new HashMap<>();
        try {
            // Text that is not a JSON object, such as an array or malformed input, throws here and
            // leaves the map empty.
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Values stay as org.json gives them: a nested object stays a JSONObject, and the
                // string "false" stays a String, not a Boolean.
                values.put(key, object.get(key));
            }
        } catch (JSONException e) {
            // not a JSON object: no values
        }
        return values;
    }
}
