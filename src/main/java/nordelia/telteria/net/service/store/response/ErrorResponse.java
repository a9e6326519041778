/*
 * Gson fills the scalar fields by their keys and passes validation_messages to the nested Reader
 * through @JsonAdapter. The Reader flattens the field/rule map into ValidationMessage entries.
 * status, detail, message and totalMsg also have setters, so an error can be built or adjusted in
 * code after parsing.
 */
package nordelia.telteria.net.service.store.response;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import nordelia.telteria.net.service.store.models.ValidationMessage;

/**
 * The API-Problem body of a failed call ({type, title, status, detail, validation_messages}),
 * parsed by ConnectionRefresh, which also fills totalMsg (detail plus validation messages, as
 * TranslationUtils.getErrorObject builds it).
 */
public class ErrorResponse implements Serializable {

    @SerializedName("type")
    private String type;

    @SerializedName("title")
    private String title;

    /**
     * status is 0 when the body has no status.
     */
    @SerializedName("status")
    private int status;

    @SerializedName("detail")
    private String detail;

    @SerializedName("message")
    private String message;

    @SerializedName("validation_messages")
    private ValidationMessages validationMessages;

    /**
     * Gson skips transient fields and builds the object through the no-argument constructor, so a
     * parsed error starts with an empty totalMsg. After Java deserialization the field comes back
     * null instead.
     */
    private transient String totalMsg = "";

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ValidationMessages getValidationMessages() {
        return validationMessages;
    }

    public String getTotalMsg() {
        return totalMsg;
    }

    public void setTotalMsg(String totalMsg) {
        this.totalMsg = totalMsg;
    }

    /**
     * validation_messages arrives as {field: {rule: message}}; it is read into a flat list with
     * property "field.rule".
     */
    @JsonAdapter(ValidationMessages.Reader.class)
    public static class ValidationMessages implements Serializable {

        /**
         * This list is only reached when validation_messages is present and not null; a missing or
         * null key leaves the outer field, and so getValidationMessages of ErrorResponse, null.
         */
        private final List<ValidationMessage> validationMessages = new ArrayList<>();

        public List<ValidationMessage> getValidationMessages() {
            return validationMessages;
        }

        static class Reader implements JsonDeserializer<ValidationMessages> {
            @Override
            public ValidationMessages deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
                ValidationMessages result = new ValidationMessages();
                // A string or array here yields an empty result rather than an error.
                if (!json.isJsonObject()) return result;
                for (Map.Entry<String, JsonElement> field : json.getAsJsonObject().entrySet()) {
                    JsonElement value = field.getValue();
                    // {"password": {"isEmpty": "Required", "stringLengthTooShort": "Too short"}}
                    // yields two entries, "password.isEmpty" and "password.stringLengthTooShort",
                    // in the object's key order.
                    if (value.isJsonObject()) {
                        JsonObject rules = value.getAsJsonObject();
                        for (Map.Entry<String, JsonElement> rule : rules.entrySet()) {
                            result.validationMessages.add(new ValidationMessage(
                                    field.getKey() + "." + rule.getKey(), text(rule.getValue())));
                        }
                    } else {
                        // A field whose value is not an object keeps the bare field name, e.g.
                        // {"phone": "Invalid"} gives property "phone".
                        result.validationMessages.add(new ValidationMessage(field.getKey(), text(value)));
                    }
                }
                return result;
            }

            private static String text(JsonElement value) {
                // Primitives come out unquoted through getAsString. An array or nested object
                // keeps its JSON text, e.g. ["a","b"], and a JSON null becomes the text "null".
                return value.isJsonPrimitive() ? value.getAsString() : value.toString();
            }
        }
    }
}
