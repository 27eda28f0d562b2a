/*
 * Turns Retrofit failures into one code-and-message value. fromResponse starts from the HTTP
 * status and reason, and fromThrowable starts from the exception's message. Both pass through
 * parse, where the code and message fields of a JSON object override those defaults.
 */
package com.zalrabex.read.model.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import retrofit2.Response;

/**
 * A failed call: the server's status code and message, read from an error body
 * {"code":..,"message":..} or, for a failure without an answer, from the Throwable.
 */
public class APIError {
    /** The code of a failure that never reached the server (no connection, unreadable answer). */
    public static final int NO_RESPONSE = -1;

    private final int code;
    private final String message;

    public APIError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The body's code and message win; without them the HTTP status and reason are used.
     */
    public static APIError fromResponse(Response<?> response) {
        // The body stays null when there is none or reading it throws, and parse then keeps the
        // status and reason.
        String body = null;
        try {
            if (response.errorBody() != null) {
                body = response.errorBody().string();
            }
        } catch (Exception ignored) {
        }
        return parse(body, response.code(), response.message());
    }

    public static APIError fromThrowable(Throwable t) {
        String text = t == null ? null : t.getMessage();
        // The message is parsed as well, so a message that is itself a JSON object sets the code.
        // A null Throwable gives code NO_RESPONSE and the message "null" from String.valueOf.
        return parse(text, NO_RESPONSE, text != null ? text : String.valueOf(t));
    }

    private static APIError parse(String text, int code, String message) {
        if (text != null) {
            try {
                JsonElement element = JsonParser.parseString(text);
                if (element.isJsonObject()) {
                    JsonObject json = element.getAsJsonObject();
                    // A field is taken only when it is present and primitive. For example,
                    // {"code":"403"} gives 403 through getAsInt, while {"code":{}} keeps the
                    // default. A text such as "x" makes getAsInt throw, and the catch then keeps
                    // both defaults.
                    if (json.has("code") && json.get("code").isJsonPrimitive()) {
                        code = json.get("code").getAsInt();
                    }
                    if (json.has("message") && json.get("message").isJsonPrimitive()) {
                        message = json.get("message").getAsString();
                    }
                }
            } catch (Exception ignored) {
                // not JSON: the status and reason stay
            }
        }
        return new APIError(code, message);
    }

    @Override
    public String toString() {
        return "APIError{code=" + code + ", message=" + message + "}";
    }
}
