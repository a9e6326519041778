// Stand-in for the app's backend, written for this project: an API-Problem error answer.
package stubserver;

import com.google.gson.JsonObject;

final class ApiError extends RuntimeException {
  final int status;
  final String title;
  final JsonObject validation;

  ApiError(int status, String title, String detail, JsonObject validation) {
    super(detail);
    this.status = status;
    this.title = title;
    this.validation = validation;
  }

  static ApiError of(int status, String detail) {
    // In this stub, any status not listed here, 400 included, gets the title Bad Request.
    String title = status == 401 ? "Unauthorized" : status == 402 ? "Payment Required" : status == 403 ? "Forbidden" : status == 404 ? "Not Found"
        : status == 405 ? "Method Not Allowed" : status == 415 ? "Unsupported Media Type"
        : status == 422 ? "Unprocessable Entity" : "Bad Request";
    return new ApiError(status, title, detail, null);
  }

  /** 422 "Failed Validation" with validation_messages {field: {rule: message}}. */
  static ApiError invalid(String field, String rule, String message) {
    JsonObject messages = new JsonObject();
    messages.addProperty(rule, message);
    JsonObject fields = new JsonObject();
    fields.add(field, messages);
    return new ApiError(422, "Unprocessable Entity", "Failed Validation", fields);
  }

  JsonObject body() {
    JsonObject o = new JsonObject();
    o.addProperty("type", "http://www.w3.org/Protocols/rfc2616/rfc2616-sec10.html");
    o.addProperty("title", title);
    o.addProperty("status", status);
    o.addProperty("detail", getMessage());
    if (validation != null) o.add("validation_messages", validation);
    return o;
  }
}
