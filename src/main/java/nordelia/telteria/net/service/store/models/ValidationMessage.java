package nordelia.telteria.net.service.store.models;

import java.io.Serializable;

/**
 * One entry of an error's validation_messages: property is "field.rule" (e.g.
 * "email.emailAddressInvalidFormat"), message the server's text for it.
 */
public class ValidationMessage implements Serializable {

    private String property;
    private String message;

    public ValidationMessage(String property, String message) {
        this.property = property;
        this.message = message;
    }

    public String getProperty() {
        return property;
    }

    public String getMessage() {
        return message;
    }
}
